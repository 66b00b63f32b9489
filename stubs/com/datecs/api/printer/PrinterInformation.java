/*
 * Stand-in for com.datecs.api.printer.PrinterInformation of the Datecs printer SDK, for running
 * the app under Robolectric/tests. The app only stores the object that Printer.getInformation()
 * returns and reads none of its members, so it has none.
 */
package com.datecs.api.printer;

public class PrinterInformation {

    PrinterInformation() {
    }
}
