/*
 * One row of the play and ticket lists. Six text values, filled by set1 to set6 and read back by
 * get1 to get6, plus a colour code. What each value holds depends on the screen that fills it:
 * CrearTicket and DetaTicket put the play in 1, the play type in 2, the amount in 3, the lottery
 * in 4, the quantity in 5 and (DetaTicket only) the prize in 6; ListadoTicket puts the ticket
 * number in 1, the date in 2, the amount in 3, "J: n" in 4 and "P: prize" in 5; the rejected plays
 * of CrearTicket keep the lottery id in 5 and the play type in 6 for ListAdapterButton. A value
 * that is never set stays null, which a TextView shows as empty text.
 */
package com.welrinia.lotteryventa;

public class buscResCuota {

    private String val1;
    private String val2;
    private String val3;
    private String val4;
    private String val5;
    private String val6;

    /**
     * Colour code of the row: ListadoTicket sets 0 for a voided ticket, 1 for a valid one and 2
     * for a valid ticket with a prize; AdapBaseCuota paints the row with it.
     */
    private int col;

    public void set1(String val1) {
        this.val1 = val1;
    }

    public String get1() {
        return val1;
    }

    public void set2(String val2) {
        this.val2 = val2;
    }

    public String get2() {
        return val2;
    }

    public void set3(String val3) {
        this.val3 = val3;
    }

    public String get3() {
        return val3;
    }

    public void set4(String val4) {
        this.val4 = val4;
    }

    public String get4() {
        return val4;
    }

    public void set5(String val5) {
        this.val5 = val5;
    }

    public String get5() {
        return val5;
    }

    public void set6(String val6) {
        this.val6 = val6;
    }

    public String get6() {
        return val6;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getCol() {
        return col;
    }
}
