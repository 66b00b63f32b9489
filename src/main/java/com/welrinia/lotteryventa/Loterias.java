/*
 * Shows the lotteries stored in the local SQLite table LOTERIAS, with counts of active and
 * inactive ones. The user can switch a lottery's ACTIVA flag or replace the whole table with data
 * downloaded from the server. Conn is opened in onCreate and shared by the item dialog and both
 * AsyncTasks, and nextActivity closes it before leaving. Both a toggle and a successful download
 * end by running askListNotas, which rereads the table, rebuilds the adapter and restores the
 * saved scroll position.
 */
package com.welrinia.lotteryventa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Loterias extends AppCompatActivity {

    SQLiteDatabase Conn = null;

    ListView listLoterias;
    SharedPreferences settings ;
    DatosEquipos datosEqp;
    Button btnActualizar;
    Button btnVolver;

    ModFecha modfecha;

    TextView tvReg,tvAct,tvIna;
    /**
     * Target activity for nextActivity; ProximaActivity sets it just before the call.
     */
    Class goClass;

    /**
     * index holds the first visible list position captured on an item click, and
     * timerDelayRunForScroll reapplies it after the list is reloaded.
     */
    int posRest,index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loterias);

        settings = getSharedPreferences("perfil", MODE_PRIVATE);

        OpendbConn();

        listLoterias = (ListView)findViewById(R.id.ListListado);
        // Built from the stored uf12h integer, which defaults to 0 when the preference is missing;
        // it later formats the counters and builds the request URL.
        modfecha= new ModFecha(settings.getInt("uf12h",0));
        datosEqp=new DatosEquipos(this);

        btnActualizar=(Button)findViewById(R.id.btnActualizar);
        btnVolver=(Button)findViewById(R.id.btnVolver);

        tvReg = (TextView)findViewById(R.id.tvReg);
        tvAct  = (TextView)findViewById(R.id.tvAct);
        tvIna = (TextView)findViewById(R.id.tvIna);

        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the download runs; onPostExecute enables it again.
                btnActualizar.setEnabled(false);
                new askBuscaLote().execute();
            }
        });

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ProximaActivity(Configuracion.class);
            }
        });

        listLoterias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listview, View view, int position, long id) {

                // The dialog takes its data from the tapped row's views, not from the adapter:
                // txt4 gives the name for the message, txt5 the IDLOTERIA for the update, and txt3
                // decides the direction.
                final TextView tvNombre = (TextView) view.findViewById(R.id.txt4);
                final TextView tvIDLote = (TextView) view.findViewById(R.id.txt5);
                final TextView tvActiva = (TextView) view.findViewById(R.id.txt3);

                AlertDialog.Builder builder = new AlertDialog.Builder(Loterias.this);

                posRest =listview.getPositionForView(view);
                index = listLoterias.getFirstVisiblePosition();

                // Only a txt3 text of exactly "1" leads to deactivation; any other text, including
                // an empty one, leads to activation.
                if (tvActiva.getText().toString().equals("1"))
                    builder.setTitle("Desactivar loterias");
                else
                    builder.setTitle("Activar loterias");
                if (tvActiva.getText().toString().equals("1"))
                    builder.setMessage("En realidad quieres (Desactivar) la loteria "+tvNombre.getText().toString()+"?");
                else
                    builder.setMessage("En realidad quieres (Activar) la loteria "+tvNombre.getText().toString()+"?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update runs on the UI thread with IDLOTERIA bound as a parameter,
                        // and the list is then reloaded so the new state and counters appear.
                        if (tvActiva.getText().toString().equals("1"))
                            Conn.execSQL("UPDATE LOTERIAS SET ACTIVA=0   WHERE   IDLOTERIA = ?  ", new Object[]{tvIDLote.getText().toString()});
                        else
                            Conn.execSQL("UPDATE LOTERIAS SET ACTIVA=1   WHERE   IDLOTERIA = ?  ", new Object[]{tvIDLote.getText().toString()});

                        new askListNotas().execute();

                        dialog.dismiss();
                    }

                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        new askListNotas().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loterias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void ProximaActivity(Class clase){
        this.goClass=clase;
        nextActivity();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to btnVolver, so the back key takes the same path as that button, closing
        // the database before switching to Configuracion.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Closes the database, starts goClass and finishes this activity, so returning here later
     * creates a new instance that reopens the connection.
     */
    private void nextActivity(){
        ClosedbConn();
        Intent i = new Intent();
        i.setClass(this, goClass);
        startActivity(i);
        finish();
    }

    private void OpendbConn()
    {
        // Opens only when no connection exists. OPEN_READWRITE opens the file without creating
        // it, so a missing file at the dbpath resource makes openDatabase throw.
        if (Conn==null)
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath),null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void ClosedbConn()
    {
        if (Conn!=null) {
            Conn.close();
            Conn = null;
        }
    }

    public void timerDelayRunForScroll(long time)
    {
        // The Handler posts to the calling thread's looper, here the UI thread from onPostExecute,
        // and applies the selection after time milliseconds; any exception from setSelection is
        // swallowed.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                try{
                    listLoterias.setSelection(index);
                }catch(Exception e){

                }
            }
        }, time);
    }

    //************************************************************************************************************
    //                              LISTAR LOTERIAS
    //************************************************************************************************************

    public class askListNotas extends AsyncTask<Void, Void, Void> {
        /**
         * cantReg counts all rows, and cantAct and cantIna split them by ACTIVA; doInBackground
         * resets them and onPostExecute reads them.
         */
        int cantReg,cantAct,cantIna;
        ProgressDialog dialog = null;
        final DlgHandler handler=new DlgHandler();
        /**
         * Filled on the background thread and handed to an adapter only in onPostExecute, after
         * doInBackground has finished.
         */
        ArrayList<buscResNota> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Loterias.this, "Cargando..", getString(R.string.cargando), false);
            handler.setDialog(dialog);
            results.clear();
            listLoterias.clearAnimation();
        }

        @Override
        protected void onPostExecute(final Void unused) {

            if(dialog != null) {
                dialog.dismiss();
            }

            // Setting a new adapter on every reload resets the scroll, so
            // timerDelayRunForScroll(100) then restores the saved index.
            listLoterias.setAdapter(new AdapBaseNota(Loterias.this, results,12));
            tvReg.setText("Cant: "+modfecha.getNumEnt(cantReg));
            tvAct.setText("Act: "+modfecha.getNumEnt(cantAct));
            tvIna.setText("Inac: "+modfecha.getNumEnt(cantIna));
            timerDelayRunForScroll(100);

        }

        @Override
        protected Void doInBackground(final Void... params) {

            Cursor C1=null;
            cantReg=0;
            cantAct=0;
            cantIna=0;

            // Columns are read by index: 0 is IDLOTERIA, 2 is NOMBRE, 3 is ACTIVA, and 4 to 6 are
            // HCIERRE, HCIERREDOM and HCIERRESAB, shown with the L/V, DOM and SAB prefixes.
            C1 = Conn.rawQuery("SELECT IDLOTERIA,ABREVIATURA,NOMBRE,ACTIVA,HCIERRE,HCIERREDOM,HCIERRESAB FROM LOTERIAS ORDER BY ORDEN ASC", null);
            if (C1 != null && C1.moveToFirst()){
                cantReg=C1.getCount();
                while (C1.isAfterLast() == false) {
                    buscResNota resLoteria = new buscResNota();
                    // Only an ACTIVA of 1 counts as active and any other value counts as inactive.
                    // Five rows with ACTIVA 1, 1, 0, 1, 0 give Cant 5, Act 3 and Inac 2.
                    if (C1.getInt(3)==1) {
                        resLoteria.setID("Activa");
                        cantAct++;
                    }else {
                        resLoteria.setID("Inactiva");
                        cantIna++;
                    }

                    resLoteria.setPre(C1.getString(2));
                    resLoteria.setMont(C1.getString(0));
                    resLoteria.setDesc("L/V: "+C1.getString(4)+"");
                    resLoteria.setCant("DOM: "+C1.getString(5)+"");
                    resLoteria.setExtra("SAB: "+C1.getString(6)+"");
                    results.add(resLoteria);
                    C1.moveToNext();
                }
            }
            C1.deactivate();
            C1.close();

            return null;
        }

    }

    //********************************************************************************************************************
    //                  CONSULTA LOTERIAS
    //********************************************************************************************************************
    public class askBuscaLote extends AsyncTask<Void, Void, Void> {

        ServerResponses clsResp;
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler=new DlgHandler();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Loterias.this, getString(R.string.app_name), getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(final Void unused) {

            if(dialog != null) {
                dialog.dismiss();
            }
            btnActualizar.setEnabled(true);

            // An empty response leads to a dialog whose SI button starts a new askBuscaLote; any
            // other text is parsed by ServerResponses.
            if(!responseText.equals(""))
            {
                clsResp=new ServerResponses(responseText,Loterias.this);
                // Only an "OK" result replaces the table; any other result shows the server
                // message and leaves the stored lotteries untouched.
                if(clsResp.getResp().equals("OK"))
                {
                    // With an empty where clause the whole table is cleared, so afterwards it
                    // holds only what this response lists.
                    Conn.delete("LOTERIAS", "", null);
                    // Records are split on "!" and fields on ";", in the order IDLOTERIA,
                    // ABREVIATURA, NOMBRE, HCIERRE, ORDEN, HCIERREDOM, HCIERRESAB. For example,
                    // "5;AB;Nombre;12:00;2;11:00;11:30" becomes one row with ORDEN 2. Empty trailing
                    // fields, as in "5;AB;Nombre;12:00;2;;", are kept as empty times.
                    String lotesArr[] = clsResp.getMsgOnly().split("!");
                    ArrayList<String> listNot = new ArrayList<String>();

                    String IDLOTERIA,ABREVIATURA,NOMBRE,hcierre,orden,horadom,horasab;

                    for(int i=0; i < lotesArr.length; i++){
                        String campos[] = lotesArr[i].split(";", -1);
                        IDLOTERIA = campos[0];
                        ABREVIATURA = campos[1];
                        NOMBRE = campos[2];
                        hcierre = campos[3];
                        orden = campos[4];
                        horadom = campos[5];
                        horasab = campos[6];

                        // ACTIVA is not among the inserted columns, so its value in new rows comes
                        // from the table definition.
                        Conn.execSQL("INSERT INTO  LOTERIAS (IDLOTERIA,ABREVIATURA,NOMBRE,HCIERRE,ORDEN,HCIERREDOM,HCIERRESAB)VALUES " +
                                "( ?,?,?,? ,? ,?  ,? );",
                                new Object[]{IDLOTERIA,ABREVIATURA,NOMBRE,hcierre,orden,horadom,horasab});

                    }
                    // The sale's open check reads the CIERRE* columns.
                    Conn.execSQL("UPDATE LOTERIAS SET CIERRELAV=HCIERRE, CIERREDOM=HCIERREDOM, CIERRESAB=HCIERRESAB");
                    new askListNotas().execute();
                }
                else
                    datosEqp.showMsg(clsResp.getMsg());
            }
            else
            {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Loterias.this);
                builder.setTitle(getString(R.string.app_name))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                new askBuscaLote().execute();
                            }
                        })
                        .setNegativeButton("NO", new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                builder.show();
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            String URLString;
            // The URL joins datosEqp.getUrl(), getlote.php, p from modfecha.getFecActIng() and i
            // fixed at 0; modfecha.getStrUrl processes it before Transporte sends it, and the
            // reply is kept for onPostExecute.
            URLString=datosEqp.getUrl()+"getlote.php?p="+modfecha.getFecActIng()+"&i=0";
            Transporte trans=new Transporte();
            responseText=trans.enviar(modfecha.getStrUrl(URLString));

            // Runs only when the showtraza string resource equals "1", and writes the URL and raw
            // response at error level.
            if(getString(R.string.showtraza).equals("1"))
            {
                Log.e("ERR INI", "[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
        }
    }

}
