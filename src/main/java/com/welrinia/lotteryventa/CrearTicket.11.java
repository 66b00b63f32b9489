/*
 * Activity code that turns pending plays stored in local SQLite tables into a ticket on a remote
 * server and shows the result. askCargaList reads TEMPJUGADAS rows into the list view and computes
 * the total and row count. askEnvTicket serializes every TEMPJUGADAS row into one request; on an
 * OK reply it stores the ticket id, series, date and time and starts askConfTicket, and it shows
 * dialogs for rejected plays or closed lotteries. askBuscTikAnt fetches the plays of the ticket in
 * idTicket into TEMPJUGANT and prompts once per lottery, and askCompressx renders a text view to
 * an image and shares it. All tasks share Conn, datosEqp, modfecha, settings and ctx, which must
 * be set before any task is executed.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Its fields are the state shared by the nested tasks and listeners. Background steps write
 * idTicket, total and cantReg, and the post-execute steps on the UI thread read them.
 */
public class CrearTicket extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so the cancel button created inside askEnvTicket's post-execute step can
     * dismiss the rejected-plays dialog later.
     */
    AlertDialog adJugRec;
    Button btnVolver;
    Context ctx;
    DatosEquipos datosEqp;
    /**
     * cantReg is the row count found by askCargaList. idTicket is parsed from askEnvTicket's OK
     * reply and is then used in the askBuscTikAnt URL and the askCompressx file name.
     */
    int cantReg, idTicket;
    /**
     * Sum of IMPORTE over the listed rows, reset to 0 at the start of each askCargaList run.
     */
    float total;
    ListView lvJugadas, lvJugadasJre;
    ModFecha modfecha;
    /**
     * Rows of the rejected-plays dialog, rebuilt from scratch for each JRE reply.
     */
    ArrayList<buscResCuota> resultsjre;
    TextView tvReg;
    TextView tvTotales;
    /**
     * serie, fecha and hora come from fields 1 to 3 of an OK reply. fechored is sent as the dt
     * parameter of the ticket request.
     */
    String serie = "", fecha = "", hora = "", fechored = "";
    ServerResponses clsResp;
    /**
     * Database used by every task. The tasks dereference it without a null check, so it must be
     * opened before any of them runs.
     */
    SQLiteDatabase Conn = null;
    /**
     * Query-string suffix with amount, play count and ticket id, built just before askConfTicket
     * is started.
     */
    String dtconf = "";

    SharedPreferences settings;

    /**
     * Callback that only logs the string it receives.
     */
    public class SalStringList implements DatosEquipos.SalStringList {
        @Override
        public void SalidaStr(String strresp) {
            Log.e("SERVER ", " SalidaStr: " + strresp);
        }
    }

    /**
     * Chooses the next step from datosEqp.getModPrint(): 1 calls PrintDpp, 2 calls ConnectDevice,
     * and any other value does nothing.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener {
        @Override
        public void Salida(boolean blnanswer) {
            if (datosEqp.getModPrint() == 1) {
                PrintDpp();
            } else if (datosEqp.getModPrint() == 2) {
                ConnectDevice();
            } else if (datosEqp.getModPrint() == 0) {

            }
        }
    }

    /**
     * Fetches the plays of ticket idTicket from the server, replaces TEMPJUGANT with them and asks
     * about each lottery found. A progress dialog is shown from onPreExecute until the result has
     * been handled.
     */
    public class askBuscTikAnt extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog2 = null;
        final DlgHandler handler2 = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog2 = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Cargando</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false);
            dialog2.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler2.setDialog(dialog2);
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty reply means the transport returned nothing, which is handled as a failure
            // with a retry offer.
            if (!responseText.equals("")) {

                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    // Cleared first so the grouping query below sees only this reply's rows.
                    Conn.execSQL(" DELETE FROM TEMPJUGANT");
                    // Plays are separated by "!" and each has ";" fields in the order IDLOTERIA,
                    // IDJUGADA, JUGADA, CANTIDAD. Every entry needs at least four fields,
                    // otherwise indexing strArrJug throws. For example, "3;1;25;10!5;2;2530;5"
                    // gives two rows with ID and ORDEN 0 and 1.
                    String[] strArrLotJugAnt = clsResp.getMsgOnly().split("!");
                    for (int x = 0; x < strArrLotJugAnt.length; x++) {
                        String[] strArrJug = strArrLotJugAnt[x].split(";");
                        // Server values are bound as parameters instead of being concatenated into the SQL
                        String insJugAnt = "INSERT INTO TEMPJUGANT (" +
                                "ID," +
                                "IDLOTERIA ," +
                                "IDJUGADA," +
                                "JUGADA," +
                                "CANTIDAD," +
                                "ORDEN )VALUES(" +
                                "" + (x) + "," +
                                "?," +
                                "?," +
                                "?," +
                                "?," +
                                "" + (x) + "" +
                                ");";
                        Conn.execSQL(insJugAnt, new Object[]{strArrJug[0], strArrJug[1], strArrJug[2], strArrJug[3]});
                    }

                    Cursor crjugadas = null;
                    String strLot = "";
                    // GROUP BY returns each lottery id once.
                    crjugadas = Conn.rawQuery(" SELECT " +
                            "  IDLOTERIA     " +
                            "FROM TEMPJUGANT  " +
                            "GROUP BY IDLOTERIA  " +
                            "", null);

                    if (crjugadas != null && crjugadas.moveToFirst()) {
                        while (!crjugadas.isAfterLast()) {
                            // The first row seeds strLot, and each later id is appended with ";".
                            // For example, ids 3 and 5 give "3", then "3;5". The first id is not
                            // appended twice because it equals the seeded string.
                            if (strLot.equals("")) {
                                strLot = crjugadas.getString(0);
                            }
                            if (!strLot.equals(crjugadas.getString(0))) {
                                strLot = strLot + ";" + crjugadas.getString(0);
                            }
                            crjugadas.moveToNext();
                        }
                    } else {
                        strLot = "";
                    }
                    crjugadas.deactivate();
                    crjugadas.close();

                    // idLotAnt holds the previous id, so showPregSelLoteMonto runs once per
                    // distinct lottery. For example, "3;5" leads to one call for 3 and then one
                    // call for 5, each passing idTicket.
                    String[] lotearr = strLot.split(";");
                    String idLotAnt = "";
                    for (int i = 0; i < lotearr.length; i++) {
                        String strIdLot = lotearr[i];
                        if (idLotAnt.equals("")) {
                            showPregSelLoteMonto(getNomLote(modfecha.getTextInttVal(strIdLot)), idTicket, modfecha.getTextInttVal(strIdLot));
                            idLotAnt = strIdLot;
                        }

                        if (!idLotAnt.equals(strIdLot)) {
                            showPregSelLoteMonto(getNomLote(modfecha.getTextInttVal(strIdLot)), idTicket, modfecha.getTextInttVal(strIdLot));
                            idLotAnt = strIdLot;
                        }

                    }
                } else {
                    // A reply that is not OK is shown to the user as the server's message.
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo buscar el ticket, Desea tratar de buscar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Retrying creates a new task instance, because an AsyncTask
                                // instance can be executed only once.
                                new askBuscTikAnt().execute();

                            }
                        });
                builder.show();
            }
            // Dismissed after every branch, so the progress dialog closes on success, server error
            // and empty reply alike.
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Query parameters: d and i come from datosEqp, c is the "cdc" preference (empty if
            // unset), and t is the ticket id.
            String strUrl = datosEqp.getUrl() + "bsrjtr_vlv.php?d=" + datosEqp.getdsp() + "&i=" + datosEqp.getIdEqp() + "&c=" + settings.getString("cdc", "") + "&t=" + idTicket;

            Transporte transporte = new Transporte();
            responseText = transporte.enviar(modfecha.getStrUrl(strUrl));
            // Request and reply are logged only when the showtraza string resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + strUrl);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {
        }
    }

    /**
     * Captures the given text view as a bitmap, writes it as Ticket-<id>.png in the external
     * storage root, inserts it into the media store and offers the stored image for sharing.
     */
    public class askCompressx extends AsyncTask<Void, Void, Void> {
        Uri bmpUri;
        TextView tvTitticket;

        public askCompressx(TextView tvTrc) {
            tvTitticket = tvTrc;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            Intent shareIntent = new Intent();
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the "nomb" preference (with a default) and "Ticket-" plus the id
            // on a second line.
            shareIntent.putExtra(Intent.EXTRA_TEXT, settings.getString("nomb", "Banca Demo") + "\n" + "Ticket-" + idTicket);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            // The read-URI grant lets the receiving app open the media-store image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // After the chooser is launched, the form is reset and the view's drawing cache is
            // released.
            startActivity(Intent.createChooser(shareIntent, "Share Opportunity"));
            ResetTodo();
            tvTitticket.setDrawingCacheEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // For example, idTicket 1520 gives "Ticket-1520.png" in the external storage root.
            String filename = "Ticket-" + idTicket + ".png";
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, filename);
            // The cache must be enabled and built before getDrawingCache returns the rendered
            // bitmap.
            tvTitticket.setDrawingCacheEnabled(true);
            tvTitticket.buildDrawingCache();

            ImageView iv = new ImageView(CrearTicket.this);
            Bitmap bitmap = tvTitticket.getDrawingCache();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);//<--This is the line which requires the permission!
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                final String errMsg = "Error " + e.getMessage();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CrearTicket.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The content URI string returned by the media store is what goes into the share
            // intent as its stream.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
            bmpUri = Uri.parse(path);
            return null;
        }
    }

    public class askCombinar extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Loads the pending plays (rows with ID -1) into lvJugadas and updates the total, the count
     * and the exit button label.
     */
    public class askCargaList extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and handed to the adapter only in onPostExecute.
         */
        ArrayList<buscResCuota> results = null;

        public askCargaList() {
            results = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {

            lvJugadas.setAdapter(new AdapBaseCuota(CrearTicket.this, results, 0));

            tvTotales.setText("$: " + modfecha.getNumDec(total));
            tvReg.setText("J: " + cantReg);
            // The button reads "Cancelar" when any play is pending and "Salir" when the list is
            // empty.
            if (cantReg > 0) {
                btnVolver.setText("Cancelar");
            } else {
                btnVolver.setText("Salir");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset before summing so that repeated runs do not add onto the previous total.
            total = 0;
            cantReg = 0;
            Cursor crjugadas = null;
            // The inner join drops plays whose IDLOTERIA has no LOTERIAS row. Column order is
            // IDJUGADA, JUGADA, CANTIDAD, NOMBRE, IMPORTE, IDLOTESUP, sorted by lottery, play type
            // and play.
            crjugadas = Conn.rawQuery("SELECT " +
                    "  IDJUGADA  " +
                    " ,JUGADA " +
                    " ,CANTIDAD " +
                    " ,NOMBRE" +
                    " ,IMPORTE" +
                    " ,TEMPJUGADAS.IDLOTESUP " +
                    " FROM TEMPJUGADAS  " +
                    " join LOTERIAS on   " +
                    " TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA " +
                    " WHERE TEMPJUGADAS.ID=-1 " +

                    "ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC " +

                    "", null);
            // With no rows, the list stays empty and cantReg and total stay 0.
            if (crjugadas != null && crjugadas.moveToFirst()) {
                cantReg = crjugadas.getCount();
                while (!crjugadas.isAfterLast()) {
                    buscResCuota objJug = new buscResCuota();
                    objJug.set2(modfecha.getTipJugDec(crjugadas.getInt(0), crjugadas.getString(1)));
                    objJug.set1(modfecha.getJugDec(crjugadas.getInt(0), crjugadas.getString(1)));
                    // For play type 4, the lottery name is followed by " SP (" and the
                    // abbreviation of the IDLOTESUP lottery, such as "NAME SP (ABR)".
                    if (crjugadas.getInt(0) == 4) {
                        objJug.set4(crjugadas.getString(3) + " SP (" + modfecha.getAbrLote(Conn, crjugadas.getString(5)) + ")");
                    } else {
                        objJug.set4(crjugadas.getString(3));
                    }
                    objJug.set5(modfecha.getNumEnt(crjugadas.getInt(2)));
                    // The raw float is summed, and only the displayed per-row value is formatted.
                    total = total + crjugadas.getFloat(4);
                    objJug.set3(modfecha.getNumDec(crjugadas.getFloat(4)));
                    results.add(objJug);
                    crjugadas.moveToNext();
                }
            }
            crjugadas.deactivate();
            crjugadas.close();
            return null;
        }
    }

    /**
     * Sends every TEMPJUGADAS row as one ticket request and handles the reply. OK continues to
     * confirmation, JRE lists rejected plays, SCE names lotteries, and other replies show the
     * server message.
     */
    public class askEnvTicket extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        /**
         * Reset in onPreExecute, so a retried task starts counting from zero.
         */
        int cantJug = 0;
        float imp = 0;
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            cantJug = 0;
            imp = 0;
            dialog= ProgressDialog.show(ctx,  Html.fromHtml("<font color='#ffffff'>Creando Ticket</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (!responseText.equals("")) {

                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {

                    // An OK reply is "id;series;date;time", and the id is stored both as an int
                    // and as text in dtconf.
                    String[] strArrResp = clsResp.getMsgOnly().split(";");

                    idTicket = modfecha.getTextInttVal(strArrResp[0]);
                    serie = strArrResp[1];
                    fecha = strArrResp[2];
                    hora = strArrResp[3];
                    // For example, an amount of 15.0 over 2 plays on ticket 1520 gives
                    // "&m=15.0&j=2&t=1520", assuming the rounding leaves 15.0 unchanged.
                    dtconf = "&m=" + modfecha.getRedondeado(imp) + "&j=" + cantJug + "&t=" + strArrResp[0];

                    new askConfTicket().execute();
                } else if (clsResp.getMsgOnly().equals("JRE")) {

                    // Rejected plays are separated by "!", each with at least five ";" fields.
                    // Fields 2 to 4 fill set1 to set3, field 0 is looked up as a lottery name and
                    // kept in set5, and field 1 goes to set6.
                    String[] strArrJugRec = clsResp.getDet().split("!");

                    View dialogLayout = LayoutInflater.from(ctx).inflate(R.layout.dlgjugrechazada, null);
                    AlertDialog.Builder adbSP;
                    adbSP = new AlertDialog.Builder(ctx).setView(dialogLayout);
                    // The dialog is not cancelable, so only the cancel button closes it.
                    adJugRec = adbSP.setCancelable(false).show();

                    final TextView tvcant = (TextView) dialogLayout.findViewById(R.id.tvcant);
                    final TextView tvTitulo = (TextView) dialogLayout.findViewById(R.id.tvTitulo);
                    lvJugadasJre = (ListView) dialogLayout.findViewById(R.id.lvJugadas);
                    final Button aceptar = (Button) dialogLayout.findViewById(R.id.btnAceptar);
                    final Button cancelar = (Button) dialogLayout.findViewById(R.id.btnCancelar);

                    resultsjre = new ArrayList<>();

                    for (int i = 0; i < strArrJugRec.length; i++) {
                        String[] strJug = strArrJugRec[i].split(";");

                        buscResCuota selectjre = new buscResCuota();
                        selectjre.set1(strJug[2]);
                        selectjre.set2(strJug[3]);
                        selectjre.set3(strJug[4]);
                        selectjre.set4(getNomLote(modfecha.getTextInttVal(strJug[0])));

                        selectjre.set5(strJug[0]);
                        selectjre.set6(strJug[1]);
                        selectjre.setCol(1);
                        resultsjre.add(selectjre);
                    }

                    lvJugadasJre.setAdapter(new ListAdapterButton(CrearTicket.this, resultsjre, new OnReadyJugListen()));

                    lvJugadasJre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // Tapping a row only shows its position.
                            datosEqp.showMsg("POS: " + position);
                        }
                    });
                    tvTitulo.setText("Jugadas Rechazadas");
                    aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    cancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adJugRec.dismiss();
                        }
                    });
                    // The controls are re-enabled on the JRE and error paths. The OK path instead
                    // continues with askConfTicket.
                    btnsControlEstatus(true);
                } else {
                    // For SCE, the detail holds one lottery id or several ids separated by "!",
                    // and each distinct id is listed by name.
                    if (clsResp.getMsgOnly().equals("SCE")) {
                        if (clsResp.getDet().indexOf("!") > -1) {
                            String[] strArrResp = clsResp.getDet().split("!");
                            // Seeding with "," wraps every stored id in commas, so indexOf(",id,")
                            // matches whole ids only (",1," does not match ",12,"). For example,
                            // "3!5!3" builds ",3,5,".
                            String lotNoSorteo = ",";
                            for (int i = 0; i < strArrResp.length; i++) {
                                if (lotNoSorteo.equals("")) {
                                    lotNoSorteo = strArrResp[i] + ",";
                                }
                                if (lotNoSorteo.indexOf("," + strArrResp[i] + ",") < 0) {
                                    lotNoSorteo = lotNoSorteo + strArrResp[i] + ",";
                                }
                            }
                            // The outer commas are stripped before splitting. For example, ",3,5,"
                            // becomes "3,5" and then two names.
                            String[] jugs = lotNoSorteo.substring(1, lotNoSorteo.length() - 1).split(",");
                            String strJugs = "";
                            for (int i = 0; i < jugs.length; i++) {
                                strJugs = strJugs + getNomLote(modfecha.getTextInttVal(jugs[i])) + "<br>";
                            }
                            datosEqp.showMsg(clsResp.getMsg() + ":" + "<br>" + "<br>" + strJugs);
                        } else {
                            datosEqp.showMsg(clsResp.getMsg() + ":" + "<br>" + "<br>" + getNomLote(modfecha.getTextInttVal(clsResp.getDet())));
                        }
                    } else {
                        datosEqp.showMsg(clsResp.getMsg());
                    }
                    btnsControlEstatus(true);
                }
            } else {
                // An empty reply offers a retry, which sends all rows again as a new task.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new askEnvTicket().execute();

                            }
                        });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            Cursor crjugadas = null;
            // Unlike askCargaList, this query has no ID filter, so every row is sent, ordered by
            // ORDEN.
            crjugadas = Conn.rawQuery("SELECT  IDLOTERIA,IDJUGADA,JUGADA,CANTIDAD,PRECIO,IMPORTE,IDLOTESUP FROM TEMPJUGADAS  ORDER BY ORDEN ASC ", null);
            String jugadas = "";

            if (crjugadas != null && crjugadas.moveToFirst()) {
                cantJug = crjugadas.getCount();
                while (!crjugadas.isAfterLast()) {
                    // Each row becomes seven ";" fields and rows are joined with "!". For example,
                    // lottery 3, type 1, play "25", quantity 10, price 1.0, amount 10.0 and
                    // IDLOTESUP 0 give "3;1;25;10;1.0;10.0;0".
                    if (jugadas.equals("")) {
                        jugadas = crjugadas.getInt(0) + ";" + crjugadas.getInt(1) + ";" + crjugadas.getString(2) + ";"
                                + crjugadas.getInt(3) + ";" + crjugadas.getFloat(4) + ";" + crjugadas.getFloat(5) + ";" + crjugadas.getInt(6);
                    } else {
                        jugadas = jugadas + "!" + crjugadas.getInt(0) + ";" + crjugadas.getInt(1) + ";" + crjugadas.getString(2) + ";"
                                + crjugadas.getInt(3) + ";" + crjugadas.getFloat(4) + ";" + crjugadas.getFloat(5) + ";" + crjugadas.getInt(6);
                    }
                    imp = imp + crjugadas.getFloat(5);
                    crjugadas.moveToNext();
                }
            }
            crjugadas.deactivate();
            crjugadas.close();

            // The summed amount is rounded before it is sent in totals and later placed in dtconf.
            imp = modfecha.getRedondeado(imp);
            // For example, "2;15.0" means two plays worth 15.0.
            String totals = cantJug + ";" + imp;
            String strUrl = datosEqp.getUrl() + "rctck_v4_vlv.php?d=" + datosEqp.getdsp() + "&i=" + datosEqp.getIdEqp() + "&dt=" + fechored + "&t=" + totals + "&j=" + jugadas + "&c=" + settings.getString("cdc", "");
            Transporte transporte = new Transporte();
            // Long requests are sent as POST instead of in the URL
            if (strUrl.length() > 2000) {
                responseText = transporte.setPost(datosEqp.getUrl() + "/rctck_v4_vlv.php", datosEqp.getdsp(), datosEqp.getIdEqp(), fechored, totals, jugadas, settings.getString("cdc", ""));
            } else {
                responseText = transporte.enviar(modfecha.getStrUrl(strUrl));
            }
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + strUrl);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {

        }
    }

}
