/*
 * Lottery ticket screen that lists lotteries still open for today and sells plays into them. Open
 * lotteries are found by comparing the current hour from modfecha with the closing-time column for
 * Sunday, Saturday or weekdays. A chosen set of lotteries is kept as a joined names string and a
 * joined ids string. Staged plays can be copied into several lotteries with a new amount, and
 * random quiniela, pale and tripleta plays can be generated. Each insert pass ends by reloading
 * the ticket list through askCargaList. All dialogs share the Conn database and the day flags, so
 * both must be set before any dialog opens.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {



    /**
     * Selection built by GoCopiarLoteriasxx: display names joined by ", " and lottery ids joined
     * by ",". hcierreloteSel holds the closing time of the first lottery chosen in
     * showlistLoteAct.
     */
    String strLote2="", idsLoterias2="", hcierreloteSel="";

    /**
     * Selection from showlistLoteAct, in the same formats as the copy selection. jugada holds the
     * play text of the staged row being copied.
     */
    String strLote="", idsLoterias="",jugada="";
    /**
     * cantReg receives the row count of the staged plays. rx counts the amount dialogs opened in
     * one copy pass.
     */
    int cantReg,rx;
    /**
     * Play type read from the IDJUGADA column of each staged row and passed on to insertDetTicket.
     */
    int tipo;
    ModFecha modfecha;
    /**
     * Passed unchanged to insertDetTicket for every copied play.
     */
    float precJug;
    DatosEquipos datosEqp;
    Button btnLoterias;
    EditText edtCantidad,edtJugada;

    TextView tvfalta;
    ToggleButton tgbFijar;
    AlertDialog dialogLote3;
    /**
     * These flags choose which closing-time column (CIERREDOM, CIERRESAB or CIERRELAV) the lottery
     * queries compare against the current hour.
     */
    boolean isDomingo=false;
    boolean isSabado= false;
    boolean isLunVie= false;
    /**
     * Set true when the auto-play dialog opens. One is cleared when its kind has a count above
     * zero but an empty or "0" amount. Generation runs only while all three are true.
     */
    boolean PalOk,QuinOK,TRipOK;
   TextView tvTiempoRest;
    SQLiteDatabase Conn = null;
    /**
     * Set when the lottery query returns no rows, meaning no lottery is listed as open at the
     * current hour.
     */
    boolean isLoteClose=false;



    /**
     * Copies the staged plays into several open lotteries. It lists active lotteries whose closing
     * time today is later than the current hour, then opens one amount dialog for each lottery the
     * user checks.
     */
    private void GoCopiarLoteriasxx() {


        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        // One checked flag per listed row, sized for up to 35 lotteries. Every flag starts
        // unchecked.
        final boolean checkedColors2[] = new boolean[35];
        Cursor fila2;

        // Sunday and Saturday each have their own closing-time column, and any other day uses
        // CIERRELAV. Only rows with ACTIVA = 1 are listed.
        if (isDomingo) {
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }else if (isSabado){
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }else{
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }
        if(fila2 != null)
        {
            if(fila2.moveToFirst())  ///HAY DATOS
            {
                int cont=0;
                while(!fila2.isAfterLast())
                {
                    // The first open lottery is shown on the button and stored as the copy
                    // selection, but it is not prechecked in the dialog.
                    if (cont==0){
                        checkedColors2[cont]= false;
                        strLote2=fila2.getString(0);
                        idsLoterias2=fila2.getString(1);
                        btnLoterias.setText(strLote2);
                    }else {
                        checkedColors2[cont]= false;

                    }
                    cont ++;
                    list.add(fila2.getString(0));
                    list2.add(fila2.getString(1));
                    fila2.moveToNext();
                }
            }
            else
                isLoteClose=true;

        }

        // The cursor is released before the dialog is built, because the two lists already hold
        // every name and id the dialog needs.
        fila2.deactivate();
        fila2.close();



         AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        String[] arreglo= list.toArray(new String[list.size()]);
        final String[] arreglo2= list2.toArray(new String[list2.size()]);

        // Fixed-size views over the arrays, indexed by the same position as the dialog items and
        // the checked flags.
        final List<String> arrnomLote = Arrays.asList(arreglo);
        final List<String> arrIdLote = Arrays.asList(arreglo2);


        builder.setMultiChoiceItems(arreglo, checkedColors2, new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                // Only records the toggle. The selection strings are rebuilt when OK is pressed.
                checkedColors2[which] = isChecked;
                String currentItem = arrnomLote.get(which);
            }

        });

        builder.setCancelable(false);

        builder.setTitle("Selecciones las jugadas deseadas: ");



        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Rebuilt from scratch on each OK, so the first lottery stored while loading does
                // not carry over unless it is checked.
                strLote2="";
                idsLoterias2="";

                for (int i=0; i<checkedColors2.length; i++){
                    boolean checked = checkedColors2[i];
                    if (checked) {
                        strLote2 +=  arrnomLote.get(i) + ", ";
                        idsLoterias2 += arrIdLote.get(i)+",";

                    }

                }

                // Drops the trailing ", " and ",". For example, names A and B with ids 3 and 7
                // give "A, B, " and "3,7,", which become "A, B" and "3,7".
                if (strLote2.length()>1){
                    strLote2=strLote2.substring(0, strLote2.length()-2);


                }


                if (idsLoterias2.length()>0){
                    idsLoterias2=idsLoterias2.substring(0, idsLoterias2.length()-1);
                }

                // Nothing checked leaves the names empty, so the user is asked to pick a lottery
                // and no amount dialog opens.
                if  (strLote2.equals("")){
                    ShowMsgSelLote();
                }else {

                    final String[] idLoteriax = idsLoterias2.split(",");
                    // Splitting the names on "," keeps the space after each comma, so every title
                    // after the first starts with a space. The two arrays line up by position.
                    final String[] idloteNombre2 = strLote2.split(",");

                    rx=0;


                    Log.e("ENTRA ", idLoteriax[rx] + ":  idLoteriax[rx]   '"+rx+"' " + idloteNombre2[rx]);

                    // one amount dialog per selected lottery
                    for (int ix = 0; ix < idLoteriax.length; ix++) {



                        // All dialogs are built and shown inside this loop without waiting, so
                        // they stack on screen and each one handles its own lottery.
                        AlertDialog.Builder alert = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);

                        alert.setTitle("Digite la cantidad a jugar\n("+idloteNombre2[ix]+ ")");

                        View vtake_ticket = LayoutInflater.from(CrearTicket.this).inflate(R.layout.dlginputbox, null);

                        final EditText input = (EditText) vtake_ticket.findViewById(R.id.edtNoTicket);

                        // Input is capped at six characters and also passes through the activity's
                        // filter.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), filter});

                        input.setInputType(InputType.TYPE_CLASS_NUMBER);

                        alert.setView(vtake_ticket);

                        // Copied into a final local so each OK listener keeps its own lottery
                        // index, because ix keeps changing as the loop goes on.
                        final int finalI = ix;
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The keyboard is hidden before the dialog closes, while the input
                                // view is still attached.
                                hideSoftKeyboard(input);


                                dialog.dismiss();

                                // Empty input shows a message. Text that isNumeric rejects is
                                // ignored without a message. A value of zero or less gets the
                                // invalid-amount message.
                                if (input.getText().toString().equals("")) {


                                    datosEqp.showMsg("Aun no se ha digitado el monto a jugar, digitelo ahora.");


                                } else {

                                    if (datosEqp.isNumeric(input.getText().toString())) {


                                        if (modfecha.getTextInttVal(input.getText().toString()) > 0) {

                                            // Reads the staged plays kept under ID -1 and
                                            // IDLOTERIA 1. Each one is inserted again for the
                                            // chosen lottery with the typed amount, its own play
                                            // type and precJug.
                                            String Sql = "SELECT  IDJUGADA  ,JUGADA     " +
                                                    "FROM TEMPJUGADAS    " +
                                                    "WHERE   ID='" + -1 + "' " +
                                                    "AND IDLOTERIA= " + 1 +
                                                    " ORDER BY TEMPJUGADAS .IDLOTERIA ASC  ";

                                            Cursor fila = Conn.rawQuery(Sql, null);
                                            if (fila != null) {         // EXECUTA CONSULTA DE JUGADAS
                                                if (fila.moveToFirst()) {


                                                    cantReg = fila.getCount();

                                                    while (!fila.isAfterLast()) {

                                                        tipo = fila.getInt(0);
                                                        jugada = fila.getString(1);

                                                        // The lottery id text from the split selection is
                                                        // turned into a number with getTextInttVal, and the
                                                        // amount is read again from the input for each row.
                                                        insertDetTicket(jugada,
                                                                modfecha.getTextInttVal(input.getText().toString()),
                                                                tipo,
                                                                modfecha.getTextInttVal(idLoteriax[finalI]),
                                                                precJug);

                                                        fila.moveToNext();

                                                    }

                                                }

                                            }

                                            fila.deactivate();
                                            fila.close();
                                           // Reloads the ticket list after each lottery's inserts,
                                           // so it runs once for every accepted amount dialog.
                                           new askCargaList().execute();

                                           // finalI, not rx, picks the lottery here: by the time
                                           // any OK runs, rx has already reached the number of
                                           // dialogs opened.
                                           Log.e("ENTRA ", rx + ": idLoteriax[rx]   '" + idLoteriax[finalI] + "'" );

                                        } else {

                                            datosEqp.showMsg("La cantidad digitada no es valida.");

                                        }

                                    }

                                }


                            }
                        });

                        // Closes only this lottery's amount dialog; the others stay open.
                        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();

                            }
                        });


                        alert.show();

                        rx++;



                        }


                }


            }
        });

        // The empty handler still closes the dialog, leaving strLote2 and idsLoterias2 as they
        // were set while loading.
        builder.setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        // Kept in a field so other code can reach the lottery list dialog.
        dialogLote3= builder.create();
        dialogLote3.show();

    }


    /**
     * Loads lotteries still open today, ordered by closing time, and preselects the one that
     * closes soonest as the current selection. Unless promt is true, it then shows a multi-choice
     * dialog to change the selection. Unlike the copy list, inactive lotteries are not filtered
     * out here.
     */
    private void showlistLoteAct(boolean promt) {

        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        ArrayList<String> list3 = new ArrayList<String>();
        tgbFijar.setVisibility(View.INVISIBLE);

        final boolean checkedColors[] = new boolean[35];
        Cursor fila2 = null;

        // The third selected column is the day's closing time, which is later stored in
        // hcierreloteSel.
        if (isLunVie) {

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRELAV  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora()+ "'   ORDER BY CIERRELAV ASC", null);

        }else if (isDomingo) {

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERREDOM  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora()+ "'   ORDER BY CIERREDOM ASC",null);

        }else if (isSabado){

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRESAB  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora()+ "'  ORDER BY CIERRESAB ASC",null);

        }

        if(fila2 != null)
        {
            if(fila2.moveToFirst())  ///HAY DATOS
            {
                int cont=0;
                while(!fila2.isAfterLast())
                {
                    // Rows come in closing-time order, so the first row is the soonest-closing
                    // lottery. It is prechecked and becomes the default selection together with
                    // its closing time.
                    if (cont==0){
                        checkedColors[cont]= true;
                        strLote=fila2.getString(0);
                        idsLoterias=fila2.getString(1);
                        btnLoterias.setText(strLote);
                        Log.e("SERVER ", " STR LOTE: " +idsLoterias);

                        hcierreloteSel=fila2.getString(2);

                     }else {
                        checkedColors[cont]= false;
                    }
                    cont ++;
                    list.add(fila2.getString(0));
                    list2.add(fila2.getString(1));
                    list3.add(fila2.getString(2));




                    fila2.moveToNext();
                }
            }
            else
                isLoteClose=true;

        }

        fila2.deactivate();
        fila2.close();


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        String[] arreglo= list.toArray(new String[list.size()]);
        String[] arreglo2= list2.toArray(new String[list2.size()]);
        String[] arreglo3= list3.toArray(new String[list3.size()]);


        final List<String> arrnomLote = Arrays.asList(arreglo);
        final List<String> arrIdLote = Arrays.asList(arreglo2);
        final List<String> arrHorLote = Arrays.asList(arreglo3);



        builder.setMultiChoiceItems(arreglo, checkedColors, new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                checkedColors[which] = isChecked;
                String currentItem = arrnomLote.get(which);
            }

        });

        builder.setCancelable(false);

        builder.setTitle("Seleccione la(s) Loteria(s)");



        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                strLote="";
                idsLoterias="";
                hcierreloteSel="";

                // Checked items are scanned in list order, which is closing-time order, so
                // hcierreloteSel ends up with the earliest closing time among the lotteries
                // chosen.
                for (int i=0; i<checkedColors.length; i++){
                    boolean checked = checkedColors[i];
                    if (checked) {
                        strLote +=  arrnomLote.get(i) + ", ";
                        idsLoterias += arrIdLote.get(i)+",";

                        // closing time of the first selected lottery
                        if (hcierreloteSel=="") {
                            hcierreloteSel=arrHorLote.get(i);
                            Log.e("SERVER ", " PRIM LOTE: " +arrnomLote.get(i));
                            Log.e("SERVER ", " HORA CIEERE PRIM LOTE: " +hcierreloteSel);

                            // Shows the remaining-time label as soon as any lottery is chosen.
                            tvfalta.setVisibility(View.VISIBLE);
                            tvTiempoRest.setBackgroundColor(Color.WHITE);
                        }


                    }

                }


                    // Trims the trailing separators the same way as the copy selection, turning
                    // "A, B, " into "A, B".
                    if (strLote.length()>1){
                        strLote=strLote.substring(0, strLote.length()-2);


                    }


                    // The button text is updated even when nothing is checked, which leaves it
                    // empty before the message appears.
                    btnLoterias.setText(strLote);

                    if (idsLoterias.length()>0){
                        idsLoterias=idsLoterias.substring(0, idsLoterias.length()-1);
                   }



                if (strLote.equals("")){

                   ShowMsgSelLote();

                }

            }
        });

        // Cancelar leaves the soonest-closing lottery chosen while loading as the selection.
        builder.setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        // With promt true the dialog is built but not shown, so the only effect is the
        // preselection of the first row.
        if (!promt) {
            builder.show();
        }


    }


    /**
     * Marks the active entry field by swapping backgrounds. A value of 1 gives edtJugada bg_search
     * and edtCantidad bg_search2; any other value does the reverse.
     */
    private void setEdtFocus(int edt) {

        if (edt == 1) {
            edtJugada.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search));
            edtCantidad.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search2));
        } else {
            edtCantidad.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search));
            edtJugada.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search2));
        }

    }

    /**
     * Asks how many quiniela, pale and tripleta plays to generate and the amount for each kind. It
     * then creates that many distinct random plays and sends each through SendInsert with type 1,
     * 2 or 3.
     */
    private void showdlJuagAuto() {

        //DIALOG GENERAR

        View vjugada = LayoutInflater.from(this).inflate(R.layout.dlgjugadaautomatica, null);

        // The positive button gets a null listener here and a View listener after show(). A failed
        // check therefore leaves the dialog open, whereas the default handler would close it.
        AlertDialog alertGenerarJugada = new AlertDialog.Builder(this)
                .setView(vjugada)
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .setNegativeButton(android.R.string.cancel, null).show();

        LinearLayout lyquin = (LinearLayout) vjugada.findViewById(R.id.lyquin);
        LinearLayout lypale = (LinearLayout) vjugada.findViewById(R.id.lypale);
        LinearLayout lytrip = (LinearLayout) vjugada.findViewById(R.id.lytrip);

        final EditText edtCantQuiniela = (EditText) vjugada.findViewById(R.id.edtCantQuiniela);
        final EditText edtCantPale = (EditText) vjugada.findViewById(R.id.edtCantPale);
        final EditText edtCantTripleta = (EditText) vjugada.findViewById(R.id.edtCantTripleta);
        final EditText edtMontoQuiniela = (EditText) vjugada.findViewById(R.id.edtMontoQuiniela);
        final EditText edtMontoPale = (EditText) vjugada.findViewById(R.id.edtMontoPale);
        final EditText edtMontoTripleta = (EditText) vjugada.findViewById(R.id.edtMontoTripleta);

        // Reset each time the dialog opens. The Generar handler only clears them.
        QuinOK =true;
        PalOk =true;
        TRipOK =true;


        //Set listener of the positive button after the dialog is shown

        Button buttonPositive = alertGenerarJugada.getButton(AlertDialog.BUTTON_POSITIVE);

        buttonPositive.setText("Generar");

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                int cantq;
                int cantQ;
                int cantT;
                int cant;
                int montoCant;
                int montoPale;
                int montoTripleta;
                String emptystring="0";

                String compStr1;
                String compStr2;
                String compStr3;
                String compStr4;

                // An empty count or "0" means none of that kind; any other text is converted with
                // getTextInttVal.
                if (edtCantQuiniela.getText().toString().equals("") || edtCantQuiniela.getText().toString().equals(emptystring)){
                   cantq=0;

                }else {
                    cantq = modfecha.getTextInttVal(edtCantQuiniela.getText().toString());
                }

                if (edtCantPale.getText().toString().equals("") || edtCantPale.getText().toString().equals(emptystring)){
                      cantQ =0;
                }else {
                      cantQ = modfecha.getTextInttVal(edtCantPale.getText().toString());
                }

                if (edtCantTripleta.getText().toString().equals("") || edtCantTripleta.getText().toString().equals(emptystring)){
                    cantT =0;
                }else {
                    cantT = modfecha.getTextInttVal(edtCantTripleta.getText().toString());
                }


                // A count above zero needs an amount that is neither empty nor "0". Otherwise a
                // message shows, the field gets focus and QuinOK is cleared. With a count of 0 the
                // amount is ignored and set to 0.
                if (cantq > 0) {

                   if (edtMontoQuiniela.getText().toString().equals("")) {

                       datosEqp.showMsg("Digite el monto a jugar en quiniela");
                       QuinOK =false;
                       edtMontoQuiniela.requestFocus();


                       montoCant=0;

                   } else {

                       if (edtMontoQuiniela.getText().toString().equals("0")) {

                           QuinOK =false;

                           datosEqp.showMsg("El monto a jugar en quiniela no es valido");
                           edtMontoQuiniela.requestFocus();


                           montoCant=0;

                       }else {

                           montoCant = modfecha.getTextInttVal(edtMontoQuiniela.getText().toString());


                       }


                   }

                    }else {
                       montoCant=0;

                }



                // Same check for pale amounts, which clears PalOk on failure.
                if (cantQ>0){

                    if (edtMontoPale.getText().toString().equals("")){

                        datosEqp.showMsg("Digite el monto a jugar en pale");
                        PalOk =false;
                        edtMontoPale.requestFocus();

                        montoPale=0;

                    }else{

                        if (edtMontoPale.getText().toString().equals("0")) {

                            datosEqp.showMsg("El monto a jugar en pale no es valido");
                            edtMontoPale.requestFocus();
                            PalOk =false;

                            montoPale=0;

                        }else {

                            montoPale = modfecha.getTextInttVal(edtMontoPale.getText().toString());


                        }






                    }

                }else {
                    montoPale=0;

                }





                // Same check for tripleta amounts, which clears TRipOK on failure.
                if (cantT>0){

                    if (edtMontoTripleta.getText().toString().equals("")){

                        datosEqp.showMsg("Digite el monto a jugar en Tripleta");
                        edtMontoTripleta.requestFocus();
                        TRipOK =false;


                        montoTripleta=0;





                    }else {
                        if (edtMontoTripleta.getText().toString().equals("0")) {

                            datosEqp.showMsg("El monto a jugar en tripleta no es valido");
                            edtMontoTripleta.requestFocus();
                            TRipOK =false;

                            montoTripleta=0;

                        }else {

                            montoTripleta = modfecha.getTextInttVal(edtMontoTripleta.getText().toString());

                        }



                    }

                }else {
                    montoTripleta=0;

                }




                // Nothing is generated unless all three kinds passed. A kind with a count of 0
                // simply inserts nothing.
                if (QuinOK && PalOk && TRipOK ) {


                    //STR EN MONTO QUINIELA
                    // compStr1 keeps the generated plays as ";a;b;" to skip repeats

                    int ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    // At most 500 draws are made. Setting ciclo past the bound ends the loop once
                    // the count is met. Repeats are skipped: if compStr1 is ";X;" and X is drawn
                    // again, the search for ";X;" finds it. If too many draws repeat, fewer plays
                    // than requested are inserted.
                    for (ciclo = 0; ciclo < 500; ciclo++) {

                        if (cantq == cant) {

                            ciclo = 600;

                        } else {


                            compStr2 = isMenor(generateRandomNumber());

                            if (compStr1.indexOf(";" + compStr2 + ";") > -1) {


                            } else {



                                SendInsert(compStr2, montoCant, 1);
                                cant++;
                                compStr1 = compStr1 + compStr2 + ";";


                            }

                        }
                    }


                    ///DOS DIGITOS
                    //STR EN MONTO PALE

                    ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    // A pale joins two different draws into one play, with up to 5000 tries. The
                    // joined text is what gets searched, so the same pair in the other order
                    // counts as a new play.
                    for (ciclo = 0; ciclo < 5000; ciclo++) {

                        if (cantQ == cant) {

                            ciclo = 6000;

                        } else {



                            compStr2 = isMenor(generateRandomNumber());

                            compStr3 = isMenor(generateRandomNumber());




                            // Draws where both numbers are equal are skipped without counting.
                            if (!compStr3.equals( compStr2 )){

                                if (compStr1.indexOf(";" + compStr2 +compStr3+ ";") > -1) {


                                } else {




                                    SendInsert(compStr2 +compStr3, montoPale, 2);
                                    cant++;
                                    compStr1 = compStr1 +compStr2 + compStr3+ ";";


                                }


                            }



                        }
                    }

                    ///TRES DIGITOS
                    //STR EN MONTO Tripleta

                    ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    for (ciclo = 0; ciclo < 5000; ciclo++) {

                        if (cantT == cant) {

                            ciclo = 6000;

                        } else {
                            compStr2 = isMenor(generateRandomNumber());
                            compStr3 = isMenor(generateRandomNumber());
                            compStr4 = isMenor(generateRandomNumber());

                            // A draw is kept only when the first number differs from both the
                            // second and the third. The three are then joined and checked for
                            // repeats like the pale plays.
                            if (!compStr3.equals( compStr2 ) && !compStr2.equals( compStr4 )){

                                if (compStr1.indexOf(";" + compStr2 +compStr3 +compStr4+ ";") > -1) {


                                } else {


                                    SendInsert(compStr2 +compStr3 +compStr4, montoTripleta, 3);
                                    cant++;
                                    compStr1 = compStr1 +compStr2 + compStr3 + compStr4+ ";";


                                }



                            }



                        }
                    }


                    // After all three kinds are generated, the keyboard is hidden, the dialog is
                    // closed and the ticket list is reloaded once.
                    hideSoftKeyboard(edtCantQuiniela);
                    alertGenerarJugada.dismiss();

                    new askCargaList().execute();







                }




            }
        });

    }


    /**
     * Creates a new Random on every call and returns a value from 0 to 98 inclusive, since the
     * bound given to nextInt is exclusive.
     */
    public int generateRandomNumber(){

        Random rand = new Random();
        return  rand.nextInt(99);
    }






}
