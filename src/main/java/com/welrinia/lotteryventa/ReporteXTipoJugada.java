/*
 * Shows sales totals per play type for a date range, either for all lotteries or for one lottery.
 * On creation it opens the local SQLite database at R.string.dbpath and fills a picker with
 * "Todas" followed by the lottery names. It then runs askRepTipJug for today's range. Choosing a
 * lottery or either date updates the shared fields idlote, isLote, fechInic and fechFin, then
 * starts a new askRepTipJug. That task reads those fields, calls rpctpjgs_vlv.php on the server
 * and writes the returned totals into the edit fields. cargarx fills the same fields from the
 * local TICKET and DETATICKET tables.
 */
package com.welrinia.lotteryventa;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class ReporteXTipoJugada extends AppCompatActivity {
    Button btnLoterias, btnVolver,btnFechaIni,btnFechaFin;
    DatePickerDialog datePickerDialog;
    EditText edtQuiniela,edtPale,edtTripleta,edtSuper,edtTotal;
    /**
     * The database is opened in onCreate and closed by Volver. The Back key goes through Volver
     * too.
     */
    SQLiteDatabase Conn = null;
    SharedPreferences settings;
    DatosEquipos datosEqp;
    ModFecha modfecha;
    /**
     * -1 means no lottery is selected. getIdLote sets isLote from whether this ends up above -1.
     */
    int idlote=-1;
    /**
     * These hold the query form of the range dates, separate from the display text on the date
     * buttons. The date picker writes them as year-month-day.
     */
    String fechInic="",fechFin="";
    Context ctx;
    ServerResponses clsResp;
    boolean isLote=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_xtipo_jugada);
        ctx = this;
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        datosEqp = new DatosEquipos(this);
        // ModFecha is built from the stored "uf12h" int, which defaults to 0. All date text and
        // number formatting on this screen goes through it.
        modfecha = new ModFecha(settings.getInt("uf12h",0));
        OpendbConn();
        edtQuiniela= (EditText) findViewById(R.id.edtQuiniela);
        edtPale= (EditText) findViewById(R.id.edtPale);
        edtTripleta= (EditText) findViewById(R.id.edtTripleta);
        edtSuper= (EditText) findViewById(R.id.edtSuper);
        edtTotal= (EditText) findViewById(R.id.edtTotal);
        btnLoterias = (Button) findViewById(R.id.btnLoterias);
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnFechaIni= (Button) findViewById(R.id.btnFecha);
        btnFechaFin= (Button) findViewById(R.id.btnFechaFin);
        // Each button shows getFecActEsp text, while fechInic and fechFin keep the getFecActIng
        // form used in queries and URLs.
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin=modfecha.getFecActIng();
        // "Todas" is added before the names, so it sits at index 0. The dialog index therefore
        // maps to a name, not to a lottery id.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>( this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Todas");
        // Only NOMBRE is read here. The id is looked up again by name in getIdLote when a lottery
        // is chosen.
        Cursor cLot = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA FROM  LOTERIAS   ", null);
        if(cLot!=null ){
            if (cLot.moveToFirst()) {
                while ( !cLot.isAfterLast() ) {
                    arrayAdapter.add(cLot.getString(0));
                    cLot.moveToNext();
                }
            }
        }
        cLot.deactivate();
        cLot.close();
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Seleccione: ");
        builderSingle.setNegativeButton( "Cancelar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
            }
        } );
        // Selecting an entry sets the button label, resolves the id, and refreshes the report.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnLoterias.setText(arrayAdapter.getItem(which));
                // This must finish before execute(), because doInBackground reads isLote and
                // idlote. "Todas" leaves idlote at -1 when no LOTERIAS row has that name, so the
                // request then covers all lotteries.
                getIdLote(arrayAdapter.getItem(which));
                askRepTipJug atj = new askRepTipJug();
                atj.execute();
            }
        });
        btnLoterias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.show();
            }
        });
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is closed before moving to Reportes.
                ClosedbConn();
                Intent inte = new Intent();
                inte.setClass(ReporteXTipoJugada.this, Reportes.class);
                startActivity(inte);
                finish();
            }
        });
        btnFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date currently chosen.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ReporteXTipoJugada.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the +1. For example, picking
                        // March gives month 2, which is written through getDosDigitos(3).
                        btnFechaIni.setText(modfecha.getDosDigitos(day) + "/" + modfecha.getDosDigitos(month + 1) + "/" + year);
                        fechInic=year + "-" + modfecha.getDosDigitos(month + 1) + "-" + modfecha.getDosDigitos(day) ;
                        askRepTipJug atj = new askRepTipJug();
                        atj.execute();
                    }
                }, year, month, day);
                // The dialog itself is the listener for both buttons. Its positive button delivers
                // the chosen date to onDateSet, which starts a new report.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ReporteXTipoJugada.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        btnFechaFin.setText(modfecha.getDosDigitos(day) + "/" + modfecha.getDosDigitos(month + 1) + "/" + year);
                        fechFin=year + "-" + modfecha.getDosDigitos(month + 1) + "-" + modfecha.getDosDigitos(day) ;
                        askRepTipJug atj = new askRepTipJug();
                        atj.execute();
                    }
                }, year, month, day);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        // The first report runs with isLote false, so it covers all lotteries for today.
        askRepTipJug atj = new askRepTipJug();
        atj.execute();
    }
    /**
     * idlote is reset to -1 first, so a name with no matching row cannot keep an earlier id. If
     * several rows share the name, the first row's id is used.
     */
    private void getIdLote(String nom){
        idlote = -1;
        Cursor cLot = Conn.rawQuery("SELECT  IDLOTERIA FROM  LOTERIAS WHERE NOMBRE = ? ", new String[]{nom});
        if(cLot!=null ){
            if (cLot.moveToFirst())
                idlote = cLot.getInt(0) ;
        }
        cLot.deactivate();
        cLot.close();
        if(idlote>-1)
            isLote = true;
        else
            isLote = false;
    }
    /**
     * cargarx sums CANTIDAD by TIPO over tickets with VALIDO=1 whose FECHA lies in the range. TIPO
     * 1, 2 and 3 go to quiniela, pale and tripleta, and other TIPO values are ignored. For
     * example, rows (10,1), (5,2) and (20,1) give quiniela 30, pale 5 and total 35. edtSuper is
     * left unchanged.
     */
    private void cargarx(){
        int quiniela=0;
        int pale=0;
        int tripleta=0;
        Cursor c;
        // The filter is chosen from the button label, compared case-insensitively with "todas",
        // rather than from isLote.
        if(btnLoterias.getText().toString().toLowerCase().equals("todas")){
             c = Conn.rawQuery("SELECT CANTIDAD,TIPO   FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '"+fechInic+"' AND '"+fechFin+"'  AND   VALIDO=1 ",null);
        }else{
             c = Conn.rawQuery("SELECT CANTIDAD,TIPO   FROM TICKET  join DETATICKET on DETATICKET.ID =TICKET.ID WHERE FECHA BETWEEN '"+fechInic+"' AND '"+fechFin+"' AND VALIDO=1 AND IDLOTERIA="+idlote+"  ",null);
        }
        if(c!=null) {
            if (c.moveToFirst()) {
                do {
                    if (c.getInt(1) == 1)
                        quiniela += c.getInt(0);
                    else if (c.getInt(1) == 2)
                        pale += c.getInt(0);
                    else if (c.getInt(1) == 3)
                        tripleta += c.getInt(0);
                } while (c.moveToNext());
            }
        }
        c.deactivate();
        c.close();
        edtQuiniela.setText(modfecha.getNumEnt(quiniela));
        edtPale.setText(modfecha.getNumEnt(pale));
        edtTripleta.setText(modfecha.getNumEnt(tripleta));
        edtTotal.setText(modfecha.getNumEnt(quiniela+pale+tripleta));

    }
    /**
     * askRepTipJug shows a progress dialog on the UI thread and sends the request in
     * doInBackground. Its results are applied in onPostExecute, which also dismisses the dialog.
     */
    public class askRepTipJug extends AsyncTask <Void,Void,Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Reporte</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }
        @Override
        protected Void doInBackground (Void ...params){
            String URLString;
            // The "l" parameter is sent only when a specific lottery is selected. Both URLs carry
            // the device values from DatosEquipos, the date range and the stored "cdc" string.
            if(isLote)
                URLString = datosEqp.getUrl()+"rpctpjgs_vlv.php?"+"d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()+"&fi="+fechInic+"&ff="+fechFin+"&l="+
                        idlote+"&c="+settings.getString("cdc","" );
            else
                URLString = datosEqp.getUrl()+"rpctpjgs_vlv.php?"+"d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()+"&fi="+fechInic+"&ff="+fechFin+
                        "&c="+settings.getString("cdc","" );
            // The URL goes through getStrUrl before Transporte.enviar. onPostExecute treats an
            // empty responseText as a failed send.
            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            // The URL and response are logged only when the showtraza string resource is "1".
            if(getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate (Void...values){
        }
        @Override
        protected void onPostExecute (final Void unused){
            if (dialog != null)
                dialog.dismiss();
            if(!responseText.equals("")){
                clsResp = new ServerResponses(responseText,ctx);
                // With an "OK" response, a message of "0" means no tickets were found. The toast
                // shows both range dates in getFecEsp form.
                if(clsResp.getResp().equals("OK")) {
                    if(clsResp.getMsgOnly().equals("0"))
                        datosEqp.Toast("No se han encontrado ticket para esta fecha ("+modfecha.getFecEsp(fechInic)+") y ( "+modfecha.getFecEsp(fechFin)+") ");
                    else {
                        // The message is split on ";". Values 0 to 3 go to quiniela, pale,
                        // tripleta and super, and the total is the sum of those four. For example,
                        // "10;5;2;3;..." gives a total of 20.
                        String[] lsVen = clsResp.getMsgOnly().split(";");
                        float dblv =  modfecha.getTextFloatVal(lsVen[0]);
                        float dblp = modfecha.getTextFloatVal(lsVen[1]);
                        float dblt = modfecha.getTextFloatVal(lsVen[2]);
                        float dbls =  modfecha.getTextFloatVal(lsVen[3]);
                        float dblc = modfecha.getTextFloatVal(lsVen[4]);
                        float dblrp = modfecha.getTextFloatVal(lsVen[5]);
                        edtQuiniela.setText(modfecha.getNumDec(dblv));
                        edtPale.setText(modfecha.getNumDec(dblp));
                        edtTripleta.setText(modfecha.getNumDec(dblt));
                        edtSuper.setText(modfecha.getNumDec(dbls));
                        edtTotal.setText(modfecha.getNumDec(dblv +dblp+dblt+dbls));
                    }
                }else {
                    // Any response other than "OK" shows the server's message and leaves the
                    // fields unchanged.
                    datosEqp.showMsg(clsResp.getMsg());
                }
            }else{
                // An empty response offers a retry. "SI" runs a new askRepTipJug because an
                // AsyncTask instance can only be executed once. The new task reuses the current
                // dates and lottery.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        askRepTipJug atj = new askRepTipJug();
                        atj.execute();
                    }
                });
                builder.show();
            }
        }
    }
    /**
     * Opens only when no connection is held.
     */
    private void OpendbConn(){
        if(Conn==null) {
            Conn = SQLiteDatabase.openDatabase(
                    this.getString(R.string.dbpath), null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
    }
    private void ClosedbConn(){
        if(Conn!=null)
            Conn.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClosedbConn();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reporte_xtipo_jugada, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every Back press goes through Volver, with no repeat-count check. It closes the database and
     * returns to Reportes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            btnVolver.performClick();
            return true;
    }
    return super.onKeyDown(keyCode, event);
}
}
