/*
 * Stand-in for the PrinterCommand class of the Bluetooth receipt-printer SDK, for running the app
 * under Robolectric/tests. It only has the members the app calls, and each one returns the
 * ESC/POS bytes of its command; the stand-in printer behind BluetoothService reads them back.
 */
package com.welrinia.lotteryventa;

import java.nio.charset.Charset;

public class PrinterCommand {

    /**
     * Text in the given charset, preceded by the commands for its size, character mode and font:
     * GS ! (width and height multipliers, 0 = normal), FS & for the double-byte (GBK) character
     * mode when codepage is 0, otherwise FS . and ESC t codepage, then ESC M font.
     */
    public static byte[] POS_Print_Text(String text, String charset, int codepage,
                                        int widthTimes, int heightTimes, int fontType) {
        byte[] textBytes = text.getBytes(Charset.forName(charset));
        byte[] size = {0x1D, 0x21, (byte) (((widthTimes & 0x07) << 4) | (heightTimes & 0x07))};
        byte[] mode = codepage == 0
                ? new byte[]{0x1C, 0x26}
                : new byte[]{0x1C, 0x2E, 0x1B, 0x74, (byte) codepage};
        byte[] font = {0x1B, 0x4D, (byte) fontType};
        return concat(size, mode, font, textBytes);
    }

    /** ESC E n: bold on (1) or off (0). */
    public static byte[] POS_Set_Bold(int bold) {
        return new byte[]{0x1B, 0x45, (byte) bold};
    }

    /** GS V 66 n: feed the paper n units and cut it. */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) cut};
    }

    /** ESC @: initialise the printer. */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    private static byte[] concat(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            len += p.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
