/*
 * Lets the user build a lottery ticket from plays held in the temporary TEMPJUGADAS table (rows
 * with ID = -1), copy those plays to other lotteries that are still open, and print the ticket.
 * PrintDpp turns the temporary plays plus settings values into a tagged text layout and hands it
 * to clsImpresion. A failed print leads to RePrintSms, which locks the action buttons until the
 * user retries or gives up. GoCopiarJugadas and copiarunaJugada both list the lotteries whose
 * closing time for today is still ahead, let the user pick several, insert copies through
 * insertDetTicket and then refresh the list with askCargaList.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {


    /**
     * Source of the printed header and footer: name, slogan, address, phone, closing message and
     * seller.
     */
    SharedPreferences settings;


    /**
     * Comma-separated names of the selected lotteries, shown on btnLoterias; idsLoterias2 holds
     * their ids in the same order.
     */
    String strLote2 = "";
    String idsLoterias2 = "";


    /**
     * Picks which closing-time column is compared: CIERREDOM when isDomingo, else CIERRESAB when
     * isSabado, else CIERRELAV.
     */
    boolean isDomingo = false;
    boolean isSabado = false;

    String serie = "";

    String fecha = "";
    String hora = "";

    /**
     * Set to true only when the user asks to retry printing after a failed connection.
     */
    boolean isPendingImp = false;

    /**
     * Price handed to insertDetTicket for every copied play.
     */
    float precJug;

    int idTicket;

    /**
     * True selects the two-column ticket layout, which omits the lottery and type columns; false
     * selects one play per line.
     */
    boolean isImpCol;

    SQLiteDatabase Conn = null;

    ModFecha modfecha;

    /**
     * Set to true when the open-lottery query returns no rows.
     */
    boolean isLoteClose = false;
    /**
     * When false, the ticket carries a test-mode banner and may carry the promotional web line.
     */
    boolean isAppActive = true;


    Button btnLoterias;


    Button btnVolver;
    Button btnCrearTicket;
    Button btnImprimir;
    Button btnImprimir2;
    Impresion_Ticket clsImpresion;

    /**
     * Holds the most recently built lottery selection dialog.
     */
    AlertDialog dialogLote3;

    /**
     * Shown after printing fails; the action buttons stay disabled until the user picks SI or NO.
     */
    private void RePrintSms() {

        btnsControlEstatus(false);

        AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dlg.setTitle("Imprimir");
        dlg.setCancelable(false);
        dlg.setMessage("No se puede imprimir, no hay una conexion establecida con la impresora\n\n" +
                "Verifica que este encendia.\n\nDeseas intentar imprimir de nuevo?\n\n");


        dlg.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {


                // Records the retry before reconnecting, so the pending print can be told apart
                // from a fresh connection.
                isPendingImp = true;

                ConnectDevice();

                dialog2.dismiss();
            }
        });
        dlg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int which) {

                // Declining restores the buttons that were disabled when the dialog opened.
                btnsControlEstatus(true);
                dialog1.dismiss();
            }
        });
        dlg.create().show();

    }

    /**
     * Turns all four action buttons on or off together, so that no other action can start while
     * printing is unresolved.
     */
    private void btnsControlEstatus(boolean estatus) {

        btnCrearTicket.setEnabled(estatus);
        btnVolver.setEnabled(estatus);
        btnImprimir.setEnabled(estatus);
        btnImprimir2.setEnabled(estatus);
    }


    /**
     * Builds the ticket as text with layout tags ({reset}, {center}, {b}, {h}, {br}) and passes it
     * to clsImpresion.setImprimir2, whose OnReadyListener handles the result. The header comes
     * from settings, the body from the temporary plays grouped by lottery, and the footer from the
     * totals.
     */
    private void PrintDpp() {
        StringBuffer textData = new StringBuffer();


        textData.append("{reset}{center}{b}" + settings.getString("nomb", "Banca Demo") + "{/b}{br}");

        // Optional header lines are skipped when the stored value is an empty string; when the key
        // is absent, the demo default is printed.
        if (!settings.getString("eslog", "Eslogan Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("eslog", "Eslogan Demo") + "{br}");



        if (!settings.getString("dir", "Direccion Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("dir", "Direccion Demo") + "{br}");

        if (!settings.getString("telf", "Telefono Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("telf", "Telefono Demo") + "{br}");


        if (isAppActive == false) {
            textData.append("{reset}{center}{b}**MODO DE PRUEBA**{/b}{br}");
        }


        // Ticket number and series are padded through complete before they are printed.
        textData.append("{reset}{center}{b}TICKET NO. " + complete(idTicket + "") + "{/b}{br}");
        textData.append("{reset}{center}{b}SERIE: " + complete(serie) + "{/b}{br}");
        textData.append("{reset}{center}FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora) + "{br}");


        // Cont ends as the row count of the play query, and TotalPag as the sum of its CANTIDAD
        // column, giving the totals line.
        int Cont = 0;
        String LugaActivo = "";
        float TotalPag = 0;

        // 1 = left column of the row, 2 = right column (two-column layout)
        int EsBs = 1;
        // Holds the left half of a two-column row until its right half arrives.
        String LinCader1 = "";


        // Both layouts are 32 characters wide; in columns, each half is an 8-wide play, a space
        // and a 6-wide amount (15), and the halves are joined by two spaces.
        if (isImpCol) {
            textData.append("{reset}{center}---------------  ---------------{br}");
            textData.append("{reset}{center} JUGADA   MONTO   JUGADA   MONTO{br}");
            textData.append("{reset}{center}---------------  ---------------{br}");
        } else {
            textData.append("{reset}{center}--------------------------------{br}");
            textData.append("{reset}{center}LOTERIA  JUGADA   TIPO     MONTO{br}");
            textData.append("{reset}{center}--------------------------------{br}");
        }

        // Reads only the temporary ticket (ID = -1), adding the lottery name, ordered by lottery
        // first so that each lottery's plays are contiguous under one header.
        Cursor cnDetJug = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  " +
                "join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1" +
                " ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ", null);


        if (cnDetJug != null && cnDetJug.moveToFirst()) {

            LugaActivo = "";

            Cont = cnDetJug.getCount();

            LinCader1 = "";

            while (!cnDetJug.isAfterLast()) {


                // The first row sets the current lottery label and prints its name in bold; for
                // play type 4 the label also gets " SP (...)" with the abbreviation of the lottery
                // in IDLOTESUP.
                if (LugaActivo.equals("")) {

                    if (cnDetJug.getInt(0) == 4) {
                        LugaActivo = cnDetJug.getString(3) + " SP (" + modfecha.getAbrLote(Conn, cnDetJug.getString(5)) + ")";
                    } else {
                        LugaActivo = cnDetJug.getString(3);
                    }

                    textData.append("{reset}{b}" + cnDetJug.getString(3) + "{/b}{br}");
                }

                // A new lottery header is printed whenever the current label differs from delsupa
                // applied to this row's lottery name.
                if (!LugaActivo.equals(delsupa(cnDetJug.getString(3)))) {


                    if (cnDetJug.getInt(0) == 4) {
                        LugaActivo = cnDetJug.getString(3) + " SP (" + modfecha.getAbrLote(Conn, cnDetJug.getString(5)) + ")";
                    } else {
                        LugaActivo = cnDetJug.getString(3);
                    }

                    textData.append("{reset}{b}" + cnDetJug.getString(3) + "{br}");


                }


                String Linea = "";
                String tmJuga = "";

                // The play text is right-padded to 8 characters in columns and to 9 on single
                // lines, matching each layout's column width.
                if (isImpCol) {
                    tmJuga = modfecha.getTipJugDecImp(cnDetJug.getInt(0), cnDetJug.getString(1));
                    Linea = CompletarD(modfecha.getJugDec(cnDetJug.getInt(0), cnDetJug.getString(1)), 8);
                } else {
                    tmJuga = modfecha.getTipJugDecImp(cnDetJug.getInt(0), cnDetJug.getString(1));
                    Linea = CompletarD(modfecha.getJugDec(cnDetJug.getInt(0), cnDetJug.getString(1)), 9);
                }


                // CANTIDAD (column 2) is both the amount printed per play and the amount added to
                // the total.
                TotalPag += cnDetJug.getFloat(2);

                if (isImpCol) {
                    Linea = Linea + " " + CompletarI(modfecha.getNumDec(cnDetJug.getFloat(2)), 6);

                    // Pairs plays into rows: an odd play is stored, and the next one prints it
                    // with itself. For three plays, plays 1 and 2 print together, and play 3 is
                    // stored and, being last, printed alone.
                    if (EsBs == 1) {
                        LinCader1 = Linea;

                        if (cnDetJug.isLast()) {
                            textData.append("{reset}{h}" + Linea + "{/h}{br}");
                        }
                        EsBs = 2;
                    } else {
                        textData.append("{reset}{h}" + LinCader1 + "  " + Linea + "{/h}{br}");
                        EsBs = 1;
                    }

                } else {
                    // Single-line layout: nine spaces in the lottery column, then play, type and
                    // an 8-wide amount.
                    Linea = "         " + Linea + " " + tmJuga + " " + CompletarI(modfecha.getNumDec(cnDetJug.getFloat(2)), 8);

                    textData.append("{reset}{h}" + Linea + "{/h}{br}");
                }


                cnDetJug.moveToNext();
            }
        }
        cnDetJug.deactivate();
        cnDetJug.close();

        if (isImpCol) {
            textData.append("{reset}{center}---------------  ---------------{br}");
        } else {
            textData.append("{reset}{center}--------------------------------{br}");
        }

        // Play count and total amount are merged into one line by CompletMed.
        String Linea = "CANT JUG: " + modfecha.getNumEnt(Cont);
        String Linea2 = "MONTO: " + modfecha.getNumDec(TotalPag);
        Linea = CompletMed(Linea, Linea2);
        textData.append("{reset}{h}" + Linea + "{/h}{br}");

        textData.append("{reset}{center}" + settings.getString("msg", "Que tenga mucha Suerte!!!") + "{br}");




        // The promotional web line appears only in test mode and only when the app_id resource is
        // "1".
        if (isAppActive == false && getString(R.string.app_id).equals("1")) {
            textData.append("{reset}{center}{b}www.appventas.example/app/{/b}{br}");
        }

        if (!settings.getString("vend", "Vendedor Demo").equals("")) {


            textData.append("{reset}{center}{b}" + settings.getString("vend", "Vendedor Demo") + "{/b}{br}");


        }


        // Two blank lines feed paper past the cutter after the last text.
        textData.append("{reset} {br}");

        textData.append("{reset} {br}");


        clsImpresion.setImprimir2(textData, new OnReadyListener());
    }

    /**
     * Copies one play, CadForCopy from lottery idlote, into every open lottery the user checks.
     * Loading the list also makes the first open lottery the default selection on btnLoterias.
     */
    private void copiarunaJugada(final String CadForCopy, final int idlote) {

        ArrayList<String> products = new ArrayList<String>();
        ArrayList<String> productsIds = new ArrayList<String>();

        // Checked state per list position, sized for 35 entries and all starting unchecked.
        final boolean[] selectedColors = new boolean[35];


        Cursor oLote = null;


        // Closing times are compared as strings against the current time from getHora, so a
        // lottery is listed only while its closing time sorts after now.
        if (isDomingo)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERREDOM > '" + modfecha.getHora() + "'  ", null);
        else if (isSabado)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRESAB > '" + modfecha.getHora() + "'  ", null);
        else
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRELAV > '" + modfecha.getHora() + "' ", null);

        int Cont = 0;

        if (oLote != null) {
            if (oLote.moveToFirst()) {
                //Cargando loterias aun abiertas
                while (!oLote.isAfterLast()) {

                    // The first open lottery becomes the default selection, even before the dialog
                    // opens.
                    if (Cont == 0) {

                        selectedColors[Cont] = false;
                        strLote2 = oLote.getString(0);
                        idsLoterias2 = oLote.getString(1);

                        btnLoterias.setText(strLote2);

                    } else {

                        selectedColors[Cont] = false;
                    }
                    Cont = Cont + 1;
                    products.add(oLote.getString(0));
                    productsIds.add(oLote.getString(1));
                    oLote.moveToNext();
                }


            } else {

                //No hay loterias disponibles
                isLoteClose = true;


            }


        }

        // With no open lottery the dialog still opens, with an empty list.
        oLote.deactivate();
        oLote.close();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        String Lotes[] = products.toArray(new String[products.size()]);
        String LotesIds[] = productsIds.toArray(new String[productsIds.size()]);

        final List<String> nomLote = Arrays.asList(Lotes);
        final List<String> IdLote = Arrays.asList(LotesIds);


        // Each toggle updates selectedColors, which the OK handler reads later.
        dialog.setMultiChoiceItems(Lotes, selectedColors, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedColors[which] = isChecked;
                String currentItem = nomLote.get(which);
            }
        });
        // Not cancelable, so the dialog closes only through OK or Cancelar.
        dialog.setCancelable(false);
        dialog.setTitle("Seleccione las loterias deseadas: ");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // Rebuilds the selection from scratch. For checked "A" (id 3) and "B" (id 7) this
                // gives "A, B, " and "3,7,", trimmed to "A, B" and "3,7".
                strLote2 = "";
                idsLoterias2 = "";

                for (int i = 0; i < selectedColors.length; i++) {

                    if (selectedColors[i]) {
                        strLote2 = strLote2 + (nomLote.get(i) + ", ");
                        idsLoterias2 = idsLoterias2 + (IdLote.get(i) + ",");
                    }
                }

                if (strLote2.length() > 1) {
                    strLote2 = strLote2.substring(0, strLote2.length() - 2);
                }


                if (idsLoterias2.length() > 0) {
                    idsLoterias2 = idsLoterias2.substring(0, idsLoterias2.length() - 1);
                }

                // Nothing checked shows the select-lottery message and copies nothing.
                if (strLote2.equals("")) {
                    ShowMsgSelLote();
                } else {

                    String[] parts = idsLoterias2.split(",");
                    String[] parts2 = strLote2.split(",");


                    // GROUP BY JUGADA yields one row per distinct play number among the temporary
                    // plays of idlote that match CadForCopy.
                    Cursor oDetPen = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                            "CANTIDAD " +
                            " FROM TEMPJUGADAS   " +
                            "WHERE    TEMPJUGADAS .ID=-1 AND  " +
                            "JUGADA=? AND  IDLOTERIA=" + idlote + "  GROUP BY JUGADA ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC "


                            , new String[]{String.valueOf(CadForCopy)});

                    if (oDetPen != null && oDetPen.moveToFirst()) {

                        while (!oDetPen.isAfterLast()) {


                            // Each matching play is inserted once per selected lottery id, using
                            // the price in precJug.
                            for (int ip = 0; ip < parts.length; ip++) {

                                insertDetTicket(oDetPen.getString(1), oDetPen.getInt(2), oDetPen.getInt(0), modfecha.getTextInttVal(parts[ip]), precJug);

                            }

                            oDetPen.moveToNext();
                        }
                    }
                    oDetPen.deactivate();
                    oDetPen.close();


                    // Reloads the play list so the copies appear.
                    new askCargaList().execute();
                }

            }
        });
        // Cancelar closes the dialog with no change, leaving strLote2 as set while the list
        // loaded.
        dialog.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        dialogLote3 = dialog.create();

        dialogLote3.show();


    }

    /**
     * Same flow as copiarunaJugada, except that every play on the temporary ticket is copied into
     * each checked lottery instead of one play from one lottery.
     */
    private void GoCopiarJugadas() {

        ArrayList<String> products = new ArrayList<String>();
        ArrayList<String> productsIds = new ArrayList<String>();

        final boolean[] selectedColors = new boolean[35];


        Cursor oLote = null;


        if (isDomingo)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERREDOM > '" + modfecha.getHora() + "'  ", null);
        else if (isSabado)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRESAB > '" + modfecha.getHora() + "'  ", null);
        else
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRELAV > '" + modfecha.getHora() + "'  ", null);

        int Cont = 0;

        if (oLote != null) {
            if (oLote.moveToFirst()) {
                //Cargando loterias aun abiertas
                while (!oLote.isAfterLast()) {

                    if (Cont == 0) {

                        selectedColors[Cont] = false;
                        strLote2 = oLote.getString(0);
                        idsLoterias2 = oLote.getString(1);

                        btnLoterias.setText(strLote2);

                    } else {

                        selectedColors[Cont] = false;
                    }
                    Cont = Cont + 1;
                    products.add(oLote.getString(0));
                    productsIds.add(oLote.getString(1));
                    oLote.moveToNext();
                }


            } else {

                //No hay loterias disponibles
                isLoteClose = true;


            }


        }

        oLote.deactivate();
        oLote.close();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        String Lotes[] = products.toArray(new String[products.size()]);
        String LotesIds[] = productsIds.toArray(new String[productsIds.size()]);

        final List<String> nomLote = Arrays.asList(Lotes);
        final List<String> IdLote = Arrays.asList(LotesIds);


        dialog.setMultiChoiceItems(Lotes, selectedColors, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedColors[which] = isChecked;
                String currentItem = nomLote.get(which);
            }
        });
        dialog.setCancelable(false);
        dialog.setTitle("Seleccione las loterias deseadas: ");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                strLote2 = "";
                idsLoterias2 = "";

                for (int i = 0; i < selectedColors.length; i++) {

                    if (selectedColors[i]) {
                        strLote2 = strLote2 + (nomLote.get(i) + ", ");
                        idsLoterias2 = idsLoterias2 + (IdLote.get(i) + ",");
                    }
                }
                if (strLote2.length() > 1) {
                    strLote2 = strLote2.substring(0, strLote2.length() - 2);
                }

                if (idsLoterias2.length() > 0) {
                    idsLoterias2 = idsLoterias2.substring(0, idsLoterias2.length() - 1);
                }

                if (strLote2.equals("")) {
                    ShowMsgSelLote();
                } else {

                    String[] parts = idsLoterias2.split(",");
                    String[] parts2 = strLote2.split(",");


                    // Grouping by JUGADA alone, across all lotteries, means a number played in
                    // several lotteries is copied only once per selected lottery, with IDJUGADA
                    // and CANTIDAD taken from a single one of its rows.
                    Cursor oDetPen = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                            "CANTIDAD " +
                            " FROM TEMPJUGADAS   " +
                            "WHERE    TEMPJUGADAS .ID=-1" +

                            "  GROUP BY JUGADA ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC "


                            , null);

                    if (oDetPen != null && oDetPen.moveToFirst()) {

                        while (!oDetPen.isAfterLast()) {


                            // For 4 distinct plays and 2 selected lotteries, this makes 8
                            // insertDetTicket calls.
                            for (int ip = 0; ip < parts.length; ip++) {

                                insertDetTicket(oDetPen.getString(1), oDetPen.getInt(2), oDetPen.getInt(0), modfecha.getTextInttVal(parts[ip]), precJug);


                            }

                            oDetPen.moveToNext();


                        }
                    }
                    oDetPen.deactivate();
                    oDetPen.close();


                    new askCargaList().execute();
                }

            }
        });
        dialog.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        dialogLote3 = dialog.create();


        dialogLote3.show();


    }


}
