/*
 * Runs a balance screen that, for a start and end date, asks a remote service for ticket counts,
 * amounts and commissions, shows them, and derives a profit, break-even or loss figure as sales
 * minus prizes minus commissions. The askCuadre background task fetches and parses these figures
 * at start-up and after each date choice. It stores them in shared fields and TextViews, and the
 * print routines later read the TextViews back as text. Printing goes through a Bluetooth service,
 * where Print() runs from mHandler once the connection reports state 3, or directly through
 * Impresion_Ticket in Print3(). A second task, askBuscaNums, fills a local table and a list dialog
 * whose selection opens a notes dialog, and leaving the screen closes the local database before
 * the activity finishes.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The report figures live in fields shared by the click listeners, the AsyncTask result callbacks
 * and mHandler. All three run on the main thread, while doInBackground only reads the date strings
 * and settings to build its URL.
 */
public class Cuadre extends AppCompatActivity {

    /**
     * Message kinds that the Bluetooth service posts to mHandler. MESSAGE_READ, MESSAGE_WRITE and
     * MESSAGE_STATE_CHANGE are also reused as plain values of PrintState.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    // Intent请求码
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Only REQUEST_ENABLE_BT is passed to startActivityForResult, from onStart.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;

    /**
     * Charset name handed to PrinterCommand.POS_Print_Text as its lang argument in Print().
     */
    private static final String CHINESE = "GBK";

    Button btnVolver;
    Button btnFechaIni;
    Button btnFechaFin;

    TextView tvResultado;
    TextView tvTotPremios;
    TextView tvTotalVenta;
    TextView tvCanTickVal;
    TextView tvMonTickVal;
    TextView tvCanticCob;
    TextView tvCantTickCob;
    TextView tvCantTickPrem;
    TextView tvMontTickPrem;
    TextView tvMontTickCob;
    TextView tvMontporpag;
    TextView tvCanTickTot;
    TextView tvCanAnul;
    TextView tvMonAnul;
    TextView tvMonTickTot;

    TextView tvComxVenta;
    TextView tvComBenef;
    TextView tvTotCom;

    TextView tvMensaje;
    TextView tvTitulo;

    TextView tvestado;
    TextView tvComTotal;

    /**
     * Profile preferences. uf12h configures ModFecha, nomb, eslog, dir, telf and vend feed the
     * printed header and note, and cdc is sent with the report query.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    ModFecha modfecha;
    Context ctx;
    /**
     * Opened in onCreate and closed in nextActivity. getPorcComis and askBuscaNums read and write
     * through it, so it must be open when they run.
     */
    SQLiteDatabase Conn=null;
    DatePickerDialog datePickerDialog;

    ServerResponses clsResp;
    DatosEquipos datosEqp;

    Dialog dialogLotDispOrej;
    Dialog dialogTermsOrej;


    CheckBox chkEntendido;
    Button btnVerPublicacion;
    ListView lvLoteDisp;

    Class goClass;

    /**
     * Set from txt1 of the tapped row in the lot dialog, which holds the LOTEDISPOREJA.ID value.
     * It stays at -1 until a row is chosen.
     */
    String idPub="-1";
    /**
     * Query range in the year-month-day form sent to the server. Both start as today's date and
     * are replaced by the date pickers, with no check that the start comes before the end.
     */
    String fechInic,fechFin;

    //Print
    Impresion_Ticket clsImpresion;

    boolean adLoaded=false;
    boolean isAdVideo=false;
    boolean isAppActive=true;

    /**
     * Last Bluetooth state recorded by mHandler. Only MESSAGE_STATE_CHANGE, meaning connected,
     * makes the print routines stop and drop the service after printing.
     */
    int PrintState=-1;
    String listTickNOProc="";

    /**
     * Filled from the server reply in askCuadre. When cantTickVal plus cantTickNul is 0, the print
     * button refuses to print.
     */
    int cantTickVal=0;
    /**
     * Reset before each query. When it is above zero, both print routines add a note with the
     * vendor name and this count.
     */
    int cantTickNoProc=0;
    int cantTickPre=0;
    int cantTickNul=0;

    int pagado;
    int nopagado;

    /**
     * Monetary totals parsed from the reply and combined in onPostExecute into the displayed
     * result.
     */
    float motTicVal=0;
    float motTicPre=0;
    float motTicAnul=0;

    /**
     * Sales and benefit commissions from the reply. They are subtracted from the
     * sales-minus-prizes figure.
     */
    float comxven=0;
    float comxben=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DatosEquipos is built before ModFecha and Impresion_Ticket because the printer helper
        // takes its Bluetooth address and print mode from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuadre);



        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        ctx=this;

        datosEqp=new DatosEquipos(this);

        // ModFecha's formatting mode comes from the uf12h preference, which defaults to 0.
        modfecha=new ModFecha(settings.getInt("uf12h",0));

        //impresion ticket
        clsImpresion=new Impresion_Ticket(this,datosEqp.getBTdir(),datosEqp.getModPrint());

        // Get local Bluetooth adapter
         mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        btnVolver=(Button)findViewById(R.id.btnVolver);
        btnFechaIni=(Button)findViewById(R.id.btnFechaIni);
        btnFechaFin=(Button)findViewById(R.id.btnFechaFin);


