/*
 * Lists one day's tickets for the seller and lets the user view, void or pay a ticket. askLisTick
 * downloads the day's tickets, rewrites the local TICKET table and then chains askCargaList.
 * askCargaList reads that table back through the filter named on btnReportes and fills the list
 * and totals. Tapping a row checks the local row's state to offer Verlo, Anularlo or Pagarlo,
 * which lead to askLisdetaTick, askAnulTicket or askPagTicket. A successful void or payment prints
 * a slip through one of two printer paths and reloads the list. One SQLite connection and fields
 * written by the dialogs (idTicket, dtconf, the amounts, isImpAnul) are shared by the tasks and
 * print routines, so a row must be tapped before those tasks run.
 */
package com.welrinia.lotteryventa;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Activity whose fields double as shared state between click handlers, AsyncTasks and the
 * Bluetooth handler. onPostExecute runs on the main thread, but every doInBackground reads the
 * date, filter and connection fields directly.
 */
public class ListadoTicket extends AppCompatActivity {
    TextView tvReg,tvTotales,tvTitulo,tvTotalPremio;
    Context ctx;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    DatosEquipos datosEqp;
    Button btnCrearTicket,btnVolver,btnReportes,btnFechaIni,btnFechaFin;
    Class goClass;
    /**
     * Selected day in year-month-day form, used in every local query and in the list and detail
     * requests; fecfin is written only by the hidden end-date button and no query reads it.
     */
    String fecini,fecfin;
    ListView lvJugadas;
    /**
     * Totals recomputed from zero on each askCargaList run and shown by its onPostExecute: ticket
     * count, sum of MONTO over the listed rows, and sum of PREMIO over rows with a prize.
     */
    int cantReg;float total,premos;
    DatePickerDialog datePickerDialog;
    ModFecha modfecha;
    AlertDialog.Builder  buildlg;
    AlertDialog dialogLote  ;
    ServerResponses clsResp;
    /**
     * Single read-write connection opened in onCreate and closed before moving to another
     * activity; because ClosedbConn leaves the reference set, OpendbConn does not reopen a closed
     * connection, and each path that closes it finishes the activity right after.
     */
    SQLiteDatabase Conn=null;
    int ads;
    /**
     * Filled by isTickeVal for the tapped row and read straight after it to decide which menu
     * entries to offer.
     */
    boolean isTickVal=false;
    boolean isPremiado=false,isPagado=false,adLoaded=false,isAdVideo=false;
    /**
     * idTicket, strMonttick and strmontPago are copied from the tapped row and later read by the
     * server tasks and slip printers. dtconf holds the query-string tail (&m, &j, &t, &s) for the
     * void and pay requests, reset on each tap and rebuilt on each confirmation.
     */
    String idTicket,serie="",dtconf="xxxx",strMonttick="",strmontPago="";
    /**
     * isImpAnul tells mHandler and Print3 which slip to print: true after a successful void,
     * false after a payment. isAppActive starts true and gates the test-mode
     * banner in the slips.
     */
    boolean isAppActive=true,isImpAnul;
    /**
     * Connection state written by mHandler: 1 connected, 2 connecting, 3 lost, 4 unable to
     * connect. The print routines stop the Bluetooth session only when it is 1.
     */
    int PrintState=- 1;
    /**
     * Prize of the last ticket checked by isTickeVal, zero when the ticket has none or is not in
     * the local table.
     */
    float premio;
    /**
     * Printer helper for mode 3, used by Print3; it is built in onCreate with the Bluetooth
     * address and printer mode stored at that moment, and again by dEQPListener once a printer
     * is chosen.
     */
    Impresion_Ticket clsImpresion;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    /**
     * Bluetooth session for printer mode 2. BluetoothServiceInit creates it, and each slip routine
     * stops and drops it after a connected print, so ConnectDevice creates a new one on the next
     * print.
     */
    private BluetoothService mService = null;
    /**
     * Message codes mHandler switches on; only the state change, connection lost and
     * unable-to-connect codes have handling.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * Charset name passed to every POS_Print_Text call in the two slip routines.
     */
    private static final String CHINESE = "GBK";
    private BluetoothAdapter mBluetoothAdapter = null;


