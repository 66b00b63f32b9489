/*
 * Stand-in for com.datecs.android.bluetooth.BluetoothConnector of the Datecs printer SDK, for
 * running the app under Robolectric/tests: it opens an RFCOMM (serial port profile) link to a
 * device address through the (shadowed) Android Bluetooth API and hands out its streams. (Under
 * Robolectric all devices share one shadow socket, which cannot connect again once closed.)
 */
package com.datecs.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnector {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;

    public static BluetoothConnector getConnector(Context context) {
        return new BluetoothConnector();
    }

    /** Connects to the device with the given address; blocks until linked. */
    public void connect(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("Bluetooth is not available");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        adapter.cancelDiscovery();
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
