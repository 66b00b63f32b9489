/*
 * Turns the plays waiting in TEMPJUGADAS (rows with ID = -1, joined to LOTERIAS for the lottery
 * name) into a 32-column ticket written as HTML, with header and footer lines taken from
 * SharedPreferences. EnvWhatApp then either shows the text as a preview through showTicket or,
 * when isSendWhatapp is set, renders it to a PNG and shares it. The image can go to a share
 * chooser, straight to WhatsApp for a typed phone number, to a plain share intent, or to
 * onClickApp. After a send is started, ResetTodo empties TEMPJUGADAS, clears the form and reloads
 * the list. settings, Conn and modfecha must be set before EnvWhatApp runs, and idTicket, serie
 * and total must hold the current ticket.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {

    /**
     * Send dialog created at the end of EnvWhatApp; the Compartir and contacts handlers dismiss it
     * through this field once they finish.
     */
    AlertDialog alertx;

    /**
     * Printed in the ticket header and used in the image name "Ticket-<id>.png", so a second send
     * of the same ticket overwrites the earlier image.
     */
    int idTicket;

    DatosEquipos datosEqp;

    ListView lvJugadas;
    ModFecha modfecha;


    /**
     * True selects the two-column layout, with two plays per line. False gives one line per play
     * with play, type and amount columns.
     */
    boolean isImpCol ;
    SharedPreferences settings;

    /**
     * When false, EnvWhatApp builds the text and only hands it to showTicket; no image or dialog
     * is made.
     */
    boolean isSendWhatapp = false;
    /**
     * True replaces the ticket number and serie lines with a "VISTA PREVIA" banner.
     */
    boolean isVerTicket = false;
    String serie = "";
    boolean isPendingImp = false;
    /**
     * Amount shown in the share caption; it is kept apart from CantTotal, which EnvWhatApp adds up
     * from the query rows.
     */
    float total;
    SQLiteDatabase Conn = null;

    /**
     * False adds the test-mode banner under the header and the branding lines in the footer.
     */
    boolean isAppActive=true;

    /**
     * Each ticket line is centred or padded to 32 characters and ends in "<br>". Bold lines are
     * wrapped in <b> so Html.fromHtml can style them later.
     */
    private void EnvWhatApp(){
        // LO DEL WHATHS


        String msgTicWhats = "<b>" + CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32,true) + "</b><br>";
        // Optional header lines are added only when the stored value is not empty. A key that was
        // never saved returns the demo text, so that text is printed.
        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))) {

            msgTicWhats = msgTicWhats + CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32,true) + "<br>";
        }


        if (!"".equals(settings.getString("dir", "Direccion Demo"))) {

            msgTicWhats = msgTicWhats + CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32,true) + "<br>";
        }

        if (!"".equals(settings.getString("telf", "000-000-0000"))) {

            msgTicWhats = msgTicWhats + CentrarEspacio(settings.getString("telf", "000-000-0000"), 32,true) + "<br>";
        }

        if(!isAppActive){
            msgTicWhats = msgTicWhats + "<b>" + CentrarEspacio("**MODO DE PRUEBA**", 32,true) + "</b><br>";
        }

        if(isVerTicket) {
            msgTicWhats = msgTicWhats + "<b>" + CentrarEspacio("VISTA PREVIA", 32,true) + "</b><br>";
        } else {
            // The number and serie both go through complete before centring; serie is printed
            // bold.
            msgTicWhats = msgTicWhats + CentrarEspacio("TICKET NO. " + complete("" + idTicket), 32,true) + "<br>";
            msgTicWhats = msgTicWhats + "<b>" + CentrarEspacio("SERIE: " + complete("" + serie), 32,true) + "</b><br>";
        }

        msgTicWhats = msgTicWhats + "FECHA:" + modfecha.getFecActEsp() + "  HORA:" + modfecha.getHora() + "<br>";

        // The column header must match the row format used inside the loop below.
        if(isImpCol){
            msgTicWhats = msgTicWhats + "---------------  ---------------<br>";
            msgTicWhats = msgTicWhats + "JUGADA&nbsp;&nbsp;CANTI.&nbsp;&nbsp;JUGADA&nbsp;&nbsp;CANTI.<br>";
            msgTicWhats = msgTicWhats + "---------------  ---------------<br>";
        } else {
            msgTicWhats = msgTicWhats + "--------------------------------<br>";
            msgTicWhats = msgTicWhats + "LOTERIA&nbsp;&nbsp;JUGADA&nbsp;&nbsp;&nbsp;TIPO&nbsp;&nbsp;CANTIDAD<br>";
            msgTicWhats = msgTicWhats + "--------------------------------<br>";
        }

        // Column indices used below: 0 = IDJUGADA, 1 = JUGADA, 2 = CANTIDAD, 3 = NOMBRE, 5 =
        // IDLOTESUP. Rows are sorted by lottery first, so all plays of one lottery come together
        // and its name header is printed once per group.
        String sqlImpTick = "SELECT   IDJUGADA x ,JUGADA ,CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP " +
                " FROM TEMPJUGADAS  join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA " +
                "  WHERE TEMPJUGADAS.ID=-1 ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ";


        Cursor infQuery = Conn.rawQuery(sqlImpTick, null);

        String pasJuga = "";
        String sTempLineal = "";
        // CantTotal adds up CANTIDAD across all rows and CantJug is the row count. Both feed the
        // summary line; with no rows, both stay 0.
        float CantTotal=0;
        int CantJug = 0;
        // In two-column mode this tells whether the current row is the first (false) or second
        // (true) play of a printed pair.
        boolean Centim = false;

        // An empty result skips the loop entirely, so the ticket has only the header, the
        // separators and a zero summary.
        if ((infQuery != null) && infQuery.moveToFirst()) {
            CantJug = infQuery.getCount();

            while (infQuery.isAfterLast() == false) {   // MIENTRAS NO SEA EL ULTIMO


                //LABEL NOMBRE LOTERIA
                if (pasJuga.equals("")) {

                    // For rows with play type 4, pasJuga also holds " SP (" plus the abbreviation
                    // that modfecha.getAbrLote returns for IDLOTESUP. The bold header itself
                    // always shows only NOMBRE.
                    if (infQuery.getInt(0) == 4) {
                        pasJuga = infQuery.getString(3) + " SP (" + modfecha.getAbrLote(Conn, infQuery.getString(5)) + ")";
                    } else {
                        pasJuga = infQuery.getString(3);
                    }

                    msgTicWhats = msgTicWhats + "<b>" + infQuery.getString(3) + "</b><br>";
                }


                // ***  CAMBIA LA LOTERIA  ****
                if (!pasJuga.equals(delsupa(infQuery.getString(3)))) {

                    if(isImpCol) {

                        // In two-column mode, whatever text sTempLineal still holds from the
                        // previous lottery is appended before the new header.
                        if (!sTempLineal.equals("")) {

                            msgTicWhats = msgTicWhats + sTempLineal;
                        }

                    }

                    if (infQuery.getInt(0) == 4) {

                        pasJuga = infQuery.getString(3) + " SP (" + modfecha.getAbrLote(Conn, infQuery.getString(5)) + ")";

                    } else {

                        pasJuga = infQuery.getString(3);
                    }

                    msgTicWhats = msgTicWhats + "<b>" + infQuery.getString(3) + "</b><br>" ;
                    // Pairing starts over for each lottery, so the first play of the new group
                    // takes the first slot.
                    sTempLineal = "";
                    Centim = false;



                }
                // ** CAMBIO EN LA LOTERIA **



                String TipJug ="";
                String nombRS ="";

                // Both branches build the same data; only the play column width differs, 8 for
                // two-column and 9 for one-column.
                if(isImpCol) {
                    TipJug=modfecha.getTipJugDecImp(infQuery.getInt(0), infQuery.getString(1));
                    nombRS = CompletarD(modfecha.getJugDec(infQuery.getInt(0),infQuery.getString(1)), 8, true);
                } else {
                    TipJug=modfecha.getTipJugDecImp(infQuery.getInt(0), infQuery.getString(1));
                    nombRS = CompletarD(modfecha.getJugDec(infQuery.getInt(0),infQuery.getString(1)), 9, true);

                }



                CantTotal = CantTotal + infQuery.getFloat(2);



                // Pairing trace for plays A then B. A stores "A<br>" in sTempLineal and sets
                // Centim. B then prints "B A<br>", so the later play sits on the left. An odd play
                // that is the last row is printed on its own line at once.
                if(isImpCol ){
                    if(Centim == false) {

                        sTempLineal = CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + "<br>";

                        if(infQuery.isLast()){
                            msgTicWhats = msgTicWhats +   CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + "<br>";
                        }

                        Centim=true;
                    } else {

                        msgTicWhats = msgTicWhats +   CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + " " + sTempLineal ;

                        Centim=false;

                    }

                } else {

                    // One-column row: 9 blank spaces under the lottery heading, the play padded to
                    // 6, its type, and the amount padded to 8.
                    msgTicWhats = msgTicWhats + CompletarI("", 9,true) + CompletarI(nombRS, 6,true) + " " + TipJug + " "  + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 8,true)  + "<br>";

                }




                infQuery.moveToNext();
            }
        }
        infQuery.deactivate();
        infQuery.close();

        // The closing separator matches the header style chosen for the layout.
        if(isImpCol){
            msgTicWhats = msgTicWhats + "---------------  ---------------<br>";
        } else {
            msgTicWhats = msgTicWhats + "--------------------------------<br>";
        }


        // CompletMed puts the play count on the left and the total on the right within 32 columns,
        // for example "CANT JUG: 3" ... "MONTO: 150.00".
        msgTicWhats = msgTicWhats + "<b>" + CompletMed("CANT JUG: " + modfecha.getNumEnt(CantJug), "MONTO: " + modfecha.getNumDec(CantTotal), 32,true) + "</b><br>";

        msgTicWhats = msgTicWhats + CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32,true) + "<br>";


        // Test-mode footer: app_id "1" prints a fixed web address and product name, and any other
        // id prints the app name in upper case.
        if(!isAppActive) {
            if(getString(R.string.app_id).equals("1")) {
                msgTicWhats = msgTicWhats + CentrarEspacio("www.ticketsdemo.example/app/", 32, true) + "<br>";
                msgTicWhats = msgTicWhats + "</b>" + CentrarEspacio("LOTTERY VENTAS", 32, true) + "</b><br>";
            } else {
                msgTicWhats = msgTicWhats + "</b>" + CentrarEspacio(getString(R.string.app_name).toUpperCase(), 32, true) + "</b><br>";
            }

        }

        if(!"".equals(settings.getString("vend", "Vendedor Demo"))) {
            msgTicWhats = msgTicWhats + CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32,true) + "<br>";
        }



        // Send path. The dialog can only be closed by "Cerrar" or by a handler, because it is not
        // cancelable.
        if(isSendWhatapp) {
            // Crear nuevo AlertDialog



            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);

            dlgBuilder.setCancelable(false);



            View modalLay = (LayoutInflater.from(this)).inflate(R.layout.dlgintdatwhat, null);
            final TextView tvMensaje = (TextView) modalLay.findViewById(R.id.tvMensaje);
            final EditText edtTelefono = (EditText) modalLay.findViewById(R.id.edtTelefono);
            Button btnX = (Button) modalLay.findViewById(R.id.btnX);
            Button btn809 = (Button) modalLay.findViewById(R.id.btn809);
            Button btn849 = (Button) modalLay.findViewById(R.id.btn849);
            Button btn829 = (Button) modalLay.findViewById(R.id.btn829);
            Button btnMisContactos = (Button) modalLay.findViewById(R.id.btnMisContactos);
            Button btnNumeroTelefono = (Button) modalLay.findViewById(R.id.btnNumeroTelefono);
            Button btnCompartir = (Button) modalLay.findViewById(R.id.btndlgCompartir);


             // A monospaced face keeps the space-padded columns lined up in both the dialog and
             // the rendered image.
             tvMensaje.setTypeface(Typeface.MONOSPACE);
            tvMensaje.setTextSize(14);

            Log.e("PRINT DATA "," <center>" + msgTicWhats + "</center>");



            // Html.fromHtml turns the <b> and <br> tags into styled line breaks, giving the text
            // the bitmap is drawn from.
            tvMensaje.setText(Html.fromHtml("<center>" + msgTicWhats + "</center>"));

            dlgBuilder.setView(modalLay);





            tvMensaje.setTypeface(Typeface.MONOSPACE);
            tvMensaje.setTextSize(14);


            // With comptikmul = 1 the dialog is never created or shown. The ticket is rendered at
            // once and the system chooser opens with the image and a caption.
            if(settings.getInt("comptikmul", 0) == 1){

                Bitmap bm = convertViewToDrawable(tvMensaje);
                if(bm == null){
                    Log.e("SERVER "," bm= null " );
                    datosEqp.showMsg("Al parecer hubo error de conversion");
                } else {

                    String pathPhi ="";
                    // The image goes to the root of external storage. Any earlier file of the same
                    // name is deleted first so createNewFile and the stream start from an empty
                    // file.
                    String	tituloImg = "Ticket-" + idTicket + ".png";

                    pathPhi = Environment.getExternalStorageDirectory().getAbsolutePath();

                    File extDir = Environment.getExternalStorageDirectory();
                    File file = new File(extDir, tituloImg);
                    File file2 = new File(pathPhi, "/"+tituloImg);

                    if (file2.exists()) {
                        file2.delete();
                    }

                    try {
                        file2.createNewFile();
                        OutputStream outStream = null;
                        outStream = new FileOutputStream(file2);
                        // PNG is lossless, so Bitmap.compress ignores the quality argument here
                        // and in the other two writes.
                        bm.compress(Bitmap.CompressFormat.PNG, 30, outStream);
                        outStream.flush();
                        outStream.close();

                        Log.d("tag", "Saved FOTO");
                    } catch (FileNotFoundException e) {
                        Log.d("IMA SEG", " ERROR 1..." + e.getMessage());
                        e.printStackTrace();
                        datosEqp.showMsg("Error 1 creando imagen: " + e.getMessage());
                    } catch (IOException e) {
                        Log.d("IMA SEG", " ERROR 2..." + e.getMessage());

                        datosEqp.showMsg("Error 2 creando imagen: " + e.getMessage());

                        e.printStackTrace();
                    }

                    if (file2.exists()) {
                        Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file2.getAbsolutePath());
                    }


                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    // The authority must match the FileProvider declared for the app.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
                    // without storage access.
                    Uri imageUri = FileProvider.getUriForFile( CrearTicket.this, "com.welrinia.lotteryventa.provider", file2 );

                    // The caption is the bank name, ticket number and formatted total, one per
                    // line.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,settings.getString("nomb", "Banca Demo") + "\nTicket-" + idTicket + "\nMonto: " + modfecha.getNumDec(total));

                    intent.putExtra(android.content.Intent.EXTRA_STREAM,imageUri);

                    intent.setType("image/png");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Compartir con"));

                    // Called as soon as the chooser is launched, so the pending plays are cleared
                    // without waiting for the share to finish.
                    ResetTodo();
                }
            } else {



                // len holds the length before each edit, and a dash is appended only when the text
                // grows to 3 or 7 characters. Typing 8095551234 gives "809-555-1234", and deleting
                // back past a dash does not add it again.
                edtTelefono.addTextChangedListener(new TextWatcher() {
                    int len=0;

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        String str = edtTelefono.getText().toString();
                        len = str.length();
                    }

                    public void onTextChanged(CharSequence s, int start,  int before, int count) {
                    }

                    // Inserta los guiones del numero de telefono mientras se escribe
                    public void afterTextChanged(Editable s) {

                        String str= edtTelefono.getText().toString();

                        // append fires the watcher again, but the text is then 4 or 8 long, so no
                        // second dash is added.
                        if(str.length()==3&& len <str.length())   {
                            edtTelefono.append("-");
                        }

                        if(str.length()==7&& len <str.length())   {
                            edtTelefono.append("-");
                        }
                    }
                });

                btnNumeroTelefono.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Dashes are removed before checking, and at least 10 digits are required.
                        // "809-555-1234" becomes "8095551234", then "18095551234" once the leading
                        // 1 is added.
                        String numTelf = edtTelefono.getText().toString().replace("-", "");

                        if(numTelf.equals("")) {
                            datosEqp.showMsg("Debe introducir el numero de telefono");
                            edtTelefono.requestFocus();
                        } else if( numTelf.length() <10){
                            datosEqp.showMsg("El numero de telefono introducido no es valido");
                            edtTelefono.requestFocus();
                        } else {

                            if(!numTelf.startsWith("1")) {
                                numTelf = "1" + numTelf;
                            }

                            Bitmap bm = convertViewToDrawable(tvMensaje);
                            if (bm == null) {
                                Log.e("SERVER ", " bm= null ");
                                datosEqp.showMsg("Al parecer hubo error de conversion");
                            } else {

                                String pathPhi = "";
                                String tituloImg = "Ticket-" + idTicket + ".png";

                                pathPhi = Environment.getExternalStorageDirectory().getAbsolutePath();

                                File extDir = Environment.getExternalStorageDirectory();
                                File file = new File(extDir, tituloImg);
                                File file2 = new File(pathPhi, "/" + tituloImg);

                                if (file2.exists()) {
                                    file2.delete();
                                }

                                try {
                                    file2.createNewFile();
                                    OutputStream outStream = null;
                                    outStream = new FileOutputStream(file2);
                                    bm.compress(Bitmap.CompressFormat.PNG, 30, outStream);
                                    outStream.flush();
                                    outStream.close();

                                    Log.d("tag", "Saved FOTO");
                                } catch (FileNotFoundException e) {
                                    Log.d("IMA SEG", " ERROR 1..." + e.getMessage());
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    Log.d("IMA SEG", " ERROR 2..." + e.getMessage());
                                    e.printStackTrace();
                                }

                                if (file2.exists()) {
                                    Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file2.getAbsolutePath());
                                }


                                Intent whatsappIntent= new Intent(Intent.ACTION_MAIN);

                                whatsappIntent.setAction(Intent.ACTION_SEND);
                                whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numTelf.replace("-","").replace(" ","")) + "@s.whatsapp.net");

                                // setPackage sends the intent straight to WhatsApp instead of
                                // offering a chooser.
                                whatsappIntent.setPackage("com.whatsapp");
                                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, settings.getString("nomb", "Banca Demo") + "\nTicket-" + idTicket + "\nMonto: " + modfecha.getNumDec(total));

                                Uri fileUri = FileProvider.getUriForFile( CrearTicket.this ,   "com.welrinia.lotteryventa.provider", file2 );

                                whatsappIntent.putExtra(android.content.Intent.EXTRA_STREAM,fileUri);
                                whatsappIntent.setType("image/png");
                                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                startActivity(whatsappIntent);

                                ResetTodo();
                            }


                        }


                    }
                });


                // Clears the phone field so another number can be typed.
                btnX.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        edtTelefono.setText("");
                    }
                });

                // Copies the dialog text into a new TextView with black monospace text on white
                // and renders that copy. toString drops the bold spans, so the shared image is
                // plain text. The dialog text is blanked, and the dialog is dismissed whether or
                // not the share succeeds.
                btnCompartir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        TextView txtMensx = new TextView(CrearTicket.this);

                        txtMensx.setBackgroundColor(Color.WHITE);
                        txtMensx.setText(tvMensaje.getText().toString());
                        tvMensaje.setText("");
                        txtMensx.setTypeface(Typeface.MONOSPACE);
                        txtMensx.setTextColor(Color.BLACK);

                        try{
                            Bitmap bm = convertViewToDrawable(txtMensx);


                            if(bm == null){
                                Log.e("SERVER ", " bm= null " );
                                datosEqp.showMsg("Al parecer hubo error de conversion (2)");
                            }else {

                                String pathPhi ="";
                                String	tituloImg = "Ticket-" + idTicket + ".png";

                                pathPhi = Environment.getExternalStorageDirectory().getAbsolutePath();

                                File extDir = Environment.getExternalStorageDirectory();
                                File file = new File(extDir, tituloImg);
                                File file2 = new File(pathPhi, "/"+tituloImg);

                                if (file2.exists()) {
                                    file2.delete();
                                }

                                try {

                                    file2.createNewFile();
                                    OutputStream outStream = null;
                                    outStream = new FileOutputStream(file2);
                                    // Quality 50 has no effect on PNG output, the same as the 30
                                    // used elsewhere.
                                    bm.compress(Bitmap.CompressFormat.PNG, 50, outStream);
                                    outStream.flush();
                                    outStream.close();

                                    Log.d("tag", "Saved FOTO");
                                } catch (FileNotFoundException e) {
                                    Log.d("IMA SEG", " ERROR 1..." + e.getMessage());
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    Log.d("IMA SEG", " ERROR 2..." + e.getMessage());
                                    e.printStackTrace();
                                }


                                if (file2.exists()) {
                                    Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file2.getAbsolutePath());
                                }


                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // setFlags replaces any existing flags with the read grant, which
                                // the receiving app needs to open the provider URI.
                                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile( CrearTicket.this, "com.welrinia.lotteryventa.provider", file2 ));
                                sendIntent.setType("image/*");

                                startActivity(sendIntent);

                                ResetTodo();

                            }


                        } catch (Exception e)  {

                            // Any exception raised while rendering, writing or launching is shown
                            // to the user instead of ending the activity.
                            datosEqp.showMsg("ERROR: " + e.getMessage());

                        }

                        alertx.dismiss();
                    }
                });


                // Copy of the row total, held in a final local so the anonymous listener can use
                // it; onClickApp receives it with the bitmap.
                final float finalTotalimp = CantTotal;
                btnMisContactos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {




                        // Renders a plain-text copy the same way as the Compartir handler, then
                        // passes the bitmap on to onClickApp.
                        TextView txtMensx = new TextView(CrearTicket.this);

                        txtMensx.setBackgroundColor(Color.WHITE);
                        txtMensx.setText(tvMensaje.getText().toString());
                        tvMensaje.setText("");
                        txtMensx.setTypeface(Typeface.MONOSPACE);
                        txtMensx.setTextColor(Color.BLACK);


                        Bitmap bm = convertViewToDrawable(txtMensx);


                        if(bm == null){
                            Log.e("SERVER ", " bm= null " );
                            datosEqp.showMsg("Al parecer hubo error de conversion (2)");
                        }else {

                            onClickApp(bm, finalTotalimp);
                        }

                        alertx.dismiss();



                    }
                });

                // Prefix buttons fill in the area code. In an empty field, setText("809") grows
                // the text from 0 to 3 characters, so the watcher adds the dash and the field
                // reads "809-". setlaspot then moves the cursor to the end.
                btn809.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        edtTelefono.setText("809");
                        setlaspot(edtTelefono);
                    }
                });

                btn849.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        edtTelefono.setText("849");
                        setlaspot(edtTelefono);
                    }
                });

                btn829.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        edtTelefono.setText("829");
                        setlaspot(edtTelefono);
                    }
                });


                // "Cerrar" only cancels the dialog and leaves the pending plays untouched.
                dlgBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Kept in alertx so the Compartir and contacts handlers can dismiss it.
                alertx = dlgBuilder.create();
                alertx.show();
            }
        } else {

            // Preview path: the HTML text goes to showTicket and nothing is cleared.
            showTicket(msgTicWhats);
        }
        // FIN LO DEL WHATHS
    }


    /**
     * Refreshes the date and time, then deletes every TEMPJUGADAS row, not only those with ID =
     * -1. It resets the pending flag, clears the fields and the list adapter, reloads the list in
     * the background and turns the control buttons back on.
     */
    private void ResetTodo(){
        getFecHorEDC();

        Conn.execSQL("DELETE FROM TEMPJUGADAS   ");
        isPendingImp = false;
        limpCampos();
        lvJugadas.setAdapter(null);

        new  askCargaList().execute();

        btnsControlEstatus(true);
    }

    /**
     * Places the cursor after the last character, gives the field focus and opens the soft
     * keyboard so the user can keep typing the number.
     */
    private void setlaspot(EditText oEditText ){

        int pos = oEditText.getText().toString().length();
        oEditText.setSelection(pos);

        oEditText.requestFocus();

        showSoftKeyboard(oEditText);


    }
}