    /**
     * Wires the screen: preferences and helpers, the database, today's date as the filter, the
     * date, row, filter and navigation handlers, and finally askLisTick to load today's list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_ticket);
        ctx=this;
        // The perfil preferences supply the seller name, the slip header texts, the cdc value sent
        // with every request and the ussa and ussp flags that require a serial before voiding or
        // paying.
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        ads=settings.getInt("ads",1)  ;

        datosEqp=new DatosEquipos(this);
        // The uf12h preference, default 0, is handed to ModFecha, whose methods this screen uses
        // to format dates and amounts and to turn the request text into the final URL.
        modfecha=new ModFecha(settings.getInt("uf12h",0));
        clsImpresion = new Impresion_Ticket(ListadoTicket.this,datosEqp.getBTdir(),datosEqp.getModPrint());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Opened before the handlers are installed because the row click, askCargaList and the
        // list download all use Conn.
        OpendbConn();


              lvJugadas=(ListView) findViewById(R.id.lvJugadas);
        tvReg=(TextView) findViewById(R.id.tvReg);
        tvTotales=(TextView) findViewById(R.id.tvTotales);
        tvTotalPremio=(TextView) findViewById(R.id.tvTotalPremio);
        tvTitulo=(TextView) findViewById(R.id.tvTitulo);

        // When the launching intent carries desc=true, two points are taken off the stored ptos
        // counter; commit writes synchronously, so the reduced value is saved before the screen
        // loads. Example: ptos 10 becomes 8, and a missing ptos key starts from 0 and becomes -2.
        Bundle b = getIntent().getExtras();
        if(b!=null)
        {
            if( (Boolean)b.get("desc"))
            {
                SharedPreferences settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
                int ptos =settings.getInt("ptos",0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ptos",ptos-2);
                editor.commit();

            }
        }



        btnCrearTicket=(Button) findViewById(R.id.btnCrearTicket);
        btnVolver=(Button) findViewById(R.id.btnVolver);
        btnReportes=(Button) findViewById(R.id.btnReportes);
        btnFechaIni=(Button) findViewById(R.id.btnFecha);
        btnFechaFin=(Button) findViewById(R.id.btnFechaFin);


        // Both buttons start on today's date: each button shows the display form from getFecActEsp
        // while fecini and fecfin keep the getFecActIng form used in SQL and in the request URLs.
        btnFechaIni.setText( modfecha.getFecActEsp());
        fecini=modfecha.getFecActIng();
        btnFechaFin.setText( modfecha.getFecActEsp());
        fecfin=modfecha.getFecActIng();
        // Every query and request filters on fecini alone, so the end-date button stays hidden.
        btnFechaFin.setVisibility(View.INVISIBLE);


        // Picking a day rebuilds fecini and the button text, empties the list and reloads the day
        // from the server.
        btnFechaIni.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker always opens on today's date, not on the day currently selected in
                // fecini.
                Calendar cal = Calendar.getInstance();
                int y = cal.get(Calendar.YEAR);
                int m = cal.get(Calendar.MONTH);
                int d = cal.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(ListadoTicket.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,int year,int month,int dayOfMonth) {

                        // DatePicker months are zero-based, hence month+1: choosing the fifth day
                        // of the third month gives month=2, so the button reads
                        // getDosDigitos(5)/getDosDigitos(3)/year and fecini becomes
                        // year-getDosDigitos(3)-getDosDigitos(5).
                        btnFechaIni.setText( modfecha.getDosDigitos(dayOfMonth) + "/" +modfecha.getDosDigitos(month+1) + "/" + year);
                        fecini= year + "-" + modfecha.getDosDigitos(month+1) + "-" + modfecha.getDosDigitos(dayOfMonth) ;
                        // Clearing the adapter first removes the previous day's rows while the
                        // download's progress dialog is up.
                        lvJugadas.setAdapter( null);
                        new ListadoTicket.askLisTick().execute();
                    }
                }, y, m, d);

                // Passing the dialog itself as the button listener lets DatePickerDialog's own
                // click handling call onDateSet when Aceptar is pressed.
                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");


                datePickerDialog. show();

            }
        });


        // Same flow as the start-date button, but it writes fecfin; the reload it starts still
        // queries by fecini.
        btnFechaFin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                Calendar cal = Calendar.getInstance();
                int y = cal.get(Calendar.YEAR);
                int m = cal.get(Calendar.MONTH);
                int d = cal.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(ListadoTicket.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,int year,int month,int dayOfMonth) {
                        btnFechaFin.setText( modfecha.getDosDigitos(dayOfMonth) + "/" +modfecha.getDosDigitos(month+1) + "/" + year);
                        fecfin=  year + "-" + modfecha.getDosDigitos(month+1) + "-" + modfecha.getDosDigitos(dayOfMonth) ;
                        lvJugadas. setAdapter( null);
                        new ListadoTicket.askLisTick().execute();

                    }
                }, y, m, d);

                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog. show();
            }
        });



        // Reads the ticket number, amount, play count and prize straight from the tapped row's
        // TextViews, so these view ids must match the row layout built by AdapBaseCuota.
        lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TextView txt1 = (TextView)  view.findViewById(R.id.txt1);
                final TextView txt4 = (TextView)  view.findViewById(R.id.txt4);
                final TextView tvPrem = (TextView)  view.findViewById(R.id.txt5);


                // Kept in fields because the dialogs and async tasks started from here read them
                // after this handler has returned.
                idTicket=txt1.getText().toString();
                final TextView txtMont = (TextView)  view.findViewById(R.id.txt3);
                strMonttick= txtMont.getText().toString();


                // Reset on every tap so the previous ticket's void or pay parameters are not sent
                // before the user confirms this one.
                dtconf="ccccc";

                // Checks the local TICKET row only; the outcome arrives through isTickVal,
                // isPremiado and isPagado, which the next lines read.
                isTickeVal(txt1.getText().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                builder.setTitle(settings.getString("vend", "Vendedor Demo")   + " que deseas hacer con este ticket?");
                // One entry, Verlo, when the ticket is not valid or already has a paid prize, two
                // otherwise. Traced case by case: valid without a prize fills slot 1 with
                // Anularlo; valid with an unpaid prize fills it with Pagarlo; so every two-slot
                // array gets both slots filled.
                final String[] opciones = new String[!isTickVal||(isPremiado && isPagado)?1:2];
                opciones[0]="Verlo";


                if (isTickVal)
                {
                    if (!isPremiado)
                    opciones[1]="Anularlo";

                    if (isPremiado && !isPagado)
                    opciones[1]="Pagarlo";
                    }





                builder.setCancelable(true);
                builder.setItems(opciones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                     // Entries are matched by their text, so these labels must stay identical to
                     // the strings placed in opciones above.
                     if (opciones[which].equals("Verlo"))
                     {
                               // TEMPJUGADAS is emptied before the detail request so DetaTicket
                               // never shows plays of a different ticket; askLisdetaTick empties
                               // it again before inserting.
                               Conn.execSQL( " DELETE FROM TEMPJUGADAS");
                                new askLisdetaTick().execute();


                     }else if (opciones[which].equals("Anularlo")) {

                         // With ussa=1 the user must type the ticket serial before the void is
                         // sent; otherwise a plain yes/no confirmation sends s=-1.
                         if (settings.getInt("ussa",0)==1)
                         {
                             buildlg = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                             buildlg.setTitle(  "Anulacion de Ticket");
                             LayoutInflater factory =LayoutInflater.from(ListadoTicket.this);
                             final View textEntryView = factory.inflate(R.layout.dlginputboxtv, null);

                             final EditText input = (EditText)textEntryView.findViewById(R.id.edtNoTicket);
                             ( (TextView) textEntryView.findViewById(R.id.tvMsg)).setText(settings.getString("vend", "Vendedor Demo")+", quieres anular este ticket\nnumero: "+txt1.getText().toString()+" ?\n\nDigita el numero de serie del ticket");

                             buildlg.setView(textEntryView);
                             buildlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                     // An empty serial, or one shorter than five characters, only
                                     // shows a message and sends no request.
                                     if (input.getText().toString().equals(""))
                                     {
                                         datosEqp.showMsg("Aun no se ha digitado la serie del ticket, digitela ahora.");
                                     }else {

                                         if(input.getText().toString().length() < 5)
                                         {
                                             datosEqp.showMsg("La serie digitada no esta completa");

                                         }else
                                         {
                                     dialog.dismiss();
                                     // Builds the request tail from the row texts: amount from
                                     // txt3, play count from txt4 with the J: prefix removed (J: 3
                                     // leaves a space and 3), the ticket number and the typed
                                     // serial, giving &m=...&j=...&t=1234&s=ABCDE; askAnulTicket
                                     // appends it to the void URL.
                                     dtconf= "&m="+modfecha.getTextFloatVal( txtMont.getText().toString()) +"&j="+modfecha.getTextFloatVal( txt4.getText().toString().replace("J:","")) +"&t="+ idTicket+"&s="+input.getText().toString() ;
                                     new ListadoTicket.askAnulTicket().execute();
                                 }
                             }

                                 }
                             });
                             buildlg.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {



                                     dialog.cancel();
                                 }
                             });
                             // Not cancelable, so the serial prompt closes only through OK or
                             // Cancel.
                             buildlg.setCancelable(false);
                             buildlg.show();
                     }else{
                             AlertDialog.Builder builder = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                             builder.setTitle("Anulacion");
                             builder.setMessage(settings.getString("vend", "Vendedor Demo")+", quieres anular este ticket\nnumero: "+ txt1.getText().toString()+" ?");

                             builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

                                 public void onClick(DialogInterface dialog, int which) {

                                     // Without the serial requirement the same amount, play and
                                     // ticket parameters are sent with s=-1.
                                     dtconf= "&m="+modfecha.getTextFloatVal( txtMont.getText().toString()) +"&j="+modfecha.getTextFloatVal( txt4.getText().toString().replace("J:","")) +"&t="+ idTicket  +"&s=-1" ;
                                     new ListadoTicket.askAnulTicket().execute();
                                     dialog.dismiss();
                                 }
                             });

                             builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {

                                 }
                             });

                             AlertDialog alert = builder.create();
                             alert.show();
                     }

                }else if (opciones[which].equals("Pagarlo")){

                         // The prize text with its P: prefix removed is kept for the Monto Pagado
                         // line of the payment slip.
                         strmontPago=tvPrem.getText().toString().replace("P:","");
                         // ussp=1 plays the same role for payment that ussa plays for voiding: a
                         // serial of at least five characters is required first.
                         if (settings.getInt("ussp",0)==1)
                         {

                             AlertDialog.Builder buildlg = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                             buildlg.setTitle(  "Pago de Ticket");
                             LayoutInflater factory =LayoutInflater.from(ListadoTicket.this);
                             final View textEntryView = factory.inflate(R.layout.dlginputboxtv, null);

                             final EditText input = (EditText)textEntryView.findViewById(R.id.edtNoTicket);
                             ( (TextView) textEntryView.findViewById(R.id.tvMsg)).setText(settings.getString("vend", "Vendedor Demo")+", quieres pagar este ticket\nnumero: "+txt1.getText().toString()+",\ncon un premio de: "+tvPrem.getText().toString()+" ?\n\nDigita el numero de serie del ticket");

                             buildlg.setView(textEntryView);
                             buildlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                     if (input.getText().toString().equals(""))
                                     {
                                         datosEqp.showMsg("Aun no se ha digitado la serie del ticket, digitela ahora.");
                                     }else {

                                             if(input.getText().toString().length() < 5)
                                             {
                                                 datosEqp.showMsg("La serie digitada no esta completa");

                                             }else
                                             {
                                                 // Same request tail as for voiding, sent to the
                                                 // payment endpoint by askPagTicket.
                                                 dtconf= "&m="+modfecha.getTextFloatVal( txtMont.getText().toString()) +"&j="+modfecha.getTextFloatVal( txt4.getText().toString().replace("J:","")) +"&t="+ idTicket +"&s="+input.getText().toString() ;
                                                 new ListadoTicket.askPagTicket().execute();
                                             }
                                 }

                                 }
                             });
                             buildlg.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {



                                     dialog.cancel();
                                 }
                             });

                             buildlg.show();
                         }else {


                             AlertDialog.Builder builderPago = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                             builderPago.setTitle("Pago");
                             builderPago.setMessage(settings.getString("vend", "Vendedor Demo")+", quieres pagar este ticket\nnumero: "+ txt1.getText().toString()+",\ncon un premio de: "+tvPrem.getText().toString() +" ?");

                             builderPago.setPositiveButton("SI", new DialogInterface.OnClickListener() {

                                 public void onClick(DialogInterface dialog, int which) {

                                     // No serial required here, so s=-1 is sent with the ticket's
                                     // amount and play count.
                                     dtconf= "&m="+modfecha.getTextFloatVal( txtMont.getText().toString()) +"&j="+modfecha.getTextFloatVal( txt4.getText().toString().replace("J:","")) +"&t="+ idTicket  +"&s=-1" ;
                                     new ListadoTicket.askPagTicket().execute();
                                     dialog.dismiss();
                                 }
                             });

                             builderPago.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {

                                 }
                             });

                             AlertDialog alertPago = builderPago.create();
                             alertPago.show();

                         }


                     }

                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});


                AlertDialog alert = builder.create();
                alert.show();
            }});


        // The button's text is the current filter; askCargaList compares it with five fixed
        // labels, so the adapter entries below and those comparisons must spell them identically.
        btnReportes.setText("Todos");
        btnReportes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                List<CharSequence> options = new ArrayList<CharSequence>();
                List<String> insValues = new ArrayList<>();

                options.add( "Todos" );insValues.add( "0" );
                options.add( "Nulos" );insValues.add( "1" );
                options.add( "Premiados" );insValues.add( "2" );
                options.add( "No Pagado" );insValues.add( "3" );
                options.add( "Pagado" );insValues.add( "4" );

                final AlertDialog.Builder alt = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                final String[] aOptions = options.toArray(new String[options.size()]);
                final String[] aInsValues = insValues.toArray(new String[insValues.size()]);
                final List<CharSequence> lOptions = Arrays. asList(aOptions);
                final List<String> lInsValues = Arrays. asList( aInsValues);

                final AlertDialog.Builder builder = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Seleccione: ");
                final ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(ListadoTicket.this, android.R.layout.select_dialog_singlechoice);

                arrayAdapter. add("Todos");
                arrayAdapter. add("Nulos");
                arrayAdapter.  add("Premiados");
                arrayAdapter.  add( "Pagado");
                arrayAdapter.  add("No Pagado");



                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});

                // Only arrayAdapter feeds this dialog; picking an entry copies its label onto the
                // button and reloads the day from the server, and askCargaList then applies the
                // new filter.
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int item) {
                        btnReportes.setText( arrayAdapter.getItem(item));



                        new ListadoTicket.askLisTick().execute();
                    }});
                builder.show();
                }
        });

        // Leaving goes through ProximaActivity so the database is closed before the next screen
        // starts.
        btnVolver.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View arg0) {
                ProximaActivity(MenuPrincipal.class);
            }});


        btnCrearTicket.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View arg0) {
                ProximaActivity(CrearTicket.class);
            }});







        // Initial load for today's date, using the fecini set above.
        new ListadoTicket.askLisTick().execute();
    }


    /**
     * Resets every flag and the prize first, so a ticket missing from the local table reads as not
     * valid, no prize, not paid. ESTADO=1 marks it valid, PREMIO>0 marks a prize (kept in premio),
     * PAGADO=1 marks it paid. Example: row (1, 50.0, 0) gives valid, prize 50, unpaid, which
     * offers Pagarlo.
     */
    private boolean isTickeVal( String numTiket)
    {
        premio=0;
        isPremiado=false;
        isPagado=false;
        serie="";
        isTickVal=false;
        // The ticket number is bound as a parameter rather than joined into the SQL text.
        Cursor cursor =  Conn.rawQuery("SELECT   ESTADO,PREMIO,PAGADO     FROM TICKET WHERE NUMERO = ?", new String[]{ numTiket });
        if (cursor!=null)
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0)==1)
                isTickVal=true;




                if (cursor.getFloat(1)>0)
                    isPremiado=true;
                premio=cursor.getFloat(1);

                if(cursor.getInt(2)==1)
                    isPagado=true;

            }
        cursor.deactivate();
        cursor.close();


        return isTickVal;
    }

    /**
     * Turns a server field into a Long when it parses as one, otherwise a Double, so the value is
     * stored as a number. Spaces around the value are trimmed first: 12 with spaces gives 12L,
     * 12.5 gives 12.5; an empty or non-numeric field throws NumberFormatException from
     * Double.valueOf, which propagates to the caller.
     */
    private Object numArg(String value)
    {
        String v = value.trim();
        try {
            return Long.valueOf(v);
        } catch (NumberFormatException e) {
            return Double.valueOf(v);
        }
    }

    /**
     * Stores the target class in goClass and leaves through nextActivity.
     */
    private void ProximaActivity( Class _class)
    {
        goClass = _class;
        nextActivity();
    }


    /**
     * Order of steps: close Conn, start goClass, then finish this activity; goClass must already
     * be set, which ProximaActivity guarantees.
     */
    private void nextActivity()
    {
        ClosedbConn();
        Intent i = new Intent();
        i.setClass(this, goClass);
        startActivity(i);
        finish();
    }

    /**
     * Opens the database at the path held in the dbpath string resource, and only when no
     * connection is held yet.
     */
    private void OpendbConn() {
        if(Conn==null) {
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }



    private void ClosedbConn() {
        if(Conn!=null)
            Conn.close();
    }


    private boolean getIsInternet(){
        if (datosEqp.isInternetHab() ){
            return true;
        }else{
            datosEqp.showSmsNoIntDisp();
            return false;
        } }
  /**
   * Second step after askLisTick: reads the local TICKET table for fecini through the filter on
   * btnReportes, builds the row objects and totals off the main thread, then binds them to the
   * list.
   */
  public class askCargaList extends AsyncTask<Void, Void, Void> {
      ArrayList< buscResCuota> results = new ArrayList<>();

      @Override
      protected void onPreExecute() {

      }

      @Override
      protected void onPostExecute(Void result) {

          lvJugadas.setAdapter(new AdapBaseCuota(ListadoTicket.this, results,1));
          // The prize total label is shown only when at least one listed ticket has a prize;
          // otherwise it is hidden.
          if(premos>0)
          {
              tvTotalPremio.setText("P: "+modfecha.getNumDec(premos));
              tvTotalPremio.setVisibility(View.VISIBLE);
          }else
          tvTotalPremio.setVisibility(View.INVISIBLE);

          tvTotales.setText("$: "+modfecha.getNumDec(total));
          // The title repeats the filter label so the user can see which subset of the day is
          // listed.
          tvTitulo.setText("Listado de Ticket ("+btnReportes.getText().toString()+")");
          tvReg.setText("T: "+cantReg);
      }


      @Override
      protected Void doInBackground(Void... params) {
          // Totals are reset on each run so repeated reloads do not accumulate onto earlier sums.
          total=0;
          cantReg=0;
          premos=0;
          Cursor cursor= null;

          if (btnReportes.getText().equals( "Todos") )
          {
               cursor =  Conn.rawQuery("SELECT  NUMERO,FECHA, MONTO,CANTJUG,ESTADO,PREMIO,PAGADO FROM TICKET WHERE FECHA = '"+fecini+"'    " , null);

          }

          else
              if (btnReportes.getText().equals( "Nulos") )
              {
                  cursor =  Conn.rawQuery("SELECT  NUMERO,FECHA, MONTO,CANTJUG,ESTADO,PREMIO,PAGADO FROM TICKET WHERE FECHA = '"+fecini+"' AND ESTADO=0   " , null);

              }
              else
                  if (btnReportes.getText().equals( "Premiados") )
                  {
                      cursor =  Conn.rawQuery("SELECT  NUMERO,FECHA, MONTO,CANTJUG,ESTADO,PREMIO,PAGADO FROM TICKET WHERE FECHA = '"+fecini+"' AND PREMIO>0   " , null);

                  }
                  else
                      if (btnReportes.getText().equals( "Pagado") )
                      {
                          cursor =  Conn.rawQuery("SELECT  NUMERO,FECHA, MONTO,CANTJUG,ESTADO,PREMIO,PAGADO FROM TICKET WHERE FECHA = '"+fecini+"' AND   PREMIO>0 AND PAGADO=1  " , null);

                      }
                      else
                          if (btnReportes.getText().equals( "No Pagado") )
                          {
                              cursor =  Conn.rawQuery("SELECT  NUMERO,FECHA, MONTO,CANTJUG,ESTADO,PREMIO,PAGADO FROM TICKET WHERE FECHA = '"+fecini+"' AND   PREMIO>0 AND PAGADO=0  " , null);

                          }

          if (cursor!=null)
            if (cursor.moveToFirst()) {
                // cantReg takes the cursor's row count, which equals the number of row objects
                // added by the loop below.
                cantReg=cursor.getCount();
                while( !cursor.isAfterLast())
                {
                    // Columns by index: 0 NUMERO, 1 FECHA, 2 MONTO, 3 CANTJUG, 4 ESTADO, 5 PREMIO,
                    // 6 PAGADO. The J: and P: prefixes added here are the ones the row click
                    // handler strips again.
                    buscResCuota buscRes = new buscResCuota();
                    buscRes.set1(cursor.getString(0));
                    buscRes.set2(modfecha.getFecEsp(cursor.getString(1)) );
                    buscRes.set3( modfecha.getNumDec(cursor.getFloat(2)) );
                    buscRes.set4("J: "+cursor.getInt(3));

                    if (cursor.getFloat(5)>0){
                        buscRes.set5("P: "+modfecha.getNumDec(cursor.getFloat(5)) );
                        premos+=cursor.getFloat(5);
                    }


                    // Colour code for the row: 2 for a valid ticket with a prize, 1 for a valid
                    // ticket without one, 0 for any ESTADO other than 1.
                    if (cursor.getInt(4)==1)
                    {

                            if (cursor.getFloat(5)>0)
                            {
                                    buscRes.setCol(2);

                                }else
                                buscRes.setCol(1);

                    }
                    else {
                        buscRes.setCol(0);
                    }

                    // Every listed ticket's amount is added, voided ones included. Example:
                    // amounts 10 (valid), 5 (ESTADO 0) and 20 (valid, prize 50) give total 35,
                    // premos 50, cantReg 3 and colours 1, 0, 2.
                    total += cursor.getFloat(2);
                    results.add( buscRes);
                    cursor.moveToNext();
                }
            }
          cursor.deactivate();
          cursor.close();
          return null;
      }
  }
    /**
     * Fetches the seller's tickets for fecini from the server, replaces the local TICKET table
     * with them and chains askCargaList; an empty reply offers a retry.
     */
    public class askLisTick  extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String responseText ="";
        final  DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,   Html.fromHtml("<font color='#ffffff'>Lista de Tickets</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog!= null)
            {
                dialog.dismiss();
            }
            // An empty reply text is treated as a failed transfer and leads to the retry dialog.
            if (!responseText.equals(""))
            {
                // The reply counts as successful when getResp returns OK; getMsgOnly then gives
                // the payload, and any other result shows getMsg to the user.
                clsResp=new ServerResponses(responseText,ctx);
                if (clsResp.getResp().equals("OK"))
                {
                    // A payload of exactly 0 means no tickets for the day; the local table is left
                    // untouched, and askCargaList then lists whatever rows it still holds for
                    // fecini.
                    if (clsResp.getMsgOnly().equals("0")){
                        datosEqp.Toast("No se han encontrado ticket para esta fecha ("+modfecha.getFecEsp(fecini)+")");
                    }else {
                        // The table is emptied before inserting so only the latest download is
                        // kept. Records are separated by ! and fields by ; in the order
                        // NUMERO;FECHA;MONTO;ESTADO;PREMIO;CANTJUG;PAGADO, and ID gets the
                        // record's index; a record with fewer than seven fields throws
                        // ArrayIndexOutOfBoundsException.
                        Conn.execSQL( " DELETE FROM TICKET");
                        String[] msg = clsResp.getMsgOnly().split("!");
                        for (int j = 0; j < msg.length; j++) {
                            String[] msgF = msg[j].split(";");

                            Conn.execSQL("INSERT INTO TICKET (ID ,NUMERO ,FECHA,MONTO, ESTADO,PREMIO, CANTJUG,  PAGADO)VALUES(?,?,?,?,?,?,?,?);",
                                    new Object[]{ String.valueOf(j), msgF[0], msgF[1], numArg(msgF[2]), msgF[3], numArg(msgF[4]), numArg(msgF[5]), numArg(msgF[6]) });


                        }
                    }

                    // Runs in both the empty and filled case, so the list and totals refresh after
                    // every successful reply.
                    new ListadoTicket.askCargaList().execute();


                }else{
                    datosEqp.showMsg(clsResp.getMsg());
                }
            }else{
                // Answering SI starts a new task rather than re-running this one, since an
                // AsyncTask instance executes only once.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }});
                builder .setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        new ListadoTicket.askLisTick().execute();
                    }});

                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Request parameters: d and i come from DatosEquipos, f is the selected day and c the
            // stored cdc value, empty when unset.
            String URLString=datosEqp.getUrl()+"lstck_vlv.php?d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()  + "&f=" + fecini+"&c="+settings.getString("cdc","");
            responseText=  new Transporte().enviar(modfecha.getStrUrl(URLString));
            // URL and reply are logged only when the showtraza string resource equals 1.
            if (getString(R.string.showtraza).equals("1")){ Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

 /**
  * Sends the void request with the dtconf tail, prints a slip on success through the configured
  * printer and reloads the list.
  */
 public class askAnulTicket  extends AsyncTask<Void, Void, Void> {
        ServerResponses clsResp;
        ProgressDialog dialog = null;
        String responseText ="";
        final DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ListadoTicket.this, getString(R.string.app_name),getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog!= null)
            {
                dialog.dismiss();
            }
            if (!responseText.equals(""))
            {   clsResp=new ServerResponses (responseText,ListadoTicket.this);
                if(clsResp.getResp().equals("OK"))
                {
                    // Set before any connection attempt so mHandler prints the void slip once the
                    // printer reports it is connected.
                    isImpAnul=true;
                    if (mBluetoothAdapter == null) {
                        datosEqp.showMsg("No se puede imprimir "+settings.getString("nomb", "Usuari@")+", este dispositivo no soporta bluetooth");
                    }
                    else
                    {
                        // Printer mode picks the path: 2 connects through BluetoothService and
                        // prints later from mHandler, 3 prints at once through Print3, 1 prints
                        // nothing. When no printer is selected yet, the selection dialog runs and
                        // its listener connects afterwards.
                        if (datosEqp.isPrintSel())
                        { if (datosEqp.isReadyImps())
                        {   if (datosEqp.getModPrint()==1)
                        {
                        }
                        else  if (datosEqp.getModPrint()==2)
                        {
                            ConnectDevice();
                        }
                        else  if (datosEqp.getModPrint()==3)
                        {
                            Print3();
                        }

                        }
                        }else
                        {

                            datosEqp. selPrintSelected(new dEQPListener());
                        }


                    }



                    // The list reload starts right away, while a mode 2 print may still be
                    // connecting in the background.
                    new ListadoTicket.askLisTick().execute();
                }else
                {
                    datosEqp.showMsg(clsResp.getMsg());
                }

            }else{
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry reuses dtconf, which still holds the parameters the
                                // user confirmed.
                                new ListadoTicket.askAnulTicket().execute();

                            }})
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }});
                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // dtconf starts with an ampersand, so it joins directly after the i parameter.
            String URLString=datosEqp.getUrl()+"anltck_vlv.php?d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()    + dtconf+"&c="+settings.getString("cdc","");
            responseText=  new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")){ Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);}
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Payment counterpart of askAnulTicket: same flow and printer choice, but against the payment
     * endpoint and with isImpAnul false so mHandler prints the payment slip.
     */
    public class askPagTicket   extends AsyncTask<Void, Void, Void>  {
        ServerResponses clsResp;
        ProgressDialog dialog = null;
        String responseText ="";
        final DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ListadoTicket.this, getString(R.string.app_name),getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog!= null)
            {
                dialog.dismiss();
            }
            if (!responseText.equals(""))
            {   clsResp=new ServerResponses (responseText,ListadoTicket.this);
                if(clsResp.getResp().equals("OK"))
                {
                    // Cleared before connecting so the connected state leads mHandler to ImpPago.
                    isImpAnul=false;
                    if (mBluetoothAdapter == null) {
                        datosEqp.showMsg("No se puede imprimir "+settings.getString("nomb", "Usuari@")+", este dispositivo no soporta bluetooth");
                    }
                    else
                    {
                        if (datosEqp.isPrintSel())
                        { if (datosEqp.isReadyImps())
                        {   if (datosEqp.getModPrint()==1)
                        {
                        }
                        else  if (datosEqp.getModPrint()==2)
                        {
                            ConnectDevice();
                        }
                        else  if (datosEqp.getModPrint()==3)
                        {
                            Print3();
                        }

                        }
                        }else
                        {

                            datosEqp. selPrintSelected(new dEQPListener());
                        }


                    }



                    // Reloading shows the ticket's new paid state from the server.
                    new ListadoTicket.askLisTick().execute();
                }else
                {
                    datosEqp.showMsg(clsResp.getMsg());
                }

            }else{
               AlertDialog.Builder builder = new AlertDialog.Builder(ListadoTicket.this,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new ListadoTicket.askPagTicket().execute();

                            }})
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }});
                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            String URLString=datosEqp.getUrl()+"pgrtck_vlv.php?d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()    + dtconf+"&c="+settings.getString("cdc","");
            responseText=  new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")){ Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);}
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Fetches one ticket's header and plays, stores them in TICKET and TEMPJUGADAS and opens
     * DetaTicket for it.
     */
    public class askLisdetaTick  extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        String responseText ="";
        final  DlgHandler handler=new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,   Html.fromHtml("<font color='#ffffff'>Lista de Tickets</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog!= null)
            {
                dialog.dismiss();
            }
            if (!responseText.equals(""))
            {
                clsResp=new ServerResponses(responseText,ctx);
                if (clsResp.getResp().equals("OK"))
                {
                    // When no plays are found a toast is shown, and the code still goes on to open
                    // DetaTicket, which then finds TEMPJUGADAS empty since the Verlo click cleared
                    // it.
                    if (clsResp.getMsgOnly().equals("0")){
                        datosEqp.Toast("No se han encontrado las jugadas para este ticket   ("+idTicket+")");
                    }else {

                             Conn.execSQL( " DELETE FROM TEMPJUGADAS");
                            // Reply layout: header and plays separated by $. The header's eight ;
                            // fields update the ticket's time, void, payment and registration
                            // columns, matched by numArg(idTicket); plays are separated by ! with
                            // seven ; fields each. A reply without $ throws
                            // ArrayIndexOutOfBoundsException at msg[1].
                            String[] msg = clsResp.getMsgOnly().split("\\$");
                            String[] msgTicket = msg[0].split(";");
                            Conn.execSQL("UPDATE TICKET SET HORA=?, ANULADOPOR=?, FECHAANUl=?, HORAANUL=?, PAGADOPOR=?, FECHAPAG=?, HORAPAG=?,REGISTRADOPOR=?  WHERE NUMERO=? ",
                                    new Object[]{ msgTicket[0], msgTicket[1], msgTicket[2], msgTicket[3], msgTicket[4], msgTicket[5], msgTicket[6], msgTicket[7], numArg(idTicket) });


                            String[] msgJugadas = msg[1].split("!");
                            for( int j=0 ; j<msgJugadas.length; j++) {

                                String[] msgF = msgJugadas[j].split(";");

                               // ID is the play's index in the reply; IMPORTE and PREMIO go
                               // through numArg so they are stored as numbers.
                               Conn.execSQL("INSERT INTO TEMPJUGADAS (  ID,IDLOTERIA,IDJUGADA,JUGADA,CANTIDAD , IMPORTE,PREMIO,IDLOTESUP)VALUES(?,?,?,?,?,?,?,?);",
                                       new Object[]{ String.valueOf(j), msgF[0], msgF[1], msgF[2], msgF[3], numArg(msgF[4]), numArg(msgF[5]), msgF[6] });
                            }

                    }


                    // Conn is closed before handing over to DetaTicket with the ticket number in
                    // the tic extra, and this screen finishes.
                    ClosedbConn();
                    Intent i = new Intent(ListadoTicket.this, DetaTicket.class);
                    i.putExtra("tic",idTicket);
                    startActivity(i);
                    finish();

                }else{
                    datosEqp.showMsg(clsResp.getMsg());
                }
            }else{
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }});
                builder .setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        new ListadoTicket.askLisdetaTick().execute();
                    }});

                builder.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same parameters as the list request plus t, the tapped ticket number.
            String URLString=datosEqp.getUrl()+"dttck_vlv.php?d="+datosEqp.getdsp()+"&i="+datosEqp.getIdEqp()  + "&f=" + fecini+"&c="+settings.getString("cdc","") +"&t="+ idTicket;
            responseText=  new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")){ Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * The back key goes through btnVolver, so it closes the database and opens MenuPrincipal
     * instead of only finishing this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if  (keyCode ==  KeyEvent.KEYCODE_BACK)
        {
            btnVolver.performClick();
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects to the printer whose address DatosEquipos stores; an address that fails
     * checkBluetoothAddress is skipped with no message. The slip itself is printed later, when
     * mHandler receives the connected state.
     */
    private void ConnectDevice() {

        if (BluetoothAdapter.checkBluetoothAddress( datosEqp.getBTdir())) {       //检查地址
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            // The service is released after each print, so create it again if needed
            if (mService == null) {
                BluetoothServiceInit();
            }
            // Attempt to connect to the device
            mService.connect(device);
        }
    }

    /**
     * Called after the user picks a printer; it rebuilds clsImpresion for that printer and
     * connects whether or not success is true.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener
    {
        @Override
        public void Salida(boolean success) {
            clsImpresion = new Impresion_Ticket(ListadoTicket.this,datosEqp.getBTdir(),datosEqp.getModPrint());
            ConnectDevice();

        }
    }
    /**
     * Runs on every return to the foreground: with Bluetooth off it asks the system to turn it on,
     * otherwise it makes sure a BluetoothService exists. Nothing happens on a device without an
     * adapter.
     */
    @Override
    public void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        if(mBluetoothAdapter!= null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                if (mService == null) {
                    BluetoothServiceInit();
                }
            }


        }

    }
    /**
     * The service reports its state changes through mHandler.
     */
    private void BluetoothServiceInit() {
        mService = new BluetoothService(this, mHandler);
    }
    /**
     * Writes raw bytes only when the service state is 3; otherwise the chunk is dropped with a
     * toast, and each later chunk of the same slip is checked again on its own.
     */
    private void SendDataByte(byte[] data) {

        // 3 = connected
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);

    }
    /**
     * Created on the main thread, so BluetoothService messages are handled there. Reaching the
     * connected state is what triggers printing, with isImpAnul choosing the slip.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:

                    switch (msg.arg1) {
                        // connected
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();
                            // Set before printing so the routine's final check sees 1 and stops
                            // the session once the slip has been sent.
                            PrintState = 1;

                            if (isImpAnul) {
                                ImpAnulacion();
                            }else
                            {
                                ImpPago();
                            }
                            break;

                        // connecting
                        case BluetoothService.STATE_CONNECTING:

                            PrintState = 2;
                            break;
                    }
                    break;

                case MESSAGE_CONNECTION_LOST:

                    // A lost connection only records the state; nothing is reprinted.
                    PrintState = 3;

                    break;
                case MESSAGE_UNABLE_CONNECT:
                    PrintState = 4;
                    // A failed connection shows a toast and the slip is not printed; no retry is
                    // made.
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sends the void slip to the connected printer in chunks: profile header lines, an optional
     * test banner, a bold block with date, time, ticket number and amount, the seller, blank
     * lines, then cut and printer reset. Lines are centred to 32 columns, the width of the dashed
     * separator.
     */
    private void ImpAnulacion() {


        String Msg="";
        Msg = CentrarEspacio(settings.getString("nomb", "Banca Demo"),32)+"\n";
        SendDataByte(PrinterCommand.POS_Print_Text(Msg,CHINESE,
                0, 0, 2, 0));
        if (!settings.getString("eslog", "Eslogan Demo").equals(""))
        {    Msg =CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        if (!settings.getString("dir", "Eslogan Demo").equals(""))
        {  Msg =CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        if (!settings.getString("telf", "Eslogan Demo").equals(""))
        {  Msg =CentrarEspacio(settings.getString("telf", "000-000-0000"), 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        // The test banner prints only when isAppActive is false.
        if (!isAppActive)
        {
            SendDataByte( PrinterCommand.POS_Set_Bold(1));
            Msg =CentrarEspacio("**MODO DE PRUEBA**", 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 1, 0));
            SendDataByte( PrinterCommand.POS_Set_Bold(0));
        }
        String msg = "";

        msg +=CentrarEspacio("ANULACION DE TICKET", 32)+"\n";
        msg+="Fecha:"+modfecha.getFecActEsp()+ " Hora:"+modfecha.getHora()+"\n";
        msg+="Se ha anulado el ticket" +"\n";
        // strMonttick is the amount text exactly as shown in the tapped row.
        msg+="No.: "+idTicket+" Monto: "+strMonttick+"\n";
        SendDataByte( PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE,
                0, 0, 0, 0));

        SendDataByte( PrinterCommand.POS_Set_Bold(0));
        msg = "";

        // Closes the slip with the seller name from the vend preference under an Anulado por
        // heading.
        if (!settings.getString("vend", "Vendedor Demo").equals("")) {
            Msg =  "--------------------------------\n";
            Msg +=  CentrarEspacio("Anulado por:", 32)+"\n";
            Msg +=  CentrarEspacio(settings.getString("vend", "Vendedor Demo"),32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }

        msg =  "\n";

        msg += ""+"\n";

        SendDataByte(PrinterCommand.POS_Print_Text(msg + "\n", CHINESE, 0,
                0, 0, 0));

        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());

        // With PrintState 1 the session is stopped and dropped, so the next print makes a new one
        // through ConnectDevice.
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;

            }
        }

    }
    /**
     * Same layout and ending as ImpAnulacion, with a payment title and an extra Monto Pagado line
     * built from strmontPago.
     */
    private void ImpPago() {


        String Msg="";
        Msg = CentrarEspacio(settings.getString("nomb", "Banca Demo"),32)+"\n";
       SendDataByte(PrinterCommand.POS_Print_Text(Msg,CHINESE,
               0, 0, 2, 0));
        if (!settings.getString("eslog", "Eslogan Demo").equals(""))
        {    Msg =CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32)+"\n";
           SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        if (!settings.getString("dir", "Eslogan Demo").equals(""))
        {  Msg =CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32)+"\n";
           SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        if (!settings.getString("telf", "Eslogan Demo").equals(""))
        {  Msg =CentrarEspacio(settings.getString("telf", "000-000-0000"), 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }
        if (!isAppActive)
        {
            SendDataByte( PrinterCommand.POS_Set_Bold(1));
            Msg =CentrarEspacio("**MODO DE PRUEBA**", 32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 1, 0));
            SendDataByte( PrinterCommand.POS_Set_Bold(0));
        }
        String msg = "";

        msg +=CentrarEspacio("PAGO DE TICKET", 32)+"\n";
        msg+="Fecha:"+modfecha.getFecActEsp()+ " Hora:"+modfecha.getHora()+"\n";
        msg+="Se ha realizado el pago ticket" +"\n";
        msg+="No.: "+idTicket+" Monto: "+strMonttick+"\n";
        msg+="Monto Pagado: "+strmontPago+"\n";

        SendDataByte( PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE,
                0, 0, 0, 0));

        SendDataByte( PrinterCommand.POS_Set_Bold(0));
        msg = "";

        if (!settings.getString("vend", "Vendedor Demo").equals("")) {
            Msg =  "--------------------------------\n";
            Msg +=  CentrarEspacio("Pagado por:", 32)+"\n";
            Msg +=  CentrarEspacio(settings.getString("vend", "Vendedor Demo"),32)+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(Msg, CHINESE,
                    0, 0, 0, 0));
        }

        msg =  "\n";

        msg += ""+"\n";

        SendDataByte(PrinterCommand.POS_Print_Text(msg + "\n", CHINESE, 0,
                0, 0, 0));

        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());

        // Same teardown as the void slip, so the next payment or void reconnects from scratch.
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;

            }
        }

    }

    /**
     * Mode 3 path: opens the helper's socket first, sends its center, bold, ZH and normal commands
     * around the lines, prints the header and the void text, or the payment text when isImpAnul
     * is false, and closes the socket last.
     */
    private void Print3() {
        clsImpresion.setImprimirSocket();

        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        if (!settings.getString("eslog", "Eslogan Demo").equals(""))
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32));
        if (!settings.getString("dir", "Direccion Demo").equals(""))
            clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32));
        if (!settings.getString("telf", "000-000-0000").equals(""))
            clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32));
        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio(isImpAnul ? "ANULACION DE TICKET" : "PAGO DE TICKET", 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.printData(CentrarEspacio("Fecha: " + modfecha.getFecActEsp() + " Hora: " + modfecha.getHora(), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio(isImpAnul ? "Se ha anulado el ticket" : "Se ha realizado el pago ticket", 32));
        clsImpresion.printData(CentrarEspacio("No.: " + idTicket + " Monto: " + strMonttick,32));
        if (!isImpAnul)
            clsImpresion.printData(CentrarEspacio("Monto Pagado: " + strmontPago, 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));

        clsImpresion.printData("--------------------------------");

        clsImpresion. printData("");
        clsImpresion. printData("");
        clsImpresion.printData("");

        clsImpresion.setCloseSocket();

        // Also drops any connected mode 2 session, as the other slip routines do.
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;

            }

        }

    }
    /**
     * Pads with spaces up to Tamano: on the right when Iz_Der is D, on the left for any other
     * value. AB with 5 and D gives AB plus three spaces; text already at or over Tamano comes back
     * unchanged.
     */
    public String CompletarMarg(final String Mensaje, final int Tamano,
                                final String Iz_Der) {

        String tempTexto = Mensaje;

        final int ini = tempTexto.length();

        for (int i = 0; i < Tamano - ini; i++) {

            if (Iz_Der.equals("D")) {
                tempTexto = tempTexto + " ";
            } else {
                tempTexto = " " + tempTexto;
            }

        }

        return tempTexto;
    }

    /**
     * Left-pads to Tamano: 7 with size 3 gives two spaces then 7; longer text is returned as is.
     */
    public String CompletarI(final String Mensaje, final int Tamano) {

        String tempTexto = Mensaje;

        final int ini = tempTexto.length();

        for (int i = 0; i < Tamano - ini; i++) {

            tempTexto = " " + tempTexto;

        }

        return tempTexto;
    }

    /**
     * Right-pads to Tamano: 7 with size 3 gives 7 then two spaces; longer text is returned as is.
     */
    public String CompletarD(final String Mensaje, final int Tamano) {

        String tempTexto = Mensaje;

        final int fin = tempTexto.length();

        for (int i = 0; i < Tamano - fin; i++) {

            tempTexto = tempTexto + " ";
        }

        return tempTexto;
    }
    // centrar
    public String CentrarEspacio(final String Mensaje, final int Longitud) {

        // Alternates padding, left first, so an odd amount leaves one extra space on the left: ABC
        // to 7 goes one space left, one right, another left, another right, ending with two on
        // each side; AB to 5 ends with two on the left and one on the right. Longer text is
        // returned unchanged.
        String tempTexto = Mensaje;

        final int fin = tempTexto.length();

        for (int i = 0; i < Longitud - fin; i++) {

            if (i % 2 == 0) {
                tempTexto = " " + tempTexto;
            } else {
                tempTexto = tempTexto + " ";
            }

        }

        return tempTexto;
    }
    /**
     * Places Msg2 at the right edge of a 32-column line by filling the gap with spaces: Total and
     * 10.00 (five characters each) get 22 spaces between them. When together they exceed 32, the
     * two are joined with no space.
     */
    public String CompletMed(final String Msg1, final String Msg2) {

        String tempTexto = Msg1;

        final int i = tempTexto.length();
        final int i1 = Msg2.length();

        for (int cont = 0; cont < 32 - (i + i1); cont++) {
            tempTexto += " ";
        }

        tempTexto += Msg2;

        return tempTexto;
    }
    private String complete(final String cad) {
        String tempCad = cad;

        for (int j = 0; j < 5 - tempCad.length(); j++) {
            tempCad = "0" + tempCad;
        }

        return tempCad;
    }

}