        // Leaves for Reportes and finishes this activity. The back key reuses this listener
        // through performClick.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(Reportes.class);
            }
        });

        // The database must be open before any dialog list or commission query uses Conn.
        OpendbConn();

        //Datos Orejas
        dialogLotDispOrej=new Dialog(this);
        dialogLotDispOrej.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These dialogs cannot be cancelled. The lot dialog closes through a list tap or its back
        // button, and the notes dialog closes only through its back button, which leaves for
        // MenuPrincipal.
        dialogLotDispOrej.setCancelable(false);
        dialogLotDispOrej.setContentView(R.layout.dlglotdisporejas);

        Button btnVolverLote=(Button)dialogLotDispOrej.findViewById(R.id.btnVolver);
        lvLoteDisp=(ListView)dialogLotDispOrej.findViewById(R.id.lvLoteDisp);
        TextView tvDiaDisp=(TextView)dialogLotDispOrej.findViewById(R.id.tvTitulo);

        tvDiaDisp.setText("Orejas disponibles para:");

        //Datos del Terminos de USO
        dialogTermsOrej=new Dialog(this);
        dialogTermsOrej.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTermsOrej.setCancelable(false);
        dialogTermsOrej.setContentView(R.layout.dlgtermorejas);

        tvMensaje=(TextView)dialogTermsOrej.findViewById(R.id.tvMensaje);
        tvTitulo=(TextView)dialogTermsOrej.findViewById(R.id.tvTitulo);
        Button btnVolverTerms=(Button)dialogTermsOrej.findViewById(R.id.btnVolver);
        btnVerPublicacion=(Button)dialogTermsOrej.findViewById(R.id.btnVerPublicacion);

        chkEntendido=(CheckBox)dialogTermsOrej.findViewById(R.id.chkEntendido);

        // Stays hidden until chkEntendido is ticked, as handled in the checkbox listener below.
        btnVerPublicacion.setVisibility(View.INVISIBLE);


        Button btnImprimir=(Button)findViewById(R.id.btnImprimir);

        tvResultado=(TextView)findViewById(R.id.tvResultado);
        tvTotPremios=(TextView)findViewById(R.id.tvTotPremios);
        tvTotalVenta=(TextView)findViewById(R.id.tvTotalVenta);
        tvCanTickVal=(TextView)findViewById(R.id.tvCanTickVal);
        tvCanTickTot=(TextView)findViewById(R.id.tvCanTickTot);
        tvCanAnul=(TextView)findViewById(R.id.tvCanAnul);
        tvMonTickVal=(TextView)findViewById(R.id.tvMonTickVal);
        tvMonAnul=(TextView)findViewById(R.id.tvMonAnul);
        tvMonTickTot=(TextView)findViewById(R.id.tvMonTickTot);

        tvCanticCob=(TextView)findViewById(R.id.tvCanticCob);
        tvCantTickCob=(TextView)findViewById(R.id.tvCantTickCob);
        tvCantTickPrem=(TextView)findViewById(R.id.tvCantTickPrem);
        tvComTotal=(TextView)findViewById(R.id.tvComTotal);

        tvComxVenta=(TextView)findViewById(R.id.tvComxVenta);
        tvComBenef=(TextView)findViewById(R.id.tvComBenef);
        tvTotCom=(TextView)findViewById(R.id.tvTotCom);


        tvMontTickPrem=(TextView)findViewById(R.id.tvMontTickPrem);
        tvMontTickCob=(TextView)findViewById(R.id.tvMontTickCob);
        tvMontporpag=(TextView)findViewById(R.id.tvMontporpag);
        tvestado=(TextView)findViewById(R.id.tvestado);


        // The buttons show the date in the day/month/year form while the fech fields hold the
        // server form. Both must change together or the printed range and the queried range drift
        // apart.
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin=modfecha.getFecActIng();
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic=modfecha.getFecActIng();



        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(Cuadre.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                btnFechaFin.setText(modfecha.getDosDigitos(dayOfMonth)+ "/"+modfecha.getDosDigitos(monthOfYear + 1) + "/"+year  );

                                // DatePicker months are zero-based, so monthOfYear + 1 gives the
                                // calendar month number used in both strings.
                                fechFin=year+ "-"+modfecha.getDosDigitos(monthOfYear + 1) + "-"+modfecha.getDosDigitos(dayOfMonth);
                                // Each pick reloads the report at once with the new range.
                                new askCuadre().execute();

                            }
                        }, mYear, mMonth, mDay);

                // The dialog is its own click listener, so the positive button still delivers
                // onDateSet and the negative one cancels. These calls only relabel the buttons.
                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });

        btnFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(Cuadre.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                btnFechaIni.setText(modfecha.getDosDigitos(dayOfMonth)+ "/"+modfecha.getDosDigitos(monthOfYear + 1) + "/"+year );
                                // Same conversion as the end date: the zero-based month plus one,
                                // then the year-month-day order for the server.
                                fechInic=year+ "-"+modfecha.getDosDigitos(monthOfYear + 1) + "-"+modfecha.getDosDigitos(dayOfMonth);

                                new askCuadre().execute();

                            }
                        }, mYear, mMonth, mDay);

                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is nothing to print when the last reply had no valid and no cancelled
                // tickets.
                if(cantTickVal+cantTickNul==0)
                    datosEqp.showMsg("Lo sentimos, pero no encontramos nada para imprimir");
                else{
                    // The Bluetooth check comes before the printer mode is read, so even mode 3,
                    // the integrated printer, is refused on a device without an adapter.
                    if (mBluetoothAdapter == null)
                    {
                        datosEqp.showMsg("No se puede imprimir "+settings.getString("nomb","Usuari@")+", este dispositivo no soporta bluetooth");

                    }else{
                        if(datosEqp.isPrintSel()){

                            // Printing goes ahead only when isReadyImps reports true.
                            if(datosEqp.isReadyImps())
                            {

                                // 1: sin impresora, 2: impresora bluetooth, 3: impresora integrada
                                if(datosEqp.getModPrint()!=1){
                                    // Mode 2 only starts the connection. The text is sent later by
                                    // Print() from mHandler once the service reports that it is
                                    // connected.
                                    if( datosEqp.getModPrint()==2)
                                        ConnectDevice();
                                    else
                                    {
                                        if(datosEqp.getModPrint()==3)
                                            Print3();
                                    }



                                }
                            }


                        }else {
                            // When no printer has been chosen yet, the chooser gets a listener
                            // that starts a Bluetooth connection once it returns.
                            datosEqp.selPrintSelected(new dEQPListener());
                        }

                    }

                }

            }
        });

        // The tapped row's txt1 holds the ID column stored by askBuscaNums. tos, the detail text
        // of that same reply, becomes the note shown next.
        lvLoteDisp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogLotDispOrej.dismiss();
                TextView txt1=(TextView)view.findViewById(R.id.txt1);

                idPub=txt1.getText().toString();
                tvMensaje.setText(tos);
                tvTitulo.setText("Favor de leer la nota");
                dialogTermsOrej.show();
            }
        });

        // The view button's visibility mirrors the checkbox on every tap.
        chkEntendido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chkEntendido.isChecked())
                    btnVerPublicacion.setVisibility(View.VISIBLE);
                else
                    btnVerPublicacion.setVisibility(View.INVISIBLE);

            }
        });

        // Both dialog back buttons leave for MenuPrincipal rather than only closing the dialog,
        // which closes the database and finishes this screen.
        btnVolverLote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(MenuPrincipal.class);
            }
        });

        btnVolverTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(MenuPrincipal.class);
            }
        });

        // First load, with today's date on both ends of the range.
        new askCuadre().execute();
    }


    /**
     * Salida ignores its flag and always calls ConnectDevice after a printer has been chosen.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener {
        @Override
        public void Salida(boolean bandera) {
            ConnectDevice();
        }

    }



    /**
     * Reads the first row of COMISION into porcComVent and porcComGanancia. If there are no rows,
     * both keep their previous values, which are 0 at start, and the cursor is closed before
     * returning.
     */
    private void getPorcComis() {
        Cursor cur=Conn.rawQuery("SELECT COMISXVENTA,COMISXGANACIA   " +
                "FROM  COMISION  " +
                " ",null);

        if(cur!=null)
            if(cur.moveToFirst()){
                porcComVent=cur.getFloat(0);
                porcComGanancia=cur.getFloat(1);

            }

        cur.deactivate();
        cur.close();
    }

    /**
     * Paid and unpaid prize amounts. Their sum is motTicPre.
     */
    float motTicPag=0;
    float motTicNoPag=0;

    /**
     * Commission percentages loaded by getPorcComis.
     */
    float porcComVent=0;
    float porcComGanancia=0;

    /**
     * Fetches the balance for fechInic to fechFin and fills the screen. A fresh instance is
     * created for every run, because an AsyncTask can execute only once.
     */
    public class askCuadre extends AsyncTask<Void, Void, Void>{


        /**
         * Still empty after doInBackground when no reply came back, which onPostExecute turns into
         * a retry prompt.
         */
        String responseText="";

        ProgressDialog dialog = null;
        final DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            // Clears the valid, prize and paid/unpaid counters before the new query, so a failed
            // or empty query leaves these at zero for the print check.
            motTicVal=0;
            cantTickVal=0;
            motTicPre=0;

            cantTickNoProc=0;
            cantTickPre=0;
            pagado=0;
            nopagado=0;

            dialog = ProgressDialog.show(ctx,  Html.fromHtml("<font color='#ffffff'>Cuadre</font>"),  Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);

        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null)
                dialog.dismiss();

            // A non-empty reply is wrapped in ServerResponses, which supplies the status, the
            // message and the payload read below.
            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,ctx);

                if(clsResp.getResp().equals("OK")){

                    // A payload of exactly "0" means there are no tickets in the range. Only a
                    // toast is shown and the TextViews keep their previous text.
                    if(clsResp.getMsgOnly().equals("0"))
                        datosEqp.Toast("No se han encontrado ticket para esta fecha ("+modfecha.getFecEsp(fechInic)+") y ( "+modfecha.getFecEsp(fechFin)+") ");
                    else{

                        // The payload has ten ';' fields, in this order: valid count, cancelled
                        // count, valid amount, cancelled amount, paid prize count, unpaid prize
                        // count, paid prize amount, unpaid prize amount, sales commission and
                        // benefit commission. A payload with fewer fields makes the indexing
                        // throw.
                        String[]ini=clsResp.getMsgOnly().split(";");

                        cantTickVal=modfecha.getTextInttVal(ini[0]);
                        cantTickNul=modfecha.getTextInttVal(ini[1]);



                        motTicVal=modfecha.getTextFloatVal(ini[2]);
                        motTicAnul=modfecha.getTextFloatVal(ini[3]);


                        pagado=modfecha.getTextInttVal(ini[4]);
                        nopagado=modfecha.getTextInttVal(ini[5]);
                        // For example, pagado 2 and nopagado 1 give cantTickPre 3 prized tickets.
                        cantTickPre=pagado+nopagado;


                        motTicPag=modfecha.getTextFloatVal(ini[6]);
                        motTicNoPag=modfecha.getTextFloatVal(ini[7]);
                        motTicPre=motTicPag+motTicNoPag;

                        comxven=modfecha.getTextFloatVal(ini[8]);
                        comxben=modfecha.getTextFloatVal(ini[9]);



                        // The prize total shown is paid plus unpaid. For example, 300 plus 150
                        // shows 450.
                        tvMontTickPrem.setText(modfecha.getNumDec( (motTicPag+motTicNoPag )));
                        tvMontTickCob.setText(modfecha.getNumDec(motTicPag));
                        tvMontporpag.setText(modfecha.getNumDec(motTicNoPag));

                        tvCantTickPrem.setText(modfecha.getNumEnt(cantTickPre));

                        tvCanTickVal.setText(modfecha.getNumEnt(cantTickVal) );
                        tvCanAnul.setText(modfecha.getNumEnt(cantTickNul) );
                        tvCanTickTot.setText  (modfecha.getNumEnt( (cantTickVal+cantTickNul))  );

                        tvMonAnul.setText(modfecha.getNumDec(motTicAnul));
                        tvMonTickVal.setText(modfecha.getNumDec(motTicVal));
                        tvMonTickTot.setText(modfecha.getNumDec((motTicVal+motTicAnul)));

                        tvTotPremios.setText(modfecha.getNumDec(motTicPre));
                        tvTotalVenta.setText(modfecha.getNumDec(motTicVal));

                        tvCantTickCob.setText(modfecha.getNumEnt(pagado));

                        // cantTickPre minus pagado equals nopagado, the count still to be paid.
                        tvCanticCob.setText(modfecha.getNumEnt(cantTickPre-pagado));


                        // A commission of zero or less is shown through the integer formatter as 0
                        // instead of being formatted as a decimal.
                        if(comxven>0)
                            tvComxVenta.setText(modfecha.getNumDec(comxven));
                        else
                            tvComxVenta.setText(modfecha.getNumEnt(0));

                        if(comxben>0)
                            tvComBenef.setText(modfecha.getNumDec(comxben));
                        else
                            tvComBenef.setText(modfecha.getNumEnt(0));


                        tvTotCom.setText(modfecha.getNumDec((comxven+comxben)));
                        tvComTotal.setText(modfecha.getNumDec((comxven+comxben)));

                        // For example, sales 500, prizes 450 and commissions 25 + 10 give (500 -
                        // 450) - 35 = 15, which takes the profit branch.
                        float resul=(motTicVal-motTicPre)  -(comxven+comxben );

                        tvResultado.setText(modfecha.getNumDec(resul) );


                        // Colours are ARGB. A positive result paints the label and value green
                        // with black text, zero paints them white, and a negative result paints
                        // them red with white text.
                        if(resul>0 ) {
                            tvestado.setText("Beneficio:");
                            tvResultado.setBackgroundColor(Color.GREEN);
                            tvestado.setBackgroundColor(Color.GREEN);

                            tvResultado.setTextColor( Color.BLACK);
                            tvestado.setTextColor( Color.BLACK);
                        }
                        else{

                            // This is an exact float comparison, so only a result of exactly 0 is
                            // shown as balanced.
                            if(resul==0) {
                                tvestado.setText("Balanceado:");
                                tvResultado.setBackgroundColor(Color.WHITE);
                                tvestado.setBackgroundColor(Color.WHITE);

                                tvResultado.setTextColor( Color.BLACK);
                                tvestado.setTextColor( Color.BLACK);
                            }
                            else{
                                tvResultado.setBackgroundColor(Color.RED);
                                tvestado.setBackgroundColor(Color.RED);
                                tvResultado.setTextColor( Color.WHITE);
                                tvestado.setTextColor( Color.WHITE);

                                tvestado.setText("Perdida:");
                            }

                        }

                    }



                }
                else
                    datosEqp.showMsg(clsResp.getMsg());
            }
            else{
                // No reply at all offers a retry. SI starts a new task with the same range, and NO
                // just closes the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")

                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // A new instance is needed because the finished task cannot be
                                // executed again.
                                new askCuadre().execute();
                            }
                        });

                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            Transporte t=new Transporte();

            // The query carries the device value, the equipment id, the start and end dates in
            // year-month-day form, and the cdc preference, which is empty if it is not set.
            String URLString=datosEqp.getUrl()+"rpcdr_vlv.php?"+
                    "d="+datosEqp.getdsp()+
                    "&i="+datosEqp.getIdEqp()+
                    "&fi="+fechInic+
                    "&ff="+fechFin+
                    "&c="+settings.getString("cdc", "");

            // The URL is passed through modfecha.getStrUrl before sending, and the returned text
            // is kept for onPostExecute.
            responseText=t.enviar(modfecha.getStrUrl(URLString));

            // The URL and the reply are logged only when the showtraza string resource equals "1".
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString);
                Log.e("ERR INI", "[responseText]: "+responseText);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * goClass must be set before nextActivity reads it.
     */
    private void ProximaActivity(Class activityclass){
        goClass = activityclass;
        nextActivity();
    }


    private void nextActivity() {
        // The database is closed before leaving, so nothing may use Conn after this point.
        ClosedbConn();
        Intent in = new Intent();
        in.setClass(Cuadre.this, goClass);
        startActivity(in);
        Cuadre.this.finish();
    }


    //PRINT Start
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Bluetooth service used to talk to the printer
     */
    private BluetoothService mService = null;

    /**
     * Establish connection with the printer whose address is stored in the device settings.
     */
    private void ConnectDevice() {
        // Get the device MAC address
        if(BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())){
            // Get the BLuetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            // Attempt to connect to the device
            mService.connect(device);
        }
    }

    /**
     * Creates the Bluetooth service used for printing.
     */
    private void BluetoothServiceInit() {
        // mHandler receives the service's state messages. It is a field initialiser, so it already
        // exists when onStart calls this method.
        mService = new BluetoothService(this, mHandler);
    }


    /**
     * Pads to limit characters, on the right for tipo "D" and on the left for any other value. A
     * string already at or over limit comes back unchanged. For example, "7" with 3 and "D" gives
     * "7  ".
     */
    public String CompletarMarg(String cadena,int limit,String tipo) {
        //Agrega espacios en Blanco por derecha ("D") o por izquierda
        int lar = cadena.length();
        for (int i = 0; i < (limit - lar); i++) {
            if(tipo.equals("D"))
                cadena = cadena + " ";
            else
                cadena =" "+cadena;
        }
        return cadena;
    }


    /**
     * For example, "150.00" with limit 22 gives 16 spaces and then the text, so a 10-character
     * label plus this value fills a 32-column ticket line.
     */
    public String CompletarI(String cadena,int limit) {
        //Agrega espacios en Blanco por izquierda
        int lar = cadena.length();
        for (int i = 0; i < (limit - lar); i++) {
            cadena =" "+cadena;
        }
        return cadena;
    }

    /**
     * Same loop as CompletarI with the spaces appended. For example, "ab" with limit 4 gives "ab
     * ".
     */
    public String CompletarD(String cadena,int limit) {


        //Agrega espacios en Blanco por derecha
        int lar = cadena.length();
        for (int i = 0; i < (limit - lar); i++) {
            cadena = cadena + " ";
        }
        return cadena;
    }

    /**
     * Adds limit minus length spaces, alternating left then right, so an odd surplus puts the
     * extra space on the left. For example, "AB" with limit 5 gives "  AB ". Longer strings are
     * returned unchanged.
     */
    public String CentrarEspacio(String value,int limit) {
        int lar = value.length();
        int std = limit - lar;
        for (int k = 0; k < (std); k++) {
            if (k % 2 == 0)
                value = " " + value;
            else
                value = value + " ";
        }

        return value;

    }

    /**
     * Fills the gap so the two strings together span 32 columns. For example, "A" and "B" give
     * "A", 30 spaces and "B". If the two are longer than 32, no spaces are added.
     */
    public String CompletMed(String cadenaL,String cadenaR) {
        //Agrega espacios en Blanco entre ambas cadenas hasta 32 caracteres
        String valor[] = new String[] { cadenaL, cadenaR };
        int lengthL = valor[0].length();
        int lengthR = valor[1].length();
        for (int i = 0; i < (32 - (lengthL + lengthR)); i++) {
            cadenaL = cadenaL + " ";
        }
        return cadenaL + valor[1];
    }

    /**
     * The loop bound re-reads the growing length while i also rises. For example, "12" becomes
     * "012" and then "0012" before the test fails.
     */
    private String complete(String cadena) {
        for (int i = 0; i < (5 - cadena.length()); i++) {
            cadena = "0" + cadena;
        }

        return cadena;
    }

    /**
     * Sends data to the printer
     * @param data
     *            a byte array to send
     */
    private void SendDataByte(byte[] data) {
        // 3: conectado
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            // Without state 3 the block is dropped after a toast and is not queued. Each call
            // decides on its own, so a print can lose some blocks and not others.
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }



    private void Print3(){
        // Opens the printer socket. Every setDataCmd and printData call below goes through it
        // until setCloseSocket.
        clsImpresion.setImprimirSocket();


        // Header: the centred bold business name, then the slogan, address and phone. Each of the
        // last three is skipped only when the stored value is empty, and missing keys fall back to
        // demo text.
        clsImpresion.setDataCmd( clsImpresion.center());
        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.setDataCmd( clsImpresion.ZH());
        clsImpresion.printData( CentrarEspacio(settings.getString("nomb","Banca Demo"),32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));
        clsImpresion.setDataCmd( clsImpresion.normal());


        if(!"".equals(settings.getString("eslog","Eslogan Demo")))
            clsImpresion.printData( CentrarEspacio(settings.getString("eslog","Eslogan Demo"),32));

        if(!"".equals(settings.getString("dir","Direccion Demo")))
            clsImpresion.printData( CentrarEspacio(settings.getString("dir","Direccion Demo"),32));

        if(!"".equals(settings.getString("telf","000-000-0000")))
            clsImpresion.printData( CentrarEspacio(settings.getString("telf","000-000-0000"),32));



        // The test-mode banner, and the footer line further down, are printed only when
        // isAppActive is false.
        if(!isAppActive){
            clsImpresion.setDataCmd( clsImpresion.bold(true));
            clsImpresion.printData( CentrarEspacio("**MODO DE PRUEBA**",32));
            clsImpresion.setDataCmd( clsImpresion.bold(false));
        }


        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("REPORTE",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));


        // The range is printed from the button captions, so it appears in the day/month/year form.
        clsImpresion.printData(CentrarEspacio( "Del "+btnFechaIni.getText().toString()+" al "+btnFechaFin.getText().toString(),32));

        clsImpresion.printData("--------------------------------");

        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("Cantidad de Ticket",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));

        // Values are read back from the TextViews, so the ticket shows what the last successful
        // query displayed.
        clsImpresion.printData(" Validos: "+CompletarI( tvCanTickVal.getText().toString(),22));
        clsImpresion.printData("Anulados: "+CompletarI( tvCanAnul.getText().toString(),22));
        clsImpresion.printData("   Total: "+CompletarI( tvCanTickTot.getText().toString(),22));

        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("Montos de Ticket",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));

        clsImpresion.printData(" Validos: "+CompletarI( tvMonTickVal.getText().toString(),22));
        clsImpresion.printData("Anulados: "+CompletarI( tvMonAnul.getText().toString(),22));
        clsImpresion.printData("   Total: "+CompletarI( tvMonTickTot.getText().toString(),22));


        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("Tickets Premiados",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));

        // An 11-character label plus 21 columns makes the 32-column line.
        clsImpresion.printData("Premiados: "+CompletarI( tvCantTickPrem.getText().toString(),21));
        clsImpresion.printData("  Pagados: "+CompletarI( tvCantTickCob.getText().toString(),21));
        clsImpresion.printData("Por Pagar: "+CompletarI( tvCanticCob.getText().toString(),21));


        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("Comision",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));

        // A 14-character label plus 18 columns makes 32.
        clsImpresion.printData("Com. x Venta: "+CompletarI( tvComxVenta.getText().toString(),18));
        clsImpresion.printData("Com. x Benef: "+CompletarI( tvComBenef.getText().toString(),18));
        clsImpresion.printData("Total Comisi: "+CompletarI( tvTotCom.getText().toString(),18));


        clsImpresion.setDataCmd( clsImpresion.bold(true));
        clsImpresion.printData( CentrarEspacio("Resultado",32));
        clsImpresion.setDataCmd( clsImpresion.bold(false));

        // A 12-character label plus 20 columns makes 32.
        clsImpresion.printData("Tick Total: "+CompletarI( tvTotalVenta.getText().toString(),20));
        clsImpresion.printData("   Premios: "+CompletarI( tvTotPremios.getText().toString(),20));
        clsImpresion.printData("  Comision: "+CompletarI( tvComTotal.getText().toString(),20));
        clsImpresion.printData("     Total: "+CompletarI( tvResultado.getText().toString(),20));


        clsImpresion.printData("--------------------------------");


        // The note is neither padded nor split, so long vendor names run past 32 columns.
        if(cantTickNoProc>0)
            clsImpresion.printData("Nota: "+settings.getString("vend","Vendedor Demo")+".Hay ("+cantTickNoProc+") tickets, que aun no se han procesado");


        clsImpresion.printData( CentrarEspacio("IMPRESO",32));
        clsImpresion.printData( "Fecha: "+modfecha.getFecActEsp()+" Hora: "+modfecha.getHora());

        if(!isAppActive){
            clsImpresion.setDataCmd( clsImpresion.bold(true));
            clsImpresion.printData( CentrarEspacio("www.ventas-app.example/app/",32));
            clsImpresion.setDataCmd( clsImpresion.bold(false));
        }


        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");

        // The socket is closed first. The Bluetooth service is then stopped only if mHandler last
        // recorded a connection.
        clsImpresion.setCloseSocket();
        // Once mService is set to null, only onStart creates a new one, through BluetoothServiceInit.
        if(PrintState==MESSAGE_STATE_CHANGE){
            if (mService != null) {
                mService.stop();
                mService = null;
            }


        }

    }

    /**
     * Prints text.
     */
    private void Print() {
        // Print text
        String msg = "";

        // Prints the same layout as Print3, but as printer command bytes sent through
        // SendDataByte. It is called from mHandler once the service reports state 3.
        String lang = CHINESE;



        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb","Banca Demo"),32) + "\n",
				lang, 0, 0, 2, 0));

        if(!"".equals(settings.getString("eslog","Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("eslog","Eslogan Demo"),32) + "\n",
                    lang, 0, 0, 0, 0));

        // Both defaults are non-empty, so a missing dir or telf key still prints the demo text.
        if(!"".equals(settings.getString("dir","Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("dir","Direccion Demo"),32) + "\n",
                    lang, 0, 0, 0, 0));

        if(!"".equals(settings.getString("telf","Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("telf","000-000-0000"),32) + "\n",
                    lang, 0, 0, 0, 0));


        msg = "";

        if(!isAppActive){
            SendDataByte(PrinterCommand.POS_Set_Bold(1));

            msg = CentrarEspacio("**MODO DE PRUEBA**",32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 1, 0));

            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }


        msg += CentrarEspacio("REPORTE",32)+"\n";


        msg+=CentrarEspacio( "Del "+btnFechaIni.getText().toString()+" al "+btnFechaFin.getText().toString() ,32)+"\n";

        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));





        msg ="";
        msg +="--------------------------------"+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));

        // Each section title is wrapped in bold on and bold off commands so that only the title
        // line is bold.
        msg =CentrarEspacio("Cantidad de Ticket",32)+"\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        msg =" Validos: "+CompletarI( tvCanTickVal.getText().toString(),22)+"\n";
        msg +="Anulados: "+CompletarI( tvCanAnul.getText().toString(),22)+"\n";
        msg +="   Total: "+CompletarI( tvCanTickTot.getText().toString(),22)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));


        msg =CentrarEspacio("Montos de Ticket",32)+"\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        msg =" Validos: "+CompletarI( tvMonTickVal.getText().toString(),22)+"\n";
        msg +="Anulados: "+CompletarI( tvMonAnul.getText().toString(),22)+"\n";
        msg +="   Total: "+CompletarI( tvMonTickTot.getText().toString(),22)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));


        msg =CentrarEspacio("Tickets Premiados",32)+"\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        msg ="Premiados: "+CompletarI( tvCantTickPrem.getText().toString(),21)+"\n";
        msg +="  Pagados: "+CompletarI( tvCantTickCob.getText().toString(),21)+"\n";
        msg +="Por Pagar: "+CompletarI( tvCanticCob.getText().toString(),21)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));

        msg =CentrarEspacio("Comision",32)+"\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        msg ="Com. x Venta: "+CompletarI( tvComxVenta.getText().toString(),18)+"\n";
        msg +="Com. x Benef: "+CompletarI( tvComBenef.getText().toString(),18)+"\n";
        msg +="Total Comisi: "+CompletarI( tvTotCom.getText().toString(),18)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));

        msg =CentrarEspacio("Resultado",32)+"\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));


        msg ="Tick Total: "+CompletarI( tvTotalVenta.getText().toString()  ,20)+"\n";
        msg +="   Premios: "+CompletarI( tvTotPremios.getText().toString() ,20)+"\n";
        msg +="  Comision: "+CompletarI( tvComTotal.getText().toString()   ,20)+"\n";
        msg +="     Total: "+CompletarI( tvResultado.getText().toString()  ,20)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));


        msg ="";
        msg +="--------------------------------"+"\n";

        //Print ticket data
        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));


        if(cantTickNoProc>0)
            SendDataByte(PrinterCommand.POS_Print_Text("Nota: "+settings.getString("vend","Vendedor Demo")+".Hay ("+cantTickNoProc+") tickets, que aun no se han procesado", lang, 0, 0, 0, 0));

        msg =CentrarEspacio("IMPRESO",32)+"\n";
        msg+= "Fecha: "+ modfecha.getFecActEsp()+ " Hora: "+modfecha.getHora() + "\n";

        SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 0, 0));

        if(!isAppActive){
            SendDataByte(PrinterCommand.POS_Set_Bold(1));

            msg = CentrarEspacio("www.ventas-app.example/app/",32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(msg, lang, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }


        // Trailing blank lines feed the paper before the cut command, and the printer is then
        // re-initialised.
        msg = "\n" + "" + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(msg+"\n", lang, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        // As in Print3, the service is discarded after printing only when the last recorded state
        // was connected.
        if(PrintState==MESSAGE_STATE_CHANGE){
            if (mService != null) {
                mService.stop();
                mService = null;
            }


        }

    }

    @Override
    public void onStart() {
        // Runs on every start of the activity. mService is created here only when an adapter
        // exists and is already enabled, and a disabled adapter triggers the system enable prompt
        // instead.
        super.onStart();
        // If Bluetooth is not on, request that it be enabled.
        if(mBluetoothAdapter!=null){
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                if (mService == null)
                    BluetoothServiceInit();
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // The back key behaves exactly like btnVolver, so the database is closed and the
            // screen finishes instead of just popping.
            case KeyEvent.KEYCODE_BACK:
                btnVolver.performClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so its
     * messages run on the UI thread, where Print() can read the TextViews.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // arg1: 3 conectado, 2 conectando
                    if(msg.arg1==BluetoothService.STATE_CONNECTED){
                        Toast.makeText(getApplicationContext(),"Conectado", Toast.LENGTH_SHORT).show();
                        // Printing is triggered by this transition, not by the button. A
                        // connection that never reaches state 3 prints nothing.
                        PrintState = MESSAGE_STATE_CHANGE;
                        Print();
                    }else if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        // MESSAGE_READ serves here only as a marker for the connecting state.
                        PrintState = MESSAGE_READ;

                    }
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    // Any value other than MESSAGE_STATE_CHANGE keeps the print routines from
                    // stopping the service.
                    PrintState = 4;
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_CONNECTION_LOST:
                    PrintState = MESSAGE_WRITE;
                    break;
            }
        }
    };
    //End Print


    private void OpendbConn(){

        // Opens the database read-write at the path held in the dbpath string resource, only if it
        // is not already open.
        if (Conn==null)
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);

    }

    private void ClosedbConn(){

        // Closes the connection but leaves the reference set.
        if (Conn!=null)
            Conn.close();

    }

    /**
     * Detail text from the last successful askBuscaNums reply. The list click shows it as the note
     * in the terms dialog.
     */
    String tos="";
    /**
     * Loads today's available entries from the server into LOTEDISPOREJA and shows them, joined
     * with lottery names, in the lot dialog. Failures offer a retry.
     */
    public class askBuscaNums extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's clsResp, so this task's reply does not replace the one askCuadre
         * stored.
         */
        ServerResponses clsResp;
        String responseText="";

        ProgressDialog dialog = null;
        final DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Cuadre.this,  getString(R.string.app_name),  getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null)
                dialog.dismiss();

            if(!responseText.equals("")){
                clsResp=new ServerResponses(responseText,Cuadre.this);

                if(clsResp.getResp().equals("OK")){
                    tos=clsResp.getDet();

                    // The table is emptied first so the list shows only the entries from this
                    // reply.
                    Conn.execSQL("DELETE FROM LOTEDISPOREJA ");

                    String[]ini=clsResp.getMsgOnly().split(";");

                    for (int k = 0; k < ini.length; k++) {
                        // Each ';' entry must hold at least two ',' parts: the lottery id first,
                        // then the row ID. For example, "3,17" inserts ID 17 for lottery 3.
                        String cad[]=ini[k].split(",");
                        Conn.execSQL("INSERT INTO  LOTEDISPOREJA (ID,IDLOTERIA)VALUES (?,? );", new Object[]{cad[1], cad[0]});
                    }

                    // Keys p2 and id are not put in any map, so SimpleAdapter leaves txt2 and txt4
                    // blank. txt1 gets the ID and txt3 gets the lottery name.
                    int ids[] = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4 };
                    String keys[] = { "p1", "p2", "p3","id" };
                    ArrayList<HashMap<String, String>> arr_datos = new ArrayList<HashMap<String, String>>();

                    // The inner join drops stored rows whose IDLOTERIA has no match in LOTERIAS.
                    Cursor c1=Conn.rawQuery( " SELECT  " +
                            "NOMBRE," +
                            "LOTEDISPOREJA.ID  " +
                            "FROM " +
                            "LOTEDISPOREJA " +
                            "INNER JOIN LOTERIAS ON    LOTEDISPOREJA.IDLOTERIA=LOTERIAS.IDLOTERIA"
                            ,null);

                    if(c1!=null)
                        if (c1.moveToFirst()) {
                            while(!c1.isAfterLast()){
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put( "p1", c1.getInt(1)+"");
                                item.put( "p3", c1.getString(0)+"");
                                arr_datos.add( item );
                                c1.moveToNext();
                            }


                        }
                    c1.deactivate();
                    c1.close();

                    SimpleAdapter adapter = new SimpleAdapter (Cuadre.this, arr_datos, R.layout.lylotdispore ,keys, ids);
                    lvLoteDisp.setAdapter(adapter);
                    dialogLotDispOrej.show();

                }
                else
                    datosEqp.showMsg(clsResp.getMsg());
            }
            else{

                AlertDialog.Builder builder = new AlertDialog.Builder(Cuadre.this);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))

                        .setPositiveButton("SI", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                // SI starts a new instance, because the finished task cannot run
                                // again.
                                new askBuscaNums().execute();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });

                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            Transporte t=new Transporte();

            // Unlike the report, this query always uses today's date rather than the chosen range.
            String URLString=
                    datosEqp.getUrl()+"getorejas.php?"+
                            "i="+datosEqp.getIdEqp()+
                            "&p="+modfecha.getFecActIng();

            responseText=t.enviar(modfecha.getStrUrl(URLString));

            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: "+URLString);
                Log.e("ERR INI", "[responseText]: "+responseText);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    //menu de 3 puntos
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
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
}
