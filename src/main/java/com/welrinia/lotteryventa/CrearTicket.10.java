/*
 * Lets the user build a lottery ticket: choose lotteries still open at the current hour, turn
 * typed numbers into plays, copy stored plays to other lotteries, and share the finished ticket as
 * an image. A lottery query feeds a multi-choice dialog whose confirmed choice fills strLote2 and
 * idsLoterias2. The plays are then written through insertDetTicket, each call preceded by
 * chkPrecJug so that precJug holds the price read next. After each write batch, askCargaList runs
 * to reload the list. Padding helpers lay out fixed-width receipt text, and a listener edits or
 * deletes rows of TEMPJUGADAS in a review dialog.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {

    DatosEquipos datosEqp;
    SharedPreferences settings;

    ModFecha modfecha;
    Button btnLoterias;
    Button btnImprimir;
    EditText edtJugada;
    EditText edtCantidad;

    /**
     * Names (joined by ", ") and ids (joined by ",") of the lotteries picked in the dialog. They
     * are preset to the first open lottery and rebuilt on OK.
     */
    String strLote2="";
    String idsLoterias2 ="";

    /**
     * Scratch values for the row being copied: the play text and its IDJUGADA. Both are
     * overwritten on every cursor row.
     */
    String jugada="";
    int tipo;
    int idTicket;

    /**
     * Comma-separated lottery ids that SendInsert writes each combination to, one detail row per
     * id.
     */
    String idsLoterias="";
    /**
     * These flags select which closing-time column (CIERREDOM, CIERRESAB or CIERRELAV) limits the
     * lotteries that are offered.
     */
    boolean isDomingo = false;
    boolean isSabado= false;


    SQLiteDatabase Conn = null;

    /**
     * Asks for the lotteries that should receive the plays stored in TEMPJUGANT under
     * idLoteJugada, then copies each row to every chosen lottery. A lottery is listed only while
     * its closing time for the current day type is later than modfecha.getHora(), compared as
     * text. If no lottery is open, isLoteClose is set and the dialog opens empty.
     */
    private void showPregSelLoteMonto(final String jugadaSel, final int montoSel, final int idLoteJugada) {
        ArrayList<String> nomLotes= new ArrayList<String>();
        ArrayList<String> idLotes= new ArrayList<String>();
        Cursor c = null;
        final boolean[] checkedColors = new boolean[35];
            //HASTA 35 LOTERIAS
        if (isDomingo) {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora() + "' ", null);
        } else if (isSabado) {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora() + "' ", null);
        } else {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora() + "' ", null);
        }

        if (c != null) {
            //Moverse al primer registro:
            if (c.moveToFirst()) {
                int recorrer=0;
                while (!c.isAfterLast()) {
                    // Only the first row presets the selection and the button text, so the button
                    // shows a lottery even if the user closes the dialog with Cancelar.
                    if (recorrer==0) {
                        checkedColors[recorrer] = false;
                        strLote2 = c.getString(0);
                        idsLoterias2 = c.getString(1);
                        btnLoterias.setText(strLote2);
                    } else {
                        checkedColors[recorrer] = false;
                    }
                    recorrer++;
                    nomLotes.add( c.getString(0));
                    idLotes.add( c.getString(1));
                    c.moveToNext();//Moverse
                }
            }else{
                isLoteClose=true;
            }
        }
        c.deactivate();
        c.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        String[] nomLote = nomLotes.toArray(new String[nomLotes.size()]);
        String[] idLote  =idLotes.toArray(new String[idLotes.size()]);
        final List<String> arrnomLote = Arrays.asList(nomLote);
        final List<String> arrIdLote  =Arrays.asList(idLote);
        builder.setMultiChoiceItems(nomLote, checkedColors, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //'which' es el indice de la loteria marcada o desmarcada
                checkedColors[which] = isChecked;
                String nomLote = arrnomLote.get(which);
            }
        });
        builder.setCancelable(false);
        builder.setTitle("Las jugadas del la (" + jugadaSel + ") jugar en: ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                strLote2 = "";
                idsLoterias2 = "";
                // checkedColors is indexed in step with arrnomLote and arrIdLote. Only positions
                // the dialog toggled can be true, so the gets stay within the listed lotteries.
                for (int i = 0; i < checkedColors.length; i++) {
                    if (checkedColors[i]) {
                        strLote2 += arrnomLote.get(i) + ", ";
                        idsLoterias2 += arrIdLote.get(i) + ",";
                    }
                }
                // Trims the trailing separators. For example, picking A and B gives "A, B, " and
                // then "A, B", while the ids "3,7," become "3,7". Splitting the names on ","
                // leaves a leading space on every name after the first.
                if (strLote2.length() > 1) {
                    strLote2 = strLote2.substring(0, strLote2.length() - 2);
                }
                if (idsLoterias2.length() > 0) {
                    idsLoterias2 = idsLoterias2.substring(0, idsLoterias2.length() - 1);
                }
                if (strLote2.equals("")) {
                    ShowMsgSelLote();
                } else {
                    final String[] idLoteriax = idsLoterias2.split(",");
                    final String[] arrLotex = strLote2.split(",");
                    rx = 0;
                    Log.e("ENTRA ", idLoteriax[rx] + ": idLoteriax[rx]   '" + rx + "' " + arrLotex[rx]);
                    // With precancoptick set to 1, one quantity is asked per lottery and applied
                    // to every copied play. Otherwise, each play keeps the CANTIDAD stored with
                    // it.
                    if (settings.getInt("precancoptick", 0) == 1) {
                        //JUGADA CON MULTIPLES LT Y UNA SOLA CANT:
                        for (int mj=0;mj<idLoteriax.length;mj++) {
                            // All dialogs are built and shown inside the loop, so they stack at
                            // once. Each one keeps its own lottery through finalMj, whatever order
                            // they are answered in.
                            AlertDialog.Builder alert2 = new AlertDialog.Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                            alert2.setTitle("Digite la cantidad a jugar\n(" + arrLotex[mj] + ")");
                            LayoutInflater li = LayoutInflater.from(CrearTicket.this);
                            final View dlgnNoTicket = li.inflate(R.layout.dlginputbox, null);
                            final EditText input = (EditText) dlgnNoTicket.findViewById(R.id.edtNoTicket);
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), filter});
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            alert2.setView(dlgnNoTicket);
                            final int finalMj = mj;
                            alert2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    hideSoftKeyboard(input);
                                    dialog.dismiss();
                                    // An empty entry gives a message. A non-numeric entry closes
                                    // the dialog with no message and no insert.
                                    if (!input.getText().toString().equals("")) {
                                        if (datosEqp.isNumeric(input.getText().toString())) {
                                            int cant = modfecha.getTextInttVal(input.getText().toString());
                                            if (cant > 0) {
                                                // Every play of idLoteJugada is copied to the
                                                // lottery of this dialog, with the typed amount
                                                // re-parsed from the field for each row.
                                                Cursor c = Conn.rawQuery("SELECT  IDJUGADA  ,JUGADA     FROM TEMPJUGANT    WHERE      IDLOTERIA=" + idLoteJugada + " ORDER BY  IDLOTERIA ASC  ", null);
                                                if (c != null) {
                                                    if (c.moveToFirst()) {
                                                        cantReg = c.getCount();
                                                        while (!c.isAfterLast()) {
                                                            tipo = c.getInt(0);
                                                            jugada = c.getString(1);
                                                            chkPrecJug(tipo);
                                                            insertDetTicket(jugada, modfecha.getTextInttVal(input.getText().toString()), tipo, modfecha.getTextInttVal(idLoteriax[finalMj]), precJug);
                                                            c.moveToNext();//Moverse
                                                        }
                                                    }
                                                }
                                                c.deactivate();
                                                c.close();
                                                new askCargaList().execute();
                                                Log.e("ENTRA ", rx + ": idLoteriax[rx]   '" + idLoteriax[finalMj] + "'");
                                            } else {
                                                datosEqp.showMsg("La cantidad digitada no es valida.");
                                            }
                                        }
                                    } else {
                                        datosEqp.showMsg("Aun no se ha digitado el monto a jugar, digitelo ahora.");
                                    }
                                }
                            });
                            alert2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            alert2.show();
                            // rx counts shown dialogs, not confirmed ones. By the time any OK is
                            // pressed, it already equals the number of lotteries.
                            rx++;
                        }
                    } else {
                        //JUGADA CON MULTIPLES CANTIDADES.
                        Cursor c2= null;
                        Log.e("ENTRA "," NO CANT REQ");
                        for (int mj=0;mj<idLoteriax.length;mj++) {
                            Log.e("ENTRA "," LT SEL: "+idLoteriax[mj]);
                            // The same TEMPJUGANT rows are read once per chosen lottery. With
                            // three plays and two lotteries, six detail rows are inserted.
                            c2 = Conn.rawQuery("SELECT  IDJUGADA  ,JUGADA,CANTIDAD      FROM TEMPJUGANT    WHERE      IDLOTERIA=" + idLoteJugada + " ORDER BY  IDLOTERIA ASC  ", null);
                            if (c2 != null) {
                                    if (c2.moveToFirst()) {
                                        cantReg = c2.getCount();
                                        while (!c2.isAfterLast()) {
                                            tipo = c2.getInt(0);
                                            jugada = c2.getString(1);
                                            chkPrecJug(tipo);
                                            insertDetTicket(jugada, c2.getInt(2), tipo, modfecha.getTextInttVal(idLoteriax[mj]), precJug);
                                            c2.moveToNext();//Moverse
                                        }
                                    }
                                }
                            c2.deactivate();
                            c2.close();
                            new askCargaList().execute();
                            rx++;
                        }
                    }
                }

            }
        });
        // Closing with Cancelar writes nothing and leaves strLote2 and idsLoterias2 as preset from
        // the first open lottery.
        builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        dialogLote2 = builder.create();
        dialogLote2.show();
    }
    /**
     * Checks the raw entry before combining. It needs more than four characters (for example "01
     * 25" passes and "0125" fails), and the digits with all spaces removed must have an even count
     * (for example "01 2 33" gives 5 and fails). Only the parity is checked, so "012 345" passes.
     */
    public boolean isReadyComb(String str,boolean make2,boolean make3,boolean make4){
        boolean isPar=true;
        if (str.length()>4) {//por ejemplo 22 33
                    if (str.replace(" ","").length() % 2 != 0) {
                        isPar=false;
                        datosEqp.showMsg("TAM: |"+str.replace(" ","")+"|");
                        showMsgCall("Al parecer hay un error en la digitacion de los numeros, por favor corrijalos e intente de nuevo Ej: 01 no 1 debe ser ##", make2, make3, make4);

                    }
        }else{
            showMsgCall("Debe digitar al menos dos parejas de numeros Ej: 01 25", make2,make3,make4);
            isPar=false;
        }
        return isPar;
    }
    /**
     * Builds every play from space-separated numbers. Each number alone gives a type 1 play, each
     * ordered pair gives type 2, and each triple gives type 3. For "01 25 33" that is 01, 25, 33,
     * then 0125, 0133, 2533, then 012533. These 7 plays are multiplied by the number of ids in
     * idsLoterias.
     */
    private  void combinar(String str,boolean make2,boolean make3,boolean make4,int cant2,int cant3,int cant4){
        if (isReadyComb(str,make2,make3,make4)) {
            arlQuin.clear();
            arlPale.clear();
            arlTrip.clear();
            Log.e("SERVER ", " **** str= " + str);
            // Drops one trailing space before trimming, so the split on single spaces yields no
            // empty last token.
            if (str.endsWith(" ")) {
                str = str.substring(0, str.length() - 1);
            }
            String s = str.trim();//elimina espacios en blanco al inicio y final.
            String[] numsArr = s.split(" ");
            for (int i = 0; i < numsArr.length; i++) {
                        if (make2) {
                            SendInsert(numsArr[i], cant2, 1);
                        }

                // Starting j at i + 1, and k at j + 1, makes each pair and triple appear once, in
                // input order.
                for (int j = i + 1; j < numsArr.length; j++) {
                    if (make3) {
                        if (i < numsArr.length - 1) {
                            System.out.println(j + " ======" + numsArr[i] + "-" + numsArr[j]);
                            SendInsert(numsArr[i] + numsArr[j], cant3, 2);
                        }
                    }
                    for (int k = j + 1; k < numsArr.length; k++) {
                        if (make4) {
                            if (j < numsArr.length - 1) {
                                SendInsert(numsArr[i] + numsArr[j] + numsArr[k], cant4, 3);
                            }
                        }
                    }
                }
            }

            new askCargaList().execute();
        }
        // The keyboard is hidden whether or not the entry passed validation.
        hideSoftKeyboard(edtJugada);
        hideSoftKeyboard(edtCantidad);
    }
    /**
     * chkPrecJug runs once before the loop, so every lottery id in idsLoterias gets the same
     * precJug for this play type.
     */
    private void SendInsert(String jugada, int cant, int tipo){
                    chkPrecJug(tipo);
                    String[] idLot = idsLoterias.split(",");
                    for (int ivd = 0; ivd < idLot.length; ivd++) {
                        insertDetTicket(jugada, cant, tipo, modfecha.getTextInttVal(idLot[ivd]), precJug);
                    }
    }
    /**
     * Shows the ticket text as HTML in a monospace face, which keeps the padded columns aligned.
     * Imprimir reuses whatever btnImprimir's click handler does.
     */
    void showTicket(String msg){
        AlertDialog.Builder alert2 = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);

        LayoutInflater li = LayoutInflater.from(this);
        final View dlgVewTicket = li.inflate(R.layout.dlgshowticket, null);

        final TextView tvmsg = (TextView) dlgVewTicket.findViewById(R.id.tvMensaje);
        tvmsg.setTypeface(Typeface.MONOSPACE);
        tvmsg.setTextSize(14);

        tvmsg.setText(Html.fromHtml("<center>"+msg+"</center>"));
        alert2.setView(dlgVewTicket);

        alert2.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert2.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                btnImprimir.performClick();
            }
        });
        alert2.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Price of the current play type, read right after each chkPrecJug call. It is shared by all
     * insert paths.
     */
    float precJug;
    int cantReg=0;
    /**
     * Lists that combinar empties before each new combination run.
     */
    ArrayList<String> arlQuin= new ArrayList<String>();
    ArrayList<String> arlPale= new ArrayList<String>();
    ArrayList<String> arlTrip= new ArrayList<String>();
    boolean isLoteClose=false;

    // Convierte el nombre del tipo de jugada en su id
    int getidTpJ(String tipoJug){
        if (tipoJug.equals("Quiniela")) {
            return 1;
        }
        if (tipoJug.equals("Pale")) {
            return 2;
        }
        if (tipoJug.equals("Tripleta")) {
            return 3;
        }
        if (tipoJug.equals("SupPale")) {
            return 4;
        }
        if (tipoJug.equals("Pega 3 L") || tipoJug.equals("Pega 3 C")) {
            return 5;
        }
        if (tipoJug.equals("Pega 4 L") || tipoJug.equals("Pega 4 C")) {
            return 6;
        }
        // Any name not listed, including a different case or spacing, maps to -1. Both variants of
        // Pega 3 and of Pega 4 share one id.
        return -1;
    }
    private void GuardaTicket(){
    }
    private void setNoti(String msg,boolean isSuc){
    }
    private void setbtnImp(boolean habilita){
    }
    /**
     * Saves the bitmap as Ticket-<idTicket>.png in the public Downloads folder and offers it to
     * the com.whatsapp package. The message text holds the bank name (default "Banca Demo"), the
     * ticket number and the formatted amount. Deleting an old file first keeps a stale image of
     * the same id from being shared.
     */
    public void onClickApp(Bitmap bitmapx, float monto) {
        final String fileName="Ticket-"+String.valueOf(idTicket)+".png";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);


        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            // For PNG the quality argument is ignored, because the format is lossless.
            bitmapx.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();
            Log.d("tag", "Saved FOTO");
            Intent i= new Intent();
            i.setPackage("com.whatsapp");
            i.setAction(Intent.ACTION_SEND);
            // The file is exposed through a content URI from the FileProvider with this authority.
            // The read-permission flag lets the receiving app open that URI.
            Uri pdfURI = FileProvider.getUriForFile(this, "com.welrinia.lotteryventa.provider", file);
            i.putExtra(Intent.EXTRA_TEXT,settings.getString("nomb", "Banca Demo")+ "\n" + "Ticket-" + String.valueOf(idTicket)+"\n" + "Monto: " + modfecha.getNumDec(monto));
            i.putExtra(Intent.EXTRA_STREAM, pdfURI);

            i.setType("image/png");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Share Opportunity"));
        }catch (FileNotFoundException e){
            Log.d("IMA SEG"," ERROR 1..."+ e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.d("IMA SEG"," ERROR 2..."+ e.getMessage());
            e.printStackTrace();
        }
        if (file.exists()) {
            Log.d("IMA SEG"," SE CREO LA IMAGEN..."+file.getAbsolutePath());
        }
        // Runs after success and after a logged failure alike, so the ticket state is reset even
        // when sharing did not start.
        ResetTodo();
    }

    /**
     * Pads alternately on the left and then the right, so the left side gets the extra space. For
     * example, "AB" with tam 5 pads 3 times and gives "  AB ". Text longer than tam is returned
     * unchanged. With conNbsp, each pad is one "&nbsp;", which is one visible cell in HTML but six
     * characters in the string.
     */
    public String CentrarEspacio(String texto,int tam,boolean conNbsp){
        int agre=tam-texto.length();
        for (int i=0;i<agre;i++){
            if (i%2==0){
                if (conNbsp){texto="&nbsp;"+texto;}else{texto=" "+texto;}

            }else {
                if (conNbsp){texto=texto+"&nbsp;";}else {texto=texto+" ";}
            }
        }
        return texto;
    }
    public String Remplace(String textoa){
        // Only these lowercase letters are mapped. Uppercase accented letters pass through, and
        // the string length never changes.
        textoa=textoa.replace("ñ", "n").replace("á", "a").replace("é", "e").replace("ê", "e").replace("í", "i").replace("ó", "o").replace("ú", "u").replace("è", "e");
        return textoa;
    }
    /**
     * Returns exactly tam characters: longer text is cut, shorter text is padded on the left
     * (right-aligned). For example, "12" with 5 gives "   12".
     */
    public String CompletRecRempI(String texto,int tam){
        texto=Remplace(texto);
        int txtlen=texto.length();
        if (txtlen>tam){
            texto=texto.substring(0,tam);
        }else {
            for (int i = 0; i < (tam - txtlen); i++) {
                texto = " " + texto;
            }
        }
        return texto;
    }
    /**
     * Same as CompletRecRempI but left-aligned: "12" with 5 gives "12   ".
     */
    public String CompletRecRempD(String texto,int tam){
        texto=Remplace(texto);
        int txtlen=texto.length();
        if (txtlen>tam){
            texto=texto.substring(0,tam);
        }else{
            for (int i=0;i<(tam-txtlen);i++){
                texto=texto+" ";
            }
        }
        return texto;
    }
    /**
     * Unlike the CompletRec variants, these never truncate. When the text already reaches tam, it
     * comes back as is.
     */
    public String CompletarI(String texto,int tam,boolean conNbsp){
        int agre=tam-texto.length();
        for (int i=0;i<agre;i++){
            if (conNbsp){texto="&nbsp;"+texto;}else{texto=" "+texto;}
        }
        return texto;
    }
    public String CompletarD(String texto,int tam,boolean conNbsp){
        int agre=tam-texto.length();
        for (int i=0;i<agre;i++){
            if (conNbsp){texto=texto+"&nbsp;";}else {texto=texto+" ";}
        }
        return texto;
    }

    /**
     * Spreads two texts across a 32-character line with the gap between them. For example, "Total"
     * (5) and "100" (3) get 24 spaces. When the texts together exceed 32, they are joined with no
     * gap.
     */
    public String CompletMed(String texto,String texto2,boolean conNbsp){
        int txtago=texto.length();
        int txtago2=texto2.length();
        int pantax=32;
        int agre=pantax-(txtago+txtago2);
        for (int i=0;i<agre;i++){
            if (conNbsp){texto=texto+"&nbsp;";}else {
                texto=texto+" ";
            }
        }
        return texto+texto2;
    }
    /**
     * Same as the 32-wide version, with the line width given by tam.
     */
    public String CompletMed(String texto,String texto2,int tam,boolean conNbsp){
        int txtago=texto.length();
        int txtago2=texto2.length();
        int pantax=tam;
        int agre=pantax-(txtago+txtago2);
        for (int i=0;i<agre;i++){
            if (conNbsp){texto=texto+"&nbsp;";}else {
                texto=texto+" ";
            }
        }
        return texto+texto2;
    }


    /**
     * Uses the view's current laid-out size. A view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    private Bitmap getBitmapFromViewUsingCanvasx(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    protected Bitmap convertViewToDrawable(TextView view) {
        // measure(0, 0) passes UNSPECIFIED specs, so the text takes its natural unwrapped size.
        // The explicit layout then lets a view that is not attached be drawn.
        view.measure(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Handles the accept and reject buttons of the review list. Rows are matched by play, old
     * amount and lottery, so identical rows are all updated or deleted together. Each click
     * removes the list entry, rebuilds the adapter, closes adJugRec once the list is empty, and
     * reloads the list.
     */
    private class OnReadyJugListen implements ListAdapterButton.customButtonListener {
        @Override
            public void onButtonClickOKListner(int position,String idLot,String jugada,String montoAnt,String montoNuevo,String tipoJug) {
            chkPrecJug(modfecha.getTextInttVal(tipoJug));
            if (precJug>0){
                // IMPORTE is the new amount times precJug, stored as text. For example, "20" at
                // 1.5 gives "30.0".
                Conn.execSQL("UPDATE TEMPJUGADAS SET CANTIDAD=? ,IMPORTE=? WHERE JUGADA=? AND  CANTIDAD=?  AND  IDLOTERIA=? ",
                        new Object[]{montoNuevo, String.valueOf(modfecha.getTextInttVal(montoNuevo)*precJug), jugada, montoAnt, idLot});

            }else{
                datosEqp.showMsg("Precio no es valido");
            }
            // The entry leaves the list even when the price check skipped the update.
            resultsjre.remove(position);
            lvJugadasJre.setAdapter(new ListAdapterButton(CrearTicket.this,resultsjre,new OnReadyJugListen()));

            if (resultsjre.size() ==0){
                adJugRec.dismiss();
            }
            new askCargaList().execute();
        }

        @Override
        public void onButtonClickRECHListner(int position,String idLot,String jugada,String montoAnt,String montoNuevo,String tipoJug) {
            Conn.execSQL("DELETE FROM TEMPJUGADAS WHERE JUGADA=? AND  CANTIDAD=? AND IDLOTERIA=? ",
                    new Object[]{jugada, montoAnt, idLot});
            resultsjre.remove(position);

            lvJugadasJre.setAdapter(new ListAdapterButton(CrearTicket.this,resultsjre,new OnReadyJugListen()));
            if (resultsjre.size() ==0){
                adJugRec.dismiss();
            }
            new askCargaList().execute();
        }
    }
    /**
     * The review list, its backing data and its dialog, shared with OnReadyJugListen.
     */
    ListView lvJugadasJre;
    ArrayList<buscResCuota> resultsjre;
    AlertDialog adJugRec;
    AlertDialog dialogLote2;
    int rx;
}
