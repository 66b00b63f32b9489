/*
 * Stand-in for com.datecs.android.bluetooth.PatchedInputStream of the Datecs printer SDK, for
 * running the app under Robolectric/tests: it wraps the input stream of a Bluetooth link and
 * passes reads through to it.
 */
package com.datecs.android.bluetooth;

import java.io.FilterInputStream;
import java.io.InputStream;

public class PatchedInputStream extends FilterInputStream {

    public PatchedInputStream(InputStream in) {
        super(in);
    }
}
