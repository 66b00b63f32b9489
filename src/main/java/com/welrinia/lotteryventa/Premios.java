/*
 * Shows the winning numbers of each lottery for a chosen date and lets the user share or print
 * them. On start it opens the SQLite database. If the LOTERIAS table is empty, askBuscaLote first
 * downloads the lottery list and then chains into askBuscaNums; otherwise askBuscaNums runs
 * directly. askBuscaNums replaces the GANADORES rows and fills the list from a join with LOTERIAS
 * ordered by ORDEN. That same join feeds three outputs: a drawn bitmap sent through a share
 * chooser, a byte-command ticket sent over BluetoothService once mHandler sees the connected
 * state, and a ticket sent through Impresion_Ticket's socket. CalculaPremios scores the day's
 * ticket lines against GANADORES using payout multipliers from PAGOS, writes the prizes back and
 * can open a dialog listing winning tickets.
 */
package com.welrinia.lotteryventa;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fields here are shared by button listeners, the two AsyncTask subclasses and mHandler, all of
 * which run their result code on the main thread; fecsol and isLoadFecha in particular tie the
 * date picker to the winners fetch.
 */
public class Premios extends AppCompatActivity {

    /**
     * Sent as the i parameter of both server requests, to getlote.php and to nprm_vlv.php.
     */
    String idLoteria="";
    ListView lvNumeros;
    ModFecha modfecha;
    Button btnVolver;
    Button btnImprimir,btnCompartir,btnCalcularPremio;
    Button btnFecha;
    Button btnCancelar;
    /**
     * Sent as the f parameter of the winners request and set to 0 before every fetch that this
     * class starts.
     */
    int last;
    ProgressBar pbar;
    /**
     * Guard so that the date picker and the hidden calculate button start at most one askBuscaNums
     * at a time; askBuscaNums clears it at the end of onPostExecute whatever the outcome.
     */
    boolean isLoadFecha;

    DatePickerDialog datePickerDialog;
    /**
     * The one database handle for the whole screen, opened by OpendbConn in onCreate and closed by
     * nextActivity; every query and update in this class goes through it.
     */
    SQLiteDatabase Conn=null;

    /**
     * Counts askBuscaNums runs: onPreExecute increments it and onPostExecute resets it to 0 once
     * it reaches 4, so it cycles through 1 to 4.
     */
    int contBusc;

    /**
     * Selects the PAGOS row whose multipliers CalculaPremios uses; read from the "idpag"
     * preference, with 1 when the key is absent.
     */
    int idpag;

    TextView tvUsuario,tvTotalPremiado;

    Dialog dlgBuscar;
    ListView lvPagos;
    DatosEquipos datosEqp;

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Impresion_Ticket clsImpresion;


    /**
     * Selected date in the query form year-month-day, used in the winners request and in the
     * TICKET query of CalculaPremios, while btnFecha shows the display form.
     */
    String fecsol;


    private BluetoothAdapter mBluetoothAdapter = null;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code given to startActivityForResult when onStart asks the user to turn Bluetooth
     * on.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Starts at -1 and is set by mHandler: 1 on the connected state, 2 on state 2, 3 on connection
     * lost, 4 when the connection fails. Print and Print3 compare it with 1, so they stop the
     * service only after a successful connect.
     */
    int PrintState=-1;

    /**
     * When false, both print paths add a bold test-mode line under the header; nothing in this
     * class changes it from true.
     */
    boolean isAppActive = true;

    private BluetoothService mService = null;

    /**
     * Charset name passed to every PrinterCommand.POS_Print_Text call in Print.
     */
    private static final String CHINESE = "GBK";
    /**
     * What-codes for messages from BluetoothService; mHandler reacts to MESSAGE_STATE_CHANGE,
     * MESSAGE_CONNECTION_LOST and MESSAGE_UNABLE_CONNECT.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;

    SimpleAdapter adapter;

    /**
     * Locals of the same name in showMostrarGanancias and askBuscaNums shadow this field, so the
     * adapters there are built from those locals.
     */
    ArrayList<HashMap<String, String>> list;
    HashMap<String, String> temp;
    /**
     * Target activity stored by ProximaActivity and read by nextActivity when it builds the
     * intent.
     */
    Class goClass;

