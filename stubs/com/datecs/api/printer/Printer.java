/*
 * Stand-in for com.datecs.api.printer.Printer of the Datecs printer SDK, for running the app under
 * Robolectric/tests. It plays the printer itself: tagged text is printed by dropping the style
 * tags the app uses ({reset} {center} {b} {/b} {h} {/h}), turning {br} into a line break and
 * appending the result to the file named by the system property "printer.output" (default
 * "printer-output.txt"). reset() and feedPaper() are commands and print no text.
 */
package com.datecs.api.printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Printer {

    private static final String[] STYLE_TAGS = {"{reset}", "{center}", "{b}", "{/b}", "{h}", "{/h}"};

    private final InputStream in;
    private final OutputStream out;
    /** 0 while printing works; 1 after a print could not be written. */
    private int status = 0;

    public Printer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void reset() throws IOException {
    }

    public void printTaggedText(String text) throws IOException {
        String printed = text.replace("{br}", "\n");
        for (String tag : STYLE_TAGS) {
            printed = printed.replace(tag, "");
        }
        String path = System.getProperty("printer.output", "printer-output.txt");
        try (OutputStream file = new FileOutputStream(path, true)) {
            file.write(printed.getBytes(Charset.forName("UTF-8")));
            status = 0;
        } catch (IOException e) {
            status = 1;
            throw e;
        }
    }

    public void feedPaper(int lines) throws IOException {
    }

    public int getStatus() throws IOException {
        return status;
    }

    public PrinterInformation getInformation() throws IOException {
        return new PrinterInformation();
    }
}
