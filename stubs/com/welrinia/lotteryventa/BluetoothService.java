/*
 * Stand-in for the BluetoothService class of the Bluetooth receipt-printer SDK, for running the
 * app under Robolectric/tests. It reports its states to the caller's Handler as the SDK does
 * (connecting, device name, connected; unable to connect while Bluetooth is off), and it plays
 * the printer at the other end of the link itself: every byte block written is read as ESC/POS
 * (commands skipped, text decoded) and the printed text is appended to the file named by the
 * system property "printer.output" (default "printer-output.txt"). No RFCOMM socket is opened:
 * under Robolectric every device shares one shadow socket, and once closed it cannot connect
 * again, so a second print in the same run would fail.
 */
package com.welrinia.lotteryventa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class BluetoothService {

    /** States, as the callers test them (3 = connected). */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Message what-codes the callers' handlers switch on. */
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_CONNECTION_LOST = 6;
    private static final int MESSAGE_UNABLE_CONNECT = 7;

    /** Text the printer receives is double-byte GBK (FS &), the charset every caller sends. */
    private static final Charset PRINTER_CHARSET = Charset.forName("GBK");

    private final Handler handler;
    private final BluetoothAdapter adapter;
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /** Drops any link and waits for one (listen state). */
    public synchronized void start() {
        setState(STATE_LISTEN);
    }

    /**
     * Links to the device. Connecting (2) is reported first, then the device name and connected
     * (3); with Bluetooth off the link fails and is reported as unable to connect.
     */
    public synchronized void connect(BluetoothDevice device) {
        String name = device.getName();
        Message connecting = handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, -1);
        Bundle data = new Bundle();
        data.putString("DEVICE_NAME", name);
        connecting.setData(data);
        state = STATE_CONNECTING;
        connecting.sendToTarget();
        if (!isBTopen()) {
            handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
            setState(STATE_NONE);
            return;
        }
        Message named = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle nameData = new Bundle();
        nameData.putString("DEVICE_NAME", name);
        named.setData(nameData);
        named.sendToTarget();
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        setState(STATE_NONE);
    }

    /** Sends bytes to the connected printer; nothing is sent while not connected. */
    public synchronized void write(byte[] out) {
        if (state != STATE_CONNECTED) {
            return;
        }
        try {
            print(out);
        } catch (IOException e) {
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
            setState(STATE_NONE);
        }
    }

    /** Sends text encoded in the given charset. */
    public void sendMessage(String message, String charset) {
        write(message.getBytes(Charset.forName(charset)));
    }

    /**
     * The printer's side: skips the ESC/POS commands (ESC, GS, FS sequences and other control
     * bytes) and appends the text between them, decoded, to the output file.
     */
    private static void print(byte[] data) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b == 0x1B) {                       // ESC @ | ESC $ nL nH | ESC x n
                int c = i + 1 < data.length ? data[i + 1] : 0;
                i += c == '@' ? 2 : c == '$' ? 4 : 3;
            } else if (b == 0x1D) {                // GS V m [n] | GS x n
                int c = i + 1 < data.length ? data[i + 1] : 0;
                int m = i + 2 < data.length ? data[i + 2] : 0;
                i += (c == 'V' && (m == 65 || m == 66)) ? 4 : 3;
            } else if (b == 0x1C) {                // FS & | FS .
                i += 2;
            } else if (b < 0x20 && b != '\n') {    // other control bytes
                i += 1;
            } else {
                text.write(b);
                i += 1;
            }
        }
        if (text.size() > 0) {
            append(new String(text.toByteArray(), PRINTER_CHARSET));
        }
    }

    private static void append(String printed) throws IOException {
        String path = System.getProperty("printer.output", "printer-output.txt");
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write(printed.getBytes(Charset.forName("UTF-8")));
        }
    }
}