    /**
     * Callback handed to selPrintSelected; once the printer choice returns, Salida rebuilds
     * clsImpresion for the chosen printer and connects to the stored address whatever the value
     * of ok.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener {

        @Override
        public void Salida(boolean ok){
            clsImpresion=new Impresion_Ticket(Premios.this,datosEqp.getBTdir(), datosEqp.getModPrint());
            ConnectDevice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premios);

        // The "perfil" preferences supply the header text (nomb, eslog, dir, telf) and the keys
        // uf12h, idpag, cdc and sntf read elsewhere in this class.
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);

        lvNumeros=(ListView)findViewById( R.id.lvNumeros);

        datosEqp=new DatosEquipos(this);

        // The int read from "uf12h" (0 when absent) is passed to ModFecha, which formats every
        // date shown, sent or queried here.
        modfecha=new ModFecha(settings.getInt("uf12h",0));
        // Built with the Bluetooth address and print mode stored at this moment; Print3 uses this
        // instance, which dEQPListener.Salida builds again for a printer chosen later.
        clsImpresion=new Impresion_Ticket(this,datosEqp.getBTdir(), datosEqp.getModPrint());

        // Null on devices without Bluetooth; the print button and onStart both test this before
        // any Bluetooth call.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        btnVolver=(Button)findViewById(R.id.btnVolver) ;
        btnFecha=(Button)findViewById(R.id.btnFecha) ;
        btnCompartir=(Button)findViewById(R.id.btnCompartir);
        btnImprimir=(Button)findViewById(R.id.btnImprimir);
        btnCalcularPremio=(Button)findViewById(R.id.btnCalcularPremio);
        // The button is hidden, but its listener is still attached further down and can start a
        // winners fetch.
        btnCalcularPremio.setVisibility(View.GONE);
        // idpag is read only once here, so a change to the preference while this screen is open
        // does not reach CalculaPremios.
        idpag= settings.getInt("idpag",1);

        // Checks run in order: no Bluetooth hardware, then no printer chosen, then printer not
        // ready, and only then the print mode decides how the ticket goes out.
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mBluetoothAdapter == null) {
                    datosEqp.showMsg("No se puede imprimir " + settings.getString("nomb", "Usuari@") +", este dispositivo no soporta bluetooth");

                } else if (!datosEqp.isPrintSel()){
                    // With no printer stored, the user picks one, and dEQPListener.Salida connects
                    // right after the choice returns.
                    datosEqp.selPrintSelected(new dEQPListener());
                } else if (!datosEqp.isReadyImps()){
                    // NOP
                } else {
                    // Mode 1 does nothing, mode 2 prints over BluetoothService and mode 3 prints
                    // through Impresion_Ticket; any other mode value also does nothing.
                    if (datosEqp.getModPrint()==1){
                        //NOP
                    } else if (datosEqp.getModPrint() == 2) {
                        // Only starts the connection; mHandler calls Print when the service
                        // reports state 3, so the ticket prints asynchronously.
                        ConnectDevice();
                    } else if (datosEqp.getModPrint() == 3) {
                        Print3();
                    }
                }

            }
        });


        // Draws the winners of the current GANADORES rows on a bitmap, saves it as a PNG in the
        // public downloads directory and opens a share chooser with it.
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The permission request returns at once without waiting for the user, so the rest
                // of this click runs even before permission is granted.
                verifyStoragePermissions();

                if (isExternalStorageWritable()){
                    boolean isInfo = false;
                    Bitmap bmp = null;
                    // The same join and ORDEN DESC order used by the list and by both tickets, so
                    // the image shows the lotteries in the same order.
                    Cursor cNums =Conn.rawQuery("SELECT  NOMBRE,PRIMERA,SEGUNDA,TERCERA  FROM GANADORES JOIN LOTERIAS ON  GANADORES.IDLOTERIA=LOTERIAS.IDLOTERIA ORDER BY ORDEN DESC ", null);
                    if (cNums!=null)
                    {   if (cNums.moveToFirst()) {
                            // Height grows 72 pixels per lottery plus 160 for the header and
                            // footer; for example 3 lotteries give 3*72+160 = 376 pixels, on a
                            // fixed width of 230.
                            int rh=cNums.getCount()*72+160;
                            bmp = Bitmap.createBitmap(230,rh, Bitmap.Config.ARGB_8888 );
                                Canvas canvas = new Canvas(bmp);

                                Paint paint = new Paint();
                                Paint paint2 = new Paint();
                                Paint paint3 = new Paint();
                                paint2.setAntiAlias(true);
                                paint2.setTextSize(14f);
                                paint3.setAntiAlias(true);

                                // fondo imagen
                                paint.setColor(Color.parseColor("#ff33b5e5"));
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawPaint(paint);

                            // titulo
                            paint.setColor(Color.WHITE);
                            paint.setAntiAlias(true);
                            paint.setTextSize(24f);
                            paint.setTextAlign(Paint.Align.CENTER);
                            // Horizontal centre of the 230-pixel image, 115; every text line is
                            // drawn centre-aligned on this x.
                            float intextX = 230 / 2f;
                            float intex = 20f;
                            canvas.drawText("", intextX, intex, paint);

                            // paint3 is configured piece by piece here and in the header block
                            // below before its first use inside the row loop.
                            paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                            canvas.drawText(getString(R.string.app_name),intextX , intex +14f, paint);

                            paint.setTextSize(14f);
                            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                            paint3.setTextSize(16f);
                            canvas.drawText("Premios del Dia", intextX, intex +32f, paint);


                            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                            canvas.drawText(modfecha.getFecEsp(fecsol), intextX, intex +47f, paint);

                            // cabecera
                            paint3.setColor(Color.WHITE);
                            paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                            paint3.setTextSize(18f);
                            // First lottery name baseline: 20 + 67 = 87.
                            float y=intex+67f;
                            paint3.setTextAlign(Paint.Align.CENTER);

                            // Each row draws the lottery name, moves down 30, draws three ringed
                            // circles of radius 20 at x 75, 120 and 165 with the three numbers,
                            // then moves down 42, so a row takes 72 pixels.
                            while (!cNums.isAfterLast()) {

                                canvas.drawText(cNums.getString(0),  intextX, y, paint3);
                                    y+=30f;

                                    // Primera
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setColor(Color.parseColor("#17811e"));
                                    paint2.setStyle(Paint.Style.STROKE);
                                    paint2.setStrokeWidth(3f);
                                    paint2.setColor(Color.parseColor("#f7bd1f"));
                                    // The filled circle is drawn first and the 3-pixel stroked
                                    // ring on top of it, so the ring stays visible over the fill.
                                    canvas.drawCircle( 75, y, 20f, paint);
                                    canvas.drawCircle( 75, y, 20f, paint2);
                                    paint.setColor(Color.WHITE);
                                    paint3.setTextSize(22f);
                                    // paint3 is centre-aligned, so the number is centred on the
                                    // circle's x, and y+7 moves the baseline down to sit roughly
                                    // in the middle of the circle.
                                    canvas.drawText(cNums.getString(1), 75, y+7f, paint3);


                                     // Segunda
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setColor(Color.parseColor("#a5ab42"));
                                    canvas.drawCircle( 120, y, 20f, paint);
                                    canvas.drawCircle( 120, y, 20f, paint2);
                                    paint.setColor(Color.WHITE);
                                    canvas.drawText(cNums.getString(2), 120, y+7f, paint3);

                                    // Tercera
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setColor(Color.parseColor("#da1207"));
                                    canvas.drawCircle( 165, y, 20f, paint);
                                    canvas.drawCircle( 165, y, 20f, paint2);
                                    paint.setColor(Color.WHITE);
                                    canvas.drawText(cNums.getString(3), 165, y+7f, paint3);

                                    // With 3 rows, y ends at 87 + 3*72 = 303 before the footer.
                                    y+=42f;

                                cNums.moveToNext();
                            }

                        // Pie
                        paint.setTextSize(22f);
                        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        canvas.drawText(getString(R.string.app_name),intextX , y, paint);


                        // The footer block is placed relative to this y: its texts sit 10 pixels
                        // above and 10 pixels below it.
                        y+=34f;

                        // PARTE VISTOSA DE ANUNCIO
                        paint.setColor(Color.WHITE);
                        paint.setStrokeWidth(3f);
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(20f, y+18f, 210f, y-29f, paint);

                        // INSTRUCCIONES
                        paint3.setColor(Color.WHITE);
                        paint3.setTextSize(15f);
                        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                        canvas.drawText("Disponible en:" ,  intextX, y-10f, paint3);

                        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        paint3.setTextSize(22f);
                        canvas.drawText("Google Play" ,  intextX, y +10f, paint3);
                        // isInfo becomes true only when the cursor had at least one row; an empty
                        // join leaves bmp null and nothing is shared.
                        isInfo=true;

                    }

                    }
                    // The cursor is closed before sharing; only the finished bitmap is used after
                    // this point.
                    cNums.deactivate();
                    cNums.close();

                    if (isInfo) {


                        if (bmp != null) {

                            // The list passed to requestPermissions is built empty, so the isEmpty
                            // check decides whether any request is made here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                List<String> permissions = new ArrayList<String>();

                                if (!permissions.isEmpty()) {
                                    requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
                                }
                            }

                            try {

                                // The bitmap is placed in an ImageView because getLocalBitmapUri
                                // reads it back from the view's BitmapDrawable.
                                ImageView imgvShare = new ImageView(Premios.this);
                                imgvShare.setImageBitmap(bmp);
                                // Returns a file Uri of the saved PNG, or null when the drawable
                                // is not a BitmapDrawable; any exception thrown while saving or
                                // starting the chooser is shown as a message by the catch below.
                                Uri uri = getLocalBitmapUri(imgvShare);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("image/png");
                                // The chooser lets the user pick any app that accepts an image/png
                                // ACTION_SEND.
                                startActivity(Intent.createChooser(intent, "Share Image"));

                            } catch ( Exception e ){
                                datosEqp.showMsg("Problema convirtiendo imagen "+e.getMessage());
                            }

                        } else {
                            datosEqp.showMsg("Lo sentimos, pero no hay datos a compartir");
                        }

                    }
            } else         // No hay memoria externa escribible
                {datosEqp.showMsg("Lo sentimos, pero no se puede crear la imagen no hay memoria externa disponible");

                }
            }});


        // Leaving this screen goes through ProximaActivity, which closes the database and finishes
        // this activity.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ProximaActivity(MenuPrincipal.class);

            }});

        // The database must be open before isLote runs below, since isLote queries Conn.
        OpendbConn();

        // The button shows today's date in display form while fecsol keeps the same day in query
        // form; the two stay in step because the date picker updates both.
        btnFecha.setText(modfecha.getFecActEsp());
        fecsol=modfecha.getFecActIng();
        btnFecha.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Get Current Date
                                            final Calendar c = Calendar.getInstance();
                                            int mYear = c.get(Calendar.YEAR);
                                            int mMonth = c.get(Calendar.MONTH);
                                            int mDay = c.get(Calendar.DAY_OF_MONTH);


                                            datePickerDialog = new DatePickerDialog(Premios.this,
                                                    new DatePickerDialog.OnDateSetListener() {

                                                        @Override
                                                        public void onDateSet(DatePicker view, int year,
                                                                              int monthOfYear, int dayOfMonth) {

                                                            // The picker's monthOfYear is 0-based, so 1 is
                                                            // added; for example monthOfYear 2 is shown and sent
                                                            // as month 3, each part passed through
                                                            // modfecha.getDosDigitos.
                                                            btnFecha.setText( modfecha.getDosDigitos(dayOfMonth) + "/"+
                                                                    modfecha.getDosDigitos(monthOfYear + 1) + "/" + year);

                                                            fecsol=year+"-"+modfecha.getDosDigitos(monthOfYear+1)+"-"+modfecha.getDosDigitos(dayOfMonth);
                                                            // A new date starts a fetch only when none started
                                                            // by the picker or the calculate button is pending;
                                                            // otherwise fecsol and the button text change but
                                                            // the list is not refreshed.
                                                            if (!isLoadFecha){
                                                                isLoadFecha=true;
                                                                new askBuscaNums().execute();
                                                            }


                                                        }
                                                    }, mYear, mMonth, mDay);
                                            // The dialog is its own click listener for both
                                            // buttons, so Aceptar goes through DatePickerDialog's
                                            // own handling that ends in onDateSet.
                                            datePickerDialog.setButton(Dialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                                            datePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
                                            datePickerDialog.setTitle("Seleccione la fecha");
                                            datePickerDialog.show();

                                        }});
        // If LOTERIAS already has rows the winners are fetched directly; otherwise askBuscaLote
        // loads the lotteries first and starts askBuscaNums itself when it succeeds.
        if (isLote()){
            last=0;
            new askBuscaNums().execute();
        } else{
            new askBuscaLote().execute();
        }

        btnCalcularPremio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isLoadFecha){
                    isLoadFecha=true;
                    new askBuscaNums().execute();
                }
            }});
    }

    /**
     * Connects only when the stored address is a valid Bluetooth MAC format; an invalid address
     * does nothing and shows no message. The outcome arrives later as messages to mHandler.
     */
    private void ConnectDevice() {

       if (BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())) { // Check that the MAC address
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            // The service is released after each print, so create it again if needed
            if (mService == null) {
                BluetoothServiceInit();
            }
            // Test attempts to connect to the device
            mService.connect(device);
            }
    }

    /**
     * When Bluetooth is off this only asks the user to turn it on; mService is created here only
     * when the adapter is already enabled and no service exists yet.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mBluetoothAdapter!=null) {

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                if (mService == null) {
                    BluetoothServiceInit();// This function is the use of the Bluetooth Class
                }
            }
        }
    }

    /**
     * The service is given mHandler, so every state change it reports is handled on the main
     * thread by the handler below.
     */
    private void BluetoothServiceInit() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(this, mHandler);
    }

    // The Handler that gets information back from the BluetoothService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message types 1, 6 and 7 are handled; any other what-code, and any state other
            // than 3 or 2, is ignored.
            switch (msg.what) {

                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // State 3 sets PrintState to 1 and prints the ticket at once; Print then
                        // stops the service because PrintState is 1.
                        case BluetoothService.STATE_CONNECTED: // conectado
                            Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();

                            PrintState=1;

                            Print();

                            break;
                        // State 2 is only recorded and does not print.
                        case BluetoothService.STATE_CONNECTING:
                            PrintState=2;
                            break;
                    }
                    break;

                // A lost connection is recorded as 3; any print in progress keeps calling
                // SendDataByte, which then refuses data because the state is no longer 3.
                case MESSAGE_CONNECTION_LOST://Bluetooth Disconnected
                    PrintState=3;
                    break;

                // A failed connection is recorded as 4, so the stop at the end of Print is not
                // reached through this path.
                case MESSAGE_UNABLE_CONNECT:    //Unable to connect device

                    PrintState=4;
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    /**
     * Each call checks the connection on its own, so if it drops part-way through a ticket the
     * remaining commands are discarded and one toast appears per discarded command.
     */
    private void SendDataByte(byte[] data) {

        // Verificar si el servicio bluetooth esta conectado, de lo contrario sale
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {

            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data); // Enviar la cadena hexadecimal a imprimir
    }

    /**
     * Sends the ticket through Impresion_Ticket: it opens the socket, sends format commands with
     * setDataCmd and text with printData, and closes the socket at the end. Lines are 32
     * characters wide.
     */
    private void Print3()
    {
        byte[] linea;
        String msjTicket="";
        Cursor cNums;

        //Abrir Socket
        clsImpresion.setImprimirSocket();

        // Centrar linea
        linea=clsImpresion.center();
        clsImpresion.setDataCmd(linea);

        // Ponerle negrita
        linea=clsImpresion.bold(true);
        clsImpresion.setDataCmd(linea);

        // Bloquear el lenguaje de caracteres
        linea= clsImpresion.ZH();
        clsImpresion.setDataCmd(linea);

        // Imprimir Cabecera
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32));

        // Quitar negrita
        linea=clsImpresion.bold(false);
        clsImpresion.setDataCmd(linea);

        // Cambiar tamaño texto
        linea=clsImpresion.normal();
        clsImpresion.setDataCmd(linea);

        // Slogan, address and phone lines print only when the stored value is not empty; a key
        // that is absent prints its demo default.
        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))){
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32) );
        }

        if (!"".equals(settings.getString("dir", "Direccion Demo"))){
            clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32) );
        }

        if (!"".equals(settings.getString("telf", "000-000-0000"))){
            clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32));
        }

        // The test-mode line is wrapped in bold on and bold off so the lines that follow stay
        // plain.
        if (!isAppActive) {
            linea = clsImpresion.bold(true);
            clsImpresion.setDataCmd(linea);
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32));
            linea = clsImpresion.bold(false);
            clsImpresion.setDataCmd(linea);
        }
        linea=clsImpresion.bold(true);
        clsImpresion.setDataCmd(linea);

        clsImpresion.printData(CentrarEspacio("NUMEROS GANADORES", 32) );

        linea=clsImpresion.bold(false);
        clsImpresion.setDataCmd(linea);


        // The date printed is the button's display text, not fecsol.
        msjTicket=CentrarEspacio("Fecha: "+btnFecha.getText().toString(), 32);
        clsImpresion.printData(msjTicket);
        // CompletarD("", 32) gives 32 spaces, which the replace turns into a 32-dash rule.
        clsImpresion.printData(CompletarD("", 32).replace(" ","-"));

        // The column header is exactly 32 characters long, so it is sent without padding.
        msjTicket="LOTERIA  PRIMERA SEGUNDA TERCERA";
        clsImpresion.printData(msjTicket );

        msjTicket=CompletarD("", 32).replace(" ","-");
        clsImpresion.printData(msjTicket );

        // Same join and ordering as the on-screen list.
        cNums =Conn.rawQuery("SELECT  NOMBRE,PRIMERA,SEGUNDA,TERCERA  FROM GANADORES ,LOTERIAS WHERE GANADORES.IDLOTERIA=LOTERIAS.IDLOTERIA   ORDER BY ORDEN DESC ", null);
        if (cNums!=null)
        {   if (cNums.moveToFirst()) {

            while (!cNums.isAfterLast()) {

                linea=clsImpresion.bold(true);
                clsImpresion.setDataCmd(linea);
                clsImpresion.printData(cNums.getString(0) );
                linea=clsImpresion.bold(false);
                clsImpresion.setDataCmd(linea);
                msjTicket="";
                // The first number is read as an int: -3 prints "NO HAY SORTEO", -2 prints
                // "RETRASADO", and any other value prints the three numbers.
                if (cNums.getInt(1)==-3){
                    msjTicket+=CentrarEspacio("           NO HAY SORTEO   ",32);
                }else if (cNums.getInt(1)==-2){
                    msjTicket+=CentrarEspacio("           RETRASADO   ",32);
                } else{
                    // The padded string is 26 characters plus the three numbers; with two-digit
                    // numbers it is exactly 32, so CentrarEspacio adds nothing, and a longer
                    // string is returned unchanged.
                    msjTicket+=CentrarEspacio( "           "
                            + cNums.getString(1)
                            + "      "
                            + cNums.getString(2)
                            + "      "
                            + cNums.getString(3)+"   "
                            ,32);
                }
                // The numbers line is bracketed by bold and ZH before it and ZN and bold off after
                // it, so the next lottery's name line starts with bold off.
                linea=clsImpresion.bold(true);
                clsImpresion.setDataCmd(linea);
                linea= clsImpresion.ZH();
                clsImpresion.setDataCmd(linea);
                clsImpresion.printData(msjTicket );
                linea=clsImpresion.ZN();
                clsImpresion.setDataCmd(linea);
                linea=clsImpresion.bold(false);
                clsImpresion.setDataCmd(linea);

                 cNums.moveToNext();
            }


        }
        }
      
        cNums.deactivate();
        cNums.close();


        // The closing rule is followed by three empty printData calls after it.
        msjTicket=CompletarD("", 32).replace(" ","-") ;
        clsImpresion.printData(msjTicket );
        msjTicket="" ;
        clsImpresion.printData(msjTicket );
        clsImpresion.printData("");
        clsImpresion.printData("");


        // Cerrar socket
        clsImpresion.setCloseSocket();


        // PrintState is 1 only after mHandler saw a connection through BluetoothService; in that
        // case the service is stopped and set to null.
        if(PrintState == 1){
            if(mService!= null)
            {
                mService.stop();//Disconnect
                mService  =  null;
            }
        }
    }

    /**
     * Builds the same ticket as Print3 but as byte commands from PrinterCommand, each sent through
     * SendDataByte. mHandler calls it as soon as BluetoothService reports state 3.
     */
    private void Print()  {

        byte[] cmd;
        cmd = PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32) + "\n", CHINESE, 0, 0, 2, 0);
        SendDataByte(cmd);

        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))){
            cmd = PrinterCommand.POS_Print_Text( CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32) + "\n", CHINESE, 0, 0, 0, 0);
            SendDataByte(cmd);
        }

        // The test uses "Eslogan Demo" as default while the printed line uses "Direccion Demo";
        // both defaults are non-empty, so an absent key still prints the default address. The
        // phone check below works the same way.
        if (!"".equals(settings.getString("dir", "Eslogan Demo"))){
            cmd = PrinterCommand.POS_Print_Text( CentrarEspacio(settings.getString("dir", "Direccion Demo"),
                                            32) + "\n", CHINESE, 0, 0, 0, 0);
            SendDataByte(cmd);
        }

        if (!"".equals(settings.getString("telf", "Eslogan Demo"))){
            cmd = PrinterCommand.POS_Print_Text( CentrarEspacio(settings.getString("telf", "000-000-0000"), 32) + "\n", CHINESE, 0, 0, 0, 0);
            SendDataByte(cmd);
        }

        // msjTicket collects text that goes out in one command; the test-mode block leaves its
        // line here and the header lines are appended after it.
        String msjTicket="";

        if (!isAppActive) {
               SendDataByte(PrinterCommand.POS_Set_Bold(1));
            msjTicket = CentrarEspacio("**MODO DE PRUEBA**", 32) + "\n";
            cmd = PrinterCommand.POS_Print_Text(msjTicket, CHINESE, 0, 0, 1, 0);
            SendDataByte(cmd);
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }


        // Imprimir Cabecera
        msjTicket+=CentrarEspacio("NUMEROS GANADORES", 32) + "\n";
        msjTicket+=CentrarEspacio("Fecha: "+btnFecha.getText().toString(), 32)  + "\n";

        // Bold is switched on before the header block and off right after it.
        cmd = PrinterCommand.POS_Set_Bold(1) ;
        SendDataByte(cmd);

        cmd = PrinterCommand.POS_Print_Text(msjTicket , CHINESE, 0, 0, 0, 0);
        SendDataByte(cmd);

        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        // The rule, the 32-character column header and a second rule go out as one text block.
        msjTicket=CompletarD("", 32).replace(" ","-")  + "\n";
        msjTicket+="LOTERIA  PRIMERA SEGUNDA TERCERA" + "\n";
        msjTicket+=CompletarD("", 32).replace(" ","-")  + "\n";
        cmd = PrinterCommand.POS_Print_Text(msjTicket , CHINESE, 0, 0, 0, 0);
        SendDataByte(cmd);
        // Same join and ordering as the list and the image.
        Cursor cNums =Conn.rawQuery("SELECT  NOMBRE,PRIMERA,SEGUNDA,TERCERA  FROM GANADORES ,LOTERIAS WHERE GANADORES.IDLOTERIA=LOTERIAS.IDLOTERIA   ORDER BY ORDEN DESC ", null);
        if (cNums!=null)
        {   if (cNums.moveToFirst()) {

            while (!cNums.isAfterLast()) {

                // Each lottery prints as two lines: its name in bold, then the numbers line, also
                // in bold.
                msjTicket=cNums.getString(0) + "\n";
                SendDataByte(PrinterCommand.POS_Set_Bold(1));
                cmd = PrinterCommand.POS_Print_Text(msjTicket , CHINESE, 0, 0, 0, 0);
                SendDataByte(cmd);
                SendDataByte(PrinterCommand.POS_Set_Bold(0));

                // Same rule as Print3: -3 and -2 in the first number replace the three numbers
                // with a status text, and any other value prints the three numbers.
                if (cNums.getInt(1)==-3){
                    msjTicket=CentrarEspacio("           NO HAY SORTEO   ",32)+ "\n";
                }else if (cNums.getInt(1)==-2){
                    msjTicket=CentrarEspacio("           RETRASADO   ",32)+ "\n";
                } else{
                    msjTicket=CentrarEspacio( "           "
                            + cNums.getString(1)
                            + "      "
                            + cNums.getString(2)
                            + "      "
                            + cNums.getString(3)+"   "
                            ,32)+ "\n";
                }
                SendDataByte(PrinterCommand.POS_Set_Bold(1));
                cmd = PrinterCommand.POS_Print_Text(msjTicket , CHINESE, 0, 0, 1, 0);
                SendDataByte(cmd);
                SendDataByte(PrinterCommand.POS_Set_Bold(0));


                cNums.moveToNext();
            }


        }
        }
        cNums.deactivate();
        cNums.close();

        // Closing rule followed by empty lines, sent as one block with one extra newline.
        msjTicket=CompletarD("", 32).replace(" ","-")  + "\n";
        msjTicket+=""  + "\n";

        msjTicket+="" + "\n";
        cmd = PrinterCommand.POS_Print_Text(msjTicket + "\n", CHINESE, 0, 0, 0, 0);
        SendDataByte(cmd);

        // The cut command and POS_Set_PrtInit are sent only after all the text.
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());

        // Same release as at the end of Print3: the service is stopped and set to null only when
        // PrintState is 1.
        if(PrintState == 1){
            if(mService!= null)
            {
                mService.stop();//Disconnect
                mService  =  null;
            }
        }

    }

    /**
     * Pads with spaces up to acomp characters: "D" appends on the right and any other pos prepends
     * on the left. For example ("ab", 5, "D") gives "ab   "; text already at least acomp long is
     * returned as it is.
     */
    public String CompletarMarg(String texto, int acomp, String pos){
        int longact=texto.length();
        int ace;

        for (ace=0; ace< acomp-longact  ; ace++)
        {
            if ( pos.equals("D")){
                texto+=" ";
            }else{
                texto=" "+ texto;
            }
        }

        return texto;
    }

    /**
     * Left-pads with spaces up to acomp; for example ("7", 3) gives "  7". The loop count is fixed
     * from the starting length, so longer text is returned unchanged.
     */
    public String CompletarI(String texto, int acomp){
        int longact=texto.length();
        int ace;

        for (ace=0; ace< acomp-longact  ; ace++)
        {
            texto=" "+ texto;
        }

        return texto;
    }

    /**
     * Right-pads with spaces up to acomp; with "" and 32 it gives 32 spaces, which the print code
     * turns into dash rules.
     */
    public String CompletarD(String texto, int acomp){
        int longact=texto.length();
        int ace;

        for (ace=0; ace< acomp-longact  ; ace++)
        {
            texto+=" ";
        }

        return texto;
    }

    /**
     * Centres by adding spaces in turn: even steps prepend and odd steps append, so an odd total
     * leaves one more space on the left. For example "ABC" at width 8 needs 5 spaces, 3 on the
     * left and 2 on the right, giving "   ABC  ".
     */
    public String CentrarEspacio (String texto, int ancho){
        int lont = ancho-texto.length();

        for (int x=0; x<lont; x++){
            if (x%2==0){
                texto =" "+  texto ;
            } else{
                texto+=" ";
            }
        }

        return texto;

    }

    /**
     * Puts texfin at the right of a 32-character line by filling spaces after texini. For example
     * "Total" and "100" get 24 spaces between them; if the two together exceed 32, they are simply
     * joined.
     */
    public String CompletMed (String texini, String texfin){

        int longini=texini.length();
        int longfin=texfin.length();
        int cant=32-(longini+longfin);
        for (int i=0; i< cant ; i++){
            texini+= " ";
        }

        texini+=texfin;

        return texini;
    }

    /**
     * Left-pads with zeros to 5 characters; for example "42" becomes "00042", and longer text is
     * returned unchanged.
     */
    private String complete(String texto) {

        int faltan = 5 - texto.length();
        for (int i = 0; i < faltan; i++)
            texto = "0" + texto;
        return texto;
    }

    /**
     * True when LOTERIAS has at least one row; onCreate uses it to choose between downloading the
     * lotteries and going straight to the winners.
     */
    boolean isLote(){

        boolean isLot=false;

        Cursor cNums =Conn.rawQuery("SELECT IDLOTERIA FROM  LOTERIAS  ", null);
        if (cNums!=null)
        {   if (cNums.moveToFirst()) {

            isLot = true;

        }
        }
        cNums.deactivate();
        cNums.close();
        return isLot;

    }

    /**
     * Writable means the state is MEDIA_MOUNTED; a read-only mount or an absent card gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the view's bitmap as a PNG to the public downloads directory under a name with the
     * current millisecond time, so each share creates a new file, and returns its file Uri. If the
     * drawable is not a BitmapDrawable, no file is written and null is returned. A file that
     * cannot be opened throws its IOException to the caller.
     */
    public Uri getLocalBitmapUri(ImageView imageView) throws IOException {
        // Extract Bitmap from ImageView drawable
        if (imageView.getDrawable() instanceof BitmapDrawable){
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Store image to the public downloads directory
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the downloads directory first, in case it does not exist yet.
            file.getParentFile().mkdirs();
            FileOutputStream out =  null;
            try {
                out = new FileOutputStream(file);
              } catch ( IOException e) {
                Log.e("PREMIOS", " FOS: " + e.getMessage());
                e.printStackTrace();
                throw e;
            }

            // PNG is lossless, so the quality value 40 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 40, out);

            try {
                out.close();
            } catch (IOException e) {
                Log.e("PREMIOS", " OUT: " + e.getMessage());
                e.printStackTrace();
            }
            return Uri.fromFile(file);
        }

        return null;
    }

    /**
     * Returns the number of SUENOS rows by counting the cursor, and 0 when the table is empty.
     */
    public int getRegSue() {
        int nReg=0;

        Cursor cSuenos=Conn.rawQuery("SELECT ID FROM  SUENOS  ", null);
        if (cSuenos!=null)
        {   if (cSuenos.moveToFirst())
        { nReg= cSuenos.getCount();}
        }
        cSuenos.deactivate();
        cSuenos.close();
        return nReg;

    }


    /**
     * Returns the SUENOS row count plus one; for example 12 rows give 13.
     */
    private int getNoSueno() {
        int unSu=0;

        Cursor cSuenos=Conn.rawQuery(" SELECT COUNT(ID)  FROM  SUENOS ", null);
        if (cSuenos!=null)
        {  if (cSuenos.moveToFirst())
        {
            unSu=cSuenos.getInt(0);
            }
        }
        cSuenos.deactivate();
        cSuenos.close();

        return (unSu +1);
    }

    /**
     * Stores server messages in MENSAJES. Records are separated by "!", and the fields of each
     * record by ";" as text;date;time, so each record needs at least three fields or indexing the
     * split throws. New IDs continue from the highest existing ID; for example a highest ID of 7
     * and two records give 8 and 9, both stored unread.
     */
    private void guardaMensaje (String  msjsrv){


        Cursor cMmuMsj;
        int idMensaje=0;


        cMmuMsj=Conn.rawQuery(" SELECT ID  FROM  MENSAJES ORDER BY ID DESC LIMIT 1", null);
        if (cMmuMsj!=null)
        {   if (cMmuMsj.moveToFirst())
        { idMensaje=  cMmuMsj.getInt(0) ;}
        }
        cMmuMsj.deactivate();
        cMmuMsj.close();

        idMensaje++;

        // Every "!"-separated piece is inserted, including the single whole string when it
        // contains no "!".
        String [] strmsg=msjsrv.split("!");
        String [] strmsgRec;
        boolean Ponerle_Sonido=false;
        SharedPreferences sett = getSharedPreferences("perfil", Context.MODE_PRIVATE);

        for (int i=0; i< strmsg.length; i++){

            strmsgRec=strmsg[i].split(";");
            Conn.execSQL("INSERT INTO MENSAJES (ID,FECHA,HORA,MENSAJE,LEIDO)VALUES (?,?,?,?,0);",
                    new Object[]{
                            idMensaje,
                            strmsgRec[1],
                            strmsgRec[2],
                            strmsgRec[0].replace("%nombre%",sett.getString("nomb","Usuari@"))});
            // Any record whose text contains "oreja", in any letter case, makes the sound the
            // default ringtone instead of the default notification.
            if (strmsgRec[0].toLowerCase().indexOf("oreja")>-1){
                Ponerle_Sonido=true;
            }

            idMensaje++;
        }


        // Reproducir notificacion por configuracion

        if (sett.getInt("sntf",1)==1) {
            Uri notification;
            if ( Ponerle_Sonido) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } else {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
    }

    /**
     * Stores the target class and delegates to nextActivity.
     */
    private void ProximaActivity(Class clsAct) {
        goClass=clsAct;
        nextActivity();
    }

    /**
     * The database is closed before the next activity starts and this one finishes, so no query on
     * Conn may run after this call.
     */
    private void nextActivity(){

        ClosedbConn();
        Intent intent= new Intent();
        intent.setClass(Premios.this,goClass);
        startActivity(intent);
        finish();

    }

    /**
     * Scores every valid ticket dated fecsol. Each ticket's DETATICKET prizes are reset, and each
     * line is then compared with the GANADORES numbers of its lottery. Line and ticket totals are
     * written back, so running it again for the same data gives the same result.
     */
    private void CalculaPremios() {

        int tot=0;
        String ns1="-1";
        String ns2="-1";
        String ns3="-1";
        Cursor cNums;
        int uIdLot=-1;
        int isPro=1;




        // Calcular Premios
        cNums=Conn.rawQuery(" SELECT  PRIMERA,SEGUNDA,TERCERA ,PALE1,PALE2,TRIPLETA1,TRIPLETA2 FROM PAGOS WHERE ID="+idpag, null);
        int p1,p2,p3,pl1,pl2,t1,t2;
        if (cNums!=null && cNums.moveToFirst()) {

            p1=cNums.getInt(0);
            p2=cNums.getInt(1);
            p3=cNums.getInt(2);
            pl1=cNums.getInt(3);
            pl2=cNums.getInt(4);
            t1=cNums.getInt(5);
            t2=cNums.getInt(6);

        } else {
            p1=0;
            p2=0;
            p3=0;
            pl1=0;
            pl2=0;
            t1=0;
            t2=0;
        }


        cNums.deactivate();
        cNums.close();



        Cursor cTickets,cDetTick;
        int mont;
        String premio;

        Log.e("SQL..","SELECT  ID FROM TICKET WHERE FECHA='"+fecsol+"'");
        // Only tickets with VALIDO=1 on the selected date are scored.
        cTickets=Conn.rawQuery("SELECT  ID FROM TICKET WHERE FECHA='"+fecsol+"' AND VALIDO=1  ", null);
        if (cTickets!=null)
        {  if (cTickets.moveToFirst()){
            while (!cTickets.isAfterLast()) {

                tot=0;
                isPro=1;

                Log.e("SQL.."," ---------------------------------- ");
                // Clears the ticket's line prizes first, because setPremio adds to PREMIO rather
                // than replacing it.
                Conn.execSQL("UPDATE DETATICKET SET PREMIO=0 ,NIVEL='' WHERE  ID="+cTickets.getString(0)+"  ");


                // Lines are ordered by IDLOTERIA, so the winners only need reloading when the
                // lottery changes.
                cDetTick=Conn.rawQuery("SELECT  IDLOTERIA,JUGADA,CANTIDAD  FROM DETATICKET WHERE ID='"+cTickets.getString(0)+"' ORDER BY IDLOTERIA,TIPO ASC  ", null);
                if (cDetTick!=null)
                {  if (cDetTick.moveToFirst()) {

                    while (!cDetTick.isAfterLast()) {

                        // Cargar los ganadores solo al cambiar de loteria
                        if ((uIdLot==-1) || (uIdLot!=cDetTick.getInt(0))){

                            uIdLot=cDetTick.getInt(0);

                            // One GANADORES row per lottery is expected; only the first row found
                            // is used.
                            Cursor cres = Conn.rawQuery("SELECT  PRIMERA  ,SEGUNDA  ,TERCERA  FROM  GANADORES WHERE IDLOTERIA ="+cDetTick.getInt(0)+" ", null);

                            if (cres!=null)
                            {
                                if (cres.moveToFirst()) {
                                    // Each winner is normalised through getTextInttVal and then
                                    // getDosDigitos, so it compares with the two-character pieces of a
                                    // play as strings.
                                    ns1 = modfecha.getDosDigitos(modfecha.getTextInttVal(cres.getString(0)));
                                    ns2=  modfecha.getDosDigitos(modfecha.getTextInttVal(cres.getString(1)));
                                    ns3=  modfecha.getDosDigitos(modfecha.getTextInttVal(cres.getString(2)));
                                } else {
                                        ns1="-1";
                                        ns2="-1";
                                        ns3="-1";
                                        // A lottery with no GANADORES row cannot match (its
                                        // numbers become "-1") and marks the current ticket with
                                        // PROCESADO=0 through isPro.
                                        isPro=0;
                                    }
                            } else {
                                    ns1="-1";
                                    ns2="-1";
                                    ns3="-1";
                                }
                            cres.deactivate() ;
                        }

                        // A first number of -2 skips scoring for this line entirely, so no prize
                        // is written for it.
                        if ((modfecha.getTextInttVal(ns1)!=-2)) {
                            // A two-character play wins once per position it equals, and each win
                            // adds CANTIDAD times that position's multiplier. For example CANTIDAD
                            // 10 with p1 60 gives 600; if it also equals the third number, p3 is
                            // added and the level becomes "1,3".
                            if (cDetTick.getString(1).length() == 2) {

                                mont = 0;
                                premio = "";

                                if (cDetTick.getString(1).equals(ns1)) {
                                    premio = "1";
                                    mont = (cDetTick.getInt(2) * p1);
                                }
                                if (cDetTick.getString(1).equals(ns2)) {
                                    mont += (cDetTick.getInt(2) * p2);
                                    if (premio.equals("")) {
                                        premio = "2";
                                    } else {
                                        premio += ",2";
                                    }
                                }
                                if (cDetTick.getString(1).equals(ns3)) {
                                    mont += (cDetTick.getInt(2) * p3);
                                    if (premio.equals("")) {
                                        premio = "3";
                                    } else {
                                        premio += ",3";
                                    }
                                }

                                if (mont > 0) {
                                    setPremio(cTickets.getInt(0), cDetTick.getString(1), cDetTick.getInt(0), mont, premio);
                                    tot = tot + (mont);

                                }
                            } else if (cDetTick.getString(1).length() == 4) {
                                mont = 0;
                                premio = "";
                                // A four-character play earns pl1 when its two pairs are the first
                                // number together with the second or the third, in either order.
                                // For example, with first 25 and second 47, both "2547" and "4725"
                                // qualify.
                                if (
                                        (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns2)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns3)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns1)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns1)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(2, 4).equals(ns1))

                                        ) {
                                    premio = "1";
                                    mont += (cDetTick.getInt(2) * pl1);

                                }
                                // Earns pl2 when the two pairs are the second and third numbers in
                                // either order; this can add to a pl1 win, giving level "1,2".
                                if ((
                                        (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns3)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(2, 4).equals(ns2)) )) {

                                    mont += (cDetTick.getInt(2) * pl2);
                                    if (premio.equals("")) {
                                        premio = "2";
                                    } else {
                                        premio += ",2";
                                    }

                                }

                                if (mont > 0) {
                                    setPremio(cTickets.getInt(0), cDetTick.getString(1), cDetTick.getInt(0), mont, premio);
                                    tot = tot + mont;

                                }

                            } else if (cDetTick.getString(1).length() == 6) {
                                mont = 0;
                                premio = "";

                                // Earns t1 when the three pairs are the three winners in any of
                                // the six orders.
                                if (

                                        (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns2) && cDetTick.getString(1).substring(4, 6).equals(ns3)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns3) && cDetTick.getString(1).substring(4, 6).equals(ns2)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns3) && cDetTick.getString(1).substring(4, 6).equals(ns1)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns1) && cDetTick.getString(1).substring(4, 6).equals(ns3)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(2, 4).equals(ns1) && cDetTick.getString(1).substring(4, 6).equals(ns2)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(2, 4).equals(ns2) && cDetTick.getString(1).substring(4, 6).equals(ns1))

                                        ) {
                                    premio = "1";
                                    mont += (cDetTick.getInt(2) * t1);
                                }

                                // Earns t2 when the first pair is the first winner and the second
                                // or third pair is the second or third winner, or the reverse with
                                // the first winner in the second or third pair; a full t1 match
                                // also meets this, so both can add.
                                if ((
                                        (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns2)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(4, 6).equals(ns2)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(2, 4).equals(ns1)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns2) && cDetTick.getString(1).substring(4, 6).equals(ns1)) ||

                                                (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(2, 4).equals(ns3)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns1) && cDetTick.getString(1).substring(4, 6).equals(ns3)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(2, 4).equals(ns1)) ||
                                                (cDetTick.getString(1).substring(0, 2).equals(ns3) && cDetTick.getString(1).substring(4, 6).equals(ns1))

                                                )) {

                                    mont += (cDetTick.getInt(2) * t2);
                                    if (premio.equals("")) {
                                        premio = "2";
                                    } else {
                                        premio += ",2";
                                    }
                                }


                                if (mont > 0) {
                                    setPremio(cTickets.getInt(0), cDetTick.getString(1), cDetTick.getInt(0), mont, premio);
                                    tot = tot + mont;

                                }

                            }
                        }
                        cDetTick.moveToNext();
                    }

                }
                }
                cDetTick.deactivate() ;
                cDetTick.close();


                // Both branches write the ticket total, 0 when nothing won, together with the
                // processed flag.
                if (tot>0){

                    setPremioTick(cTickets.getInt(0),tot,isPro);

                } else{

                    setPremioTick(cTickets.getInt(0),0, isPro);
                }

                cTickets.moveToNext();
            }
        }

        }

        cTickets.deactivate() ;
        cTickets.close();

        // tot holds the total of the last ticket scored, so the winners dialog opens only when
        // that ticket won.
        if (tot>0){
            showMostrarGanancias();

        }

    }

    /**
     * Asks for read and write storage access with request code 1 when write access is missing; the
     * request returns at once and the result is not awaited.
     */
    public void verifyStoragePermissions() {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (writePermission != PackageManager.PERMISSION_GRANTED ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    1
            );

        }
    }

    /**
     * Lists tickets dated today with PREMIO above 0 in a cancelable dialog and shows the sum of
     * their prizes. The query uses today's date from ModFecha, not fecsol.
     */
    private void showMostrarGanancias (){

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor cTickets;
        HashMap<String, String> mapval;
        float totPrem=0;


        dlgBuscar=new Dialog(Premios.this);
        dlgBuscar.setTitle("Ticket Premiados");
        // requestWindowFeature has to come before setContentView on a Dialog; with
        // FEATURE_NO_TITLE the title set just above is not displayed.
        dlgBuscar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgBuscar.setContentView(R.layout.dlgtickprem);
        dlgBuscar.setCancelable(true);

        lvPagos = (ListView) dlgBuscar.findViewById(R.id.lvPagos);
        tvUsuario = (TextView) dlgBuscar.findViewById(R.id.tvUsuario);
        // A local of the same name shadows the field, but it reads the same "perfil" preferences.
        SharedPreferences settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        tvUsuario.setText("Felicidades " + settings.getString("nomb", "Usuari@") +  "\nha sido ganador(a)");

        tvTotalPremiado = (TextView) dlgBuscar.findViewById(R.id.tvTotalPremiado);
        btnCancelar = (Button) dlgBuscar.findViewById(R.id.btnCancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgBuscar.dismiss();
            }
        });


        // Keys map to views in order: p1 to txt1 as the ticket ID, p2 to txt2 as the amount, p3 to
        // txt3 as the prize, and id to txt4 as the ticket ID again.
        int[] to = new int[] { R.id.txt1,R.id.txt2,R.id.txt3,R.id.txt4};
        String[] columns = new String[] { "p1", "p2", "p3","id"};

        cTickets = Conn.rawQuery(" SELECT  ID,MONTO,PREMIO FROM TICKET WHERE FECHA='"+modfecha.getFecActIng()+"' AND PREMIO >0  ", null);

        if (cTickets != null) {
            if (cTickets.moveToFirst()) {
                while (!cTickets.isAfterLast()) {
                    // The total is summed as a float from PREMIO, while each row's values are
                    // formatted through getNumDec.
                    totPrem+=cTickets.getFloat(2);
                    mapval = new HashMap<String, String>();
                    mapval.put( columns[3], ""+ cTickets.getInt(0));
                    mapval.put( columns[0], ""+ cTickets.getInt(0)); // Ticket
                    mapval.put( columns[1], ""+ modfecha.getNumDec (cTickets.getFloat(1)));// monto
                    mapval.put( columns[2], ""+ modfecha.getNumDec (cTickets.getFloat(2))); // monto total premio
                    list.add(mapval);
                    cTickets.moveToNext();
                }
            }
        }
        cTickets.deactivate();
        cTickets.close();

        adapter = new SimpleAdapter(this, list, R.layout.lyganancia, columns, to);

        lvPagos.setAdapter(adapter);
        tvTotalPremiado.setText(modfecha.getNumDec (totPrem));
        dlgBuscar.show();

    }


    /**
     * Sets both the ticket's total prize and its processed flag; the log line shows only the prize
     * part of the statement.
     */
    private void setPremioTick(int ticid, int premio, int procesado) {
        Log.e("SQL..P","UPDATE TICKET SET PREMIO="+premio+"    WHERE  ID="+ticid+"  ");
        Conn.execSQL("UPDATE TICKET SET PREMIO="+premio+",PROCESADO="+procesado+"   WHERE  ID="+ticid+"  ");

    }

    /**
     * Adds premio to every DETATICKET row of that ticket, play and lottery, and overwrites NIVEL
     * with the level text such as "1,2".
     */
    private void setPremio(int ticid, String jugada, int loteria, int premio, String nivel) {
        Log.e("SQL..P","UPDATE DETATICKET SET PREMIO=PREMIO+"+premio+" ,NIVEL='"+nivel+"'  WHERE  ID="+ticid+" AND JUGADA='"+jugada+"' AND IDLOTERIA="+loteria );
        Conn.execSQL("UPDATE DETATICKET SET PREMIO=PREMIO+"+premio+" ,NIVEL='"+nivel+"'  WHERE  ID="+ticid+" AND JUGADA='"+jugada+"' AND IDLOTERIA="+loteria );

    }

    /**
     * Downloads the lottery list for today and replaces the whole LOTERIAS table with it, then
     * starts the winners fetch. An empty response offers a retry dialog instead.
     */
    public class askBuscaLote extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();
        String responseText = "";
        ServerResponses clsResp;

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled; it stays until onPostExecute dismisses it.
            dialog = ProgressDialog.show(Premios.this, getString(R.string.app_name),
                    getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!responseText.equals("")) {

                clsResp=new ServerResponses(responseText,Premios.this);
                // Only an "OK" response replaces data; any other response shows its message and
                // leaves LOTERIAS as it was.
                if (clsResp.getResp().equals("OK")){

                    // An empty where clause deletes every row before the new list is inserted.
                    Conn.delete("LOTERIAS", "", null);

                    // Records are separated by "!", and their fields by ";" in the order id,
                    // abbreviation, name, closing time, order; a record with fewer than five
                    // fields makes the indexing throw.
                    String str[]=clsResp.getMsgOnly().split("!");

                    for (int i=0; i<str.length; i++) {

                        String []campos=str[i].split(";");
                        Conn.execSQL("INSERT INTO  LOTERIAS (IDLOTERIA,ABREVIATURA,NOMBRE,HCIERRE,ORDEN)VALUES " +
                                "( ?,?,?,? ,? );",
                                new Object[]{campos[0], campos[1], campos[2], campos[3], campos[4]});

                    }
                    // The sale's open check reads the CIERRE* columns.
                    Conn.execSQL("UPDATE LOTERIAS SET CIERRELAV=HCIERRE, CIERREDOM=HCIERREDOM, CIERRESAB=HCIERRESAB");

                    // Ahora busca los numeros ganadores
                    last=0;

                    new askBuscaNums().execute();

                } else {
                    datosEqp.showMsg(clsResp.getMsg());
                }

            }else{
                AlertDialog.Builder dialog = new AlertDialog.Builder(Premios.this);
                dialog.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Retrying starts a fresh task, because an AsyncTask instance can
                                // run only once.
                                new askBuscaLote().execute();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            // Runs off the main thread; the URL carries today's date from ModFecha and idLoteria,
            // and is passed through getStrUrl before Transporte sends it.
            String URLString=datosEqp.getUrl()+"getlote.php?p="+modfecha.getFecActIng()+"&i="+idLoteria;

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            // Request and response are logged only when the showtraza string resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the winners for fecsol and, on a data response, replaces GANADORES and rebuilds the
     * list from the join with LOTERIAS.
     */
    public class askBuscaNums extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();
        String responseText = "";
        ServerResponses clsResp;

        @Override
        protected void onPreExecute() {


            // The list is emptied before the request, so a failed or "NDS" reply leaves it empty.
            lvNumeros.setAdapter(null);
            dialog = ProgressDialog.show(Premios.this, getString(R.string.app_name),
                    getString(R.string.cargando), false);

            handler.setDialog(dialog);

            contBusc++;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if ((contBusc == 4) ){
                contBusc=0;
            }


            if (!responseText.equals("")) {

                clsResp=new ServerResponses(responseText,Premios.this);
                if (clsResp.getResp().equals("OK")){

                    // An "NDS" message keeps the stored GANADORES rows and does not rebuild the
                    // list.
                    if (!clsResp.getMsg().equals("NDS")) {
                        Conn.delete("GANADORES", "", null);

                        String str[] = clsResp.getMsgOnly().split("!");



                        for (int i = 0; i < str.length; i++) {

                            String[] campos = str[i].split(";");
                            // IDGANADORES is the 0-based record index; the fields are lottery ID,
                            // then first, second and third numbers, so each record needs at least
                            // four fields.
                            Conn.execSQL("INSERT INTO  GANADORES (IDGANADORES,IDLOTERIA,PRIMERA,SEGUNDA,TERCERA )VALUES " +
                                    "(?,?,?,?,?);",
                                    new Object[]{i, campos[0], campos[1], campos[2], campos[3]});

                        }

                        // Cargar informacion de la lista

                        String []from = { "desc", "prim","seg","ter"};
                        int []to = { R.id.tv0,R.id.tv1,R.id.tv2,R.id.tv3};

                        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

                        Cursor cNums =Conn.rawQuery("SELECT  NOMBRE,PRIMERA,SEGUNDA,TERCERA  FROM GANADORES ,LOTERIAS WHERE GANADORES.IDLOTERIA=LOTERIAS.IDLOTERIA   ORDER BY ORDEN DESC ", null);
                        if (cNums!=null)
                        {   if (cNums.moveToFirst()) {

                            while (!cNums.isAfterLast()) {

                                HashMap<String,String> map = new HashMap<String,String>();

                                map.put("desc", cNums.getString(0));
                                // A first number of -2 shows "RT" in all three columns; every
                                // other value, -3 included, is shown as stored.
                                if (cNums.getInt(1)==-2){
                                    map.put("prim", "RT");
                                    map.put("seg", "RT");
                                    map.put("ter", "RT");
                                } else{
                                    map.put("prim", cNums.getString(1));
                                    map.put("seg", cNums.getString(2));
                                    map.put("ter", cNums.getString(3));
                                }
                                list.add(map);

                                cNums.moveToNext();
                            }

                        }
                        }
                        cNums.deactivate();
                        cNums.close();


                        SimpleAdapter adapter = new SimpleAdapter(Premios.this,list, R.layout.lydetnumeros , from,to );
                        lvNumeros.setAdapter(adapter);

                    }
                        
                } else {
                    datosEqp.showMsg(clsResp.getMsg());

                }

            }else{
                AlertDialog.Builder dialog = new AlertDialog.Builder(Premios.this);
                dialog.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // last is reset before retrying, the same as for the first
                                // request.
                                last=0;
                                new askBuscaNums().execute();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }

            // Cleared after every outcome, success or failure, so the next date change can start a
            // fetch again.
            if (isLoadFecha){
                isLoadFecha=false;
            }

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            // Parameters: p is fecsol, i is idLoteria, f is last, d is the equipment ID and c is
            // the "cdc" preference, empty when absent.
            String URLString=datosEqp.getUrl()+"nprm_vlv.php?";
                  URLString+="p="+fecsol+"&";
                  URLString+="i="+idLoteria+"&";
                  URLString+="f="+last+"&";
                  URLString+="d="+datosEqp.getIdEqp()+"&";
                  URLString+="c="+ settings.getString("cdc", "");

            responseText = new Transporte().enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)  {
        // The back key goes through btnVolver, so it also closes the database and opens
        // MenuPrincipal instead of only finishing.
        if  (keyCode == KeyEvent.KEYCODE_BACK)   {
            btnVolver.performClick();
            return  true;
        }
        return  super.onKeyDown(keyCode,event);
    }

    /**
     * Opens the database only while Conn is null, read-write, from the path in the dbpath string
     * resource; a file that cannot be opened makes openDatabase throw.
     */
    private void OpendbConn() {
        if (Conn==null){
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null,SQLiteDatabase.OPEN_READWRITE);}
    }

    /**
     * Closes the handle but leaves Conn pointing at the closed database.
     */
    private void ClosedbConn() {
        if (Conn!=null){Conn.close();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no menu items are added.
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

       void cargaPagos() {
    }

    private void CargaWEbx() {
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The text shared is view.getUrl(), the page being shown, not the intercepted link.
            if (url != null && url.startsWith("whatsapp://")) {
                view.stopLoading();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                String urlStr = view.getUrl();
                i.putExtra(Intent.EXTRA_TEXT, urlStr);
                i.setType("text/plain");
                i.setPackage("com.whatsapp");
                startActivity(i);
                return true;
            }else {

                view.loadUrl(url);
                return true;

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pbar is shown while a page loads and hidden when it finishes, with progress set to 0
            // at start and 100 at the end.
            pbar.setVisibility(View.GONE);
            pbar.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            pbar.setVisibility(View.VISIBLE);
            pbar.setProgress(0);
            super.onPageStarted(view, url, favicon);

        }
    }

}
