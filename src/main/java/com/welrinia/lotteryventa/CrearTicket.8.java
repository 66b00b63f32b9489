/*
 * Prints a lottery ticket receipt, in 32-character lines, from the pending plays in TEMPJUGADAS,
 * which are the rows with ID -1. Print3 sends text and style commands through the clsImpresion
 * socket helper. Printv sends byte commands built by PrinterCommand through SendDataByte. Both
 * read header and footer text from settings and query the plays joined to LOTERIAS. They print a
 * bold lottery name each time the lottery changes, then the plays in one or two columns depending
 * on isImpCol, and finish with count and total. After printing, isPrint picks ResetTodo or
 * isEnvxWhatApp.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CrearTicket extends AppCompatActivity implements  View.OnClickListener {
    /**
     * Socket printer helper used only by Print3, which opens its socket first and closes it last.
     */
    Impresion_Ticket clsImpresion;
    /**
     * Supplies the date, time, number and play-text formatting and the lottery abbreviation lookup
     * that both print paths call.
     */
    ModFecha modfecha;


    /**
     * Layouts made visible again by hideCustomKeyboard.
     */
    LinearLayout lyA, lyB;
    SharedPreferences settings;
    KeyboardView mKeyboardView;
    /**
     * Ticket number, series, date and time shown in the header; number and series go through
     * complete for zero padding.
     */
    int idTicket;
    String serie = "";
    String fecha = "";
    String hora = "";

    /**
     * True selects the two-column layout, with two plays per printed line and a play width of 8.
     * False gives one play per line with a play width of 9.
     */
    boolean isImpCol;

    /**
     * Database used by every query here without a null check, so it must be open before any print
     * or lookup method runs.
     */
    SQLiteDatabase Conn = null;

    /**
     * After printing, true calls ResetTodo and false calls isEnvxWhatApp.
     */
    boolean isPrint;
  /**
   * When false, a bold test-mode banner goes under the header and an extra centred footer line is
   * added.
   */
  boolean isAppActive = true;


    /**
     * Writes the ticket through clsImpresion in order: header, ticket data, column titles, plays
     * grouped by lottery, then totals and footer. The socket must stay open from setImprimirSocket
     * to setCloseSocket, because every printData in between uses it.
     */
    private void Print3() {

        clsImpresion.setImprimirSocket();
        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        if (settings.getString("eslog", "Eslogan Demo") != "")
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32));
        if (settings.getString("dir", "Direccion Demo") != "")
            clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32));
        if (settings.getString("telf", "000-000-0000") != "")
            clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32));

        if(!isAppActive) {

            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }

        clsImpresion.setDataCmd(clsImpresion.bold(true));
        // complete zero-pads the number before CentrarEspacio centres it in 32 columns.
        clsImpresion.printData(CentrarEspacio("TICKET NO. " + complete("" + idTicket), 32));
        clsImpresion.printData(CentrarEspacio("SERIE: " + complete("" + serie), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.printData("FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora));

        if (isImpCol) {
            clsImpresion.printData("---------------  ---------------");
            clsImpresion.printData(" JUGADA   MONTO   JUGADA   MONTO");
            clsImpresion.printData("---------------  ---------------");
        } else {
            clsImpresion.printData("--------------------------------");
            clsImpresion.printData("LOTERIA  JUGADA   TIPO     MONTO");
            clsImpresion.printData("--------------------------------");
        }
        String jug="";
        int cant=1;float mon =0f;
        float total = 0;
        Cursor c;
        int cont = 0;

        // The ORDER BY keeps each lottery's plays together, so one pass with a single
        // current-lottery string is enough to detect where headers go.
        c = Conn.rawQuery("SELECT   " +
                "IDJUGADA  ," +
                "JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1 ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ",null);

        String loteAct="",jugDiv = "";
        String jugimp = "";
        // On an empty result no plays print; cont stays 0 and the footer shows zero plays and a
        // zero total.
        if (c != null && c.moveToFirst()) {
            cont = c.getCount();
            while (!c.isAfterLast()) {

                // On the first row, loteAct is set and the header printed unconditionally. For
                // play type 4 (column 0), loteAct also gets " SP (" plus the abbreviation looked
                // up from column 5.
                if (loteAct.equals("")) {
                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }
                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.setDataCmd(clsImpresion.left());
                    clsImpresion.printData(c.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));

                }
                // Any later change of lottery first flushes a two-column play that is still held.
                // Otherwise it would be lost or paired with a play from the next lottery.
                if (!loteAct.equals(delsupa(c.getString(3)))) {
                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }

                    // print the pending single-column entry of the previous lottery
                    if (isImpCol) {
                        if (!jugDiv.equals("")) {
                            clsImpresion.setDataCmd(clsImpresion.bold(true));
                            clsImpresion.setDataCmd(clsImpresion.left());
                            clsImpresion.printData(jugDiv);
                            clsImpresion.setDataCmd(clsImpresion.bold(false));
                        }
                        jugDiv = "";
                        cant = 1;
                    }

                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.setDataCmd(clsImpresion.left());
                    clsImpresion.printData(c.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));
                }
                    // Only the padding width differs between the branches; jugimp is used just by
                    // the one-column line.
                    if(isImpCol){
                        jugimp=modfecha.getTipJugDecImp(c.getInt(0),c.getString(1));
                        jug=CompletarD(modfecha.getJugDec(c.getInt(0),c.getString(1)),8);
                    }else{
                        jugimp=modfecha.getTipJugDecImp(c.getInt(0),c.getString(1));
                        jug=CompletarD(modfecha.getJugDec(c.getInt(0),c.getString(1)), 9);
                    }
                    mon=c.getFloat(2);
                    // total sums column 2, which the query names CANTIDAD, and cont is the row
                    // count; both feed the footer.
                    total+=mon;
                // Example with plays A, B, C in one lottery. A is held in jugDiv with cant set to
                // 2. B prints as "A  B" and resets cant to 1. C is the last row, so it prints
                // alone at once.
                if(isImpCol) {
                    // two plays per line: hold the first one until the second arrives
                    String linea = jug + " " + CompletarI(modfecha.getNumDec(mon), 6);
                    if (cant == 1) {
                        // A held play is printed immediately when it is the only row or the last
                        // one, since no partner will follow.
                        if (cont == 1 || c.isLast()) {
                            clsImpresion.setDataCmd(clsImpresion.ZH());
                            clsImpresion.printData(linea);
                            clsImpresion.setDataCmd(clsImpresion.normal());
                        }
                        jugDiv = linea;
                        cant = 2;
                    } else {
                        clsImpresion.setDataCmd(clsImpresion.ZH());
                        clsImpresion.printData(jugDiv + "  " + linea);
                        clsImpresion.setDataCmd(clsImpresion.normal());
                        jugDiv = "";
                        cant = 1;
                    }
                }else {

                    String linea="         " + jug + " " + jugimp + " " + CompletarI(modfecha.getNumDec(mon), 8);

                    clsImpresion.setDataCmd(clsImpresion.ZH());
                    clsImpresion.printData(linea);
                    clsImpresion.setDataCmd(clsImpresion.normal());
                }
                c.moveToNext();

            }
        }
        // The cursor is closed whether or not rows were found.
        c.deactivate();
        c.close();

        if(isImpCol)
            clsImpresion.printData("---------------  ---------------");
        else
            clsImpresion.printData("--------------------------------");
        String l1,l2;
        // CompletMed puts the count at the left and the amount at the right of a 32-column line.
        l1= "CANT JUG: " + modfecha.getNumEnt(cont);
         l2="MONTO: " + modfecha.getNumDec(total);
        clsImpresion.setDataCmd(clsImpresion.ZH());

        clsImpresion.printData(CompletMed(l1,l2));

        clsImpresion.setDataCmd(clsImpresion.normal());
        clsImpresion.setDataCmd(clsImpresion.bold(false));


        // Passing the message through complete leaves any text of five or more characters
        // unchanged.
        clsImpresion.printData("" + CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32));


        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            if (getString(R.string.app_id).equals("1")) clsImpresion.printData(CentrarEspacio("www.demo-app.example/app/", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));


        }
        if (settings.getString("vend", "Vendedor Demo") != "")
            clsImpresion.printData(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32));
        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");
        // Three blank lines feed the paper before the socket is closed; the next step runs only
        // after that.
        clsImpresion.setCloseSocket();

        if (isPrint == true) {

            ResetTodo();

        } else {
            isEnvxWhatApp();
        }
    }

    /**
     * Same ticket as Print3, but built from PrinterCommand byte sequences in GBK encoding. Header
     * lines are joined into one string per send. Bold is switched with POS_Set_Bold instead of
     * clsImpresion. It ends by cutting the paper and re-initialising the printer.
     */
    private void Printv() {

        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32) + "\n", "GBK", 0, 0, 2, 0));

       if (settings.getString("eslog", "Eslogan Demo") != "")
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32) + "\n", "GBK", 0, 0, 0, 0));
        if (settings.getString("dir", "Eslogan Demo") != "")
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32) + "\n", "GBK", 0, 0, 0, 0));
        if (settings.getString("telf", "Eslogan Demo") != "")
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32) + "\n", "GBK", 0, 0, 0, 0));

        if(!isAppActive) {
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio("**MODO DE PRUEBA**", 32) + "\n", "GBK", 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }

        String tkt;
        // Ticket number and series are joined into one string so that both print under the single
        // bold-on command that follows.
        tkt = CentrarEspacio("TICKET NO. " + complete("" + idTicket), 32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));

        tkt += CentrarEspacio("SERIE: " + complete("" + serie), 32) + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        // Date, time and column titles are buffered in tkt and sent in one call before the query
        // starts.
        tkt = "FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora) + "\n";
        if (isImpCol) {
            tkt += "---------------  ---------------" + "\n";
            tkt += " JUGADA   MONTO   JUGADA   MONTO" + "\n";
            tkt += "---------------  ---------------" + "\n";
        } else {
            tkt += "--------------------------------" + "\n";
            tkt += "LOTERIA  JUGADA   TIPO     MONTO" + "\n";
            tkt += "--------------------------------" + "\n";
        }
        String jug = "";
        int cant = 1;
        float mon = 0f;
        float total = 0;
        Cursor c;
        int cont = 0;

        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        c = Conn.rawQuery("SELECT   " +
                "IDJUGADA  ," +
                "JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1 ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ", null);

        String loteAct = "", jugDiv = "";
        String jugimp = "";
        if (c != null && c.moveToFirst()) {
            cont = c.getCount();
            while (!c.isAfterLast()) {

                if (loteAct.equals("")) {
                   if(c.getInt(0)==4){
                       loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                   }else {
                       loteAct = c.getString(3);
                   }

                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", "GBK", 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));

                }
                // Same lottery-change logic as Print3. A held two-column play is sent on its own
                // line before the new lottery name.
                if (!loteAct.equals(delsupa(c.getString(3)))) {

                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }

                    // print the pending single-column entry of the previous lottery
                    if (isImpCol) {
                        if (!jugDiv.equals("")) {
                            SendDataByte(PrinterCommand.POS_Print_Text(jugDiv + "\n", "GBK", 0, 0, 1, 0));
                        }
                        jugDiv = "";
                        cant = 1;
                    }

                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", "GBK", 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));


                }

                if (isImpCol) {
                    jugimp = modfecha.getTipJugDecImp(c.getInt(0), c.getString(1));
                    jug = CompletarD(modfecha.getJugDec(c.getInt(0), c.getString(1)), 8);
                } else {
                    jugimp = modfecha.getTipJugDecImp(c.getInt(0), c.getString(1));
                    jug = CompletarD(modfecha.getJugDec(c.getInt(0), c.getString(1)), 9);
                }
                mon = c.getFloat(2);
                total += mon;
                // Same pairing as Print3: cant 1 holds the play in jugDiv, and cant 2 prints the
                // held play beside the current one.
                if (isImpCol) {
                    // two plays per line: hold the first one until the second arrives
                    String linea = jug + " " + CompletarI(modfecha.getNumDec(mon), 6);
                    if (cant == 1) {
                        if (cont == 1 || c.isLast()) {
                            SendDataByte(PrinterCommand.POS_Print_Text(linea + "\n", "GBK", 0, 0, 1, 0));
                        }
                        jugDiv = linea;
                        cant = 2;
                    } else {
                        SendDataByte(PrinterCommand.POS_Print_Text(jugDiv + "  " + linea, "GBK", 0, 0, 1, 0));
                        jugDiv = "";
                        cant = 1;
                    }
                } else {
                    SendDataByte(PrinterCommand.POS_Print_Text("         " + jug + " " + jugimp + " " + CompletarI(modfecha.getNumDec(mon), 8), "GBK", 0, 0, 1, 0));
                }
                c.moveToNext();

            }
        }
        c.deactivate();
        c.close();

        if (isImpCol)
            tkt = "" + "---------------  ---------------" + "\n";
        else
            tkt = "" + "--------------------------------" + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        String l1, l2;
        l1 = "CANT JUG: " + modfecha.getNumEnt(cont);
        l2 = "MONTO: " + modfecha.getNumDec(total);
        // The footer line pairs play count and total, padded to 32 columns by CompletMed.
        tkt = CompletMed(l1, l2) + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 1, 0));

        tkt = CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));


        // When app_id is not "1", tkt stays empty and an empty text is still sent between the bold
        // on and off commands.
        if (!isAppActive) {
            tkt = "";
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            if (getString(R.string.app_id).equals("1"))
                tkt =  CentrarEspacio("www.demo-app.example/app/", 32) + "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));



        }

        if (settings.getString("vend", "Vendedor Demo") != "")
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32) + "\n", "GBK", 0, 0, 0, 0));

        // Blank lines feed paper before POS_Set_Cut, and POS_Set_PrtInit then returns the printer
        // to its default state.
        SendDataByte(PrinterCommand.POS_Print_Text("\n" + "" + "\n" + "\n", "GBK", 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        if (isPrint == true) {

            ResetTodo();

        } else {
            isEnvxWhatApp();
        }

    }

    /**
     * Pads to ENTcantlen with spaces, on the right when tipmar is "D" and on the left otherwise.
     * The count is fixed from the starting length, so text already at or over the width comes back
     * unchanged.
     */
    public String CompletarMarg(String valoriginal, int ENTcantlen, String tipmar) {
        int a = valoriginal.length();

        for (int i = 0; i < ENTcantlen - a; i++) {
            if (tipmar.equals("D"))
                valoriginal = valoriginal + " ";
            else
                valoriginal = " " + valoriginal;
        }
        return valoriginal;
    }

    /**
     * Left-pads with spaces to right-align amounts. For example, "5.00" at width 8 gets 4 leading
     * spaces.
     */
    public String CompletarI(String valoriginal, int ENTcantlen) {
        int a = valoriginal.length();

        for (int i = 0; i < ENTcantlen - a; i++) {
            valoriginal = " " + valoriginal;
        }
        return valoriginal;
    }

    /**
     * Right-pads with spaces so play text fills a fixed column. Longer text is returned as is, not
     * cut.
     */
    public String CompletarD(String valoriginal, int ENTcantlen) {
        int a = valoriginal.length();

        for (int i = 0; i < ENTcantlen - a; i++) {
            valoriginal = valoriginal + " ";
        }

        return valoriginal;
    }

    /**
     * Centres by adding spaces alternately on the left (even i) and the right (odd i), so an odd
     * gap gets one more space on the left. "ABC" at width 10 has a gap of 7, giving 4 spaces left
     * and 3 right.
     */
    public String CentrarEspacio(String valoriginal, int cantlen) {
        int a = valoriginal.length();
        int nuevolongitud = cantlen - a;
        for (int i = 0; i < nuevolongitud; i++) {
            if (i % 2 == 0)
                valoriginal = " " + valoriginal;
            else
                valoriginal = valoriginal + " ";
        }
        return valoriginal;
    }

    /**
     * Spaces the two strings across 32 columns. "CANT JUG: 3" (11) and "MONTO: 50.00" (12) get 9
     * spaces between them. When their lengths add up to 32 or more, they are joined with no space.
     */
    public String CompletMed(String valoriginal1, String valoriginal2) {
        int a = valoriginal1.length();
        int b = valoriginal2.length();
        for (int i = 0; i < 32 - (a + b); i++) {
            valoriginal1 = valoriginal1 + " ";
        }
        valoriginal1 = valoriginal1 + valoriginal2;
        return valoriginal1;
    }

    /**
     * Returns the name for a lottery id, or an empty string when no row matches. The id is put
     * into the SQL text as a quoted literal.
     */
    private String getNomLote(int idLote) {

        Cursor c = Conn.rawQuery("SELECT NOMBRE  " +
                " FROM  LOTERIAS WHERE IDLOTERIA ='" + idLote + "' ", null);
        String nom = "";
        if (c != null && c.moveToFirst()) {
            nom = c.getString(0);
        }
        c.deactivate();
        c.close();
        return nom;
    }

    /**
     * Looks up a lottery id by exact name through a bound parameter, and returns 0 when no row
     * matches.
     */
    private int getIdLote(String idLote) {
        Cursor c = Conn.rawQuery("SELECT  IDLOTERIA  " +
                " FROM  LOTERIAS WHERE NOMBRE = ? ", new String[]{idLote});
        int id = 0;
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }
        c.deactivate();
        c.close();
        return id;
    }

    /**
     * Left-pads with zeros. The bound is re-checked against the growing string on each pass, so
     * "7" becomes "007" and "123" becomes "0123".
     */
    private String complete(String cadena) {
        for (int i = 0; i < (5 - cadena.length()); i++)
            cadena = "0" + cadena;
        return cadena;
    }

    /**
     * Tells the user to select at least one lottery; pressing OK calls showlistLoteAct(false).
     */
    private void ShowMsgSelLote() {
        new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Info")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("Debe seleccionar al menos una loteria")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        showlistLoteAct(false);
                    }

                }).show();
    }
    
    private void delJug() {
        // Deletes every row of TEMPJUGADAS, not only the pending rows with ID -1 that the print
        // queries read.
        Conn.execSQL("DELETE FROM TEMPJUGADAS   ");
    }

    /**
     * Always installs the R.xml.keyboard layout in keyboard_normal mode; pty is only written to
     * the log.
     */
    private void setKeyBoPerNUM(String pty){
        Log.e("SERVER ", " setKeyBoPerNUM: "+pty);
        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard, R.integer.keyboard_normal);
        mKeyboardView.setKeyboard(mKeyboard);
    }

    /**
     * Hides and disables the custom keyboard view and makes lyA and lyB visible again.
     */
    public void hideCustomKeyboard(EditText et) {
        Log.e("PER ", " hideCustomKeyboard ");
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        lyA.setVisibility(View.VISIBLE);
        lyB.setVisibility(View.VISIBLE);
    }

}
