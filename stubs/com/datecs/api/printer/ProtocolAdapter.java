/*
 * Stand-in for com.datecs.api.printer.ProtocolAdapter of the Datecs printer SDK, for running the
 * app under Robolectric/tests. The stand-in printer (see Printer) talks plain data over the link,
 * not the Datecs channel protocol, so isProtocolEnabled() is false; a channel, when asked for,
 * carries the link's own streams.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    /** Printer events sent over a protocol channel. */
    public interface ChannelListener {
        void onOverHeated();

        void onNoPaper();

        void onLowBattery();
    }

    /** One numbered channel of the protocol. */
    public class Channel {
        private ChannelListener listener;

        public void setListener(ChannelListener listener) {
            this.listener = listener;
        }

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }

    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        this.in = in;
        this.out = out;
    }

    /** The stand-in printer does not use the channel protocol. */
    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int number) {
        return new Channel();
    }
}
