/*
 * Shows one stored lottery ticket and reprints it on a Bluetooth receipt printer. onCreate opens
 * the SQLite database and fills the header views and a detail list from the TICKET row whose
 * NUMERO equals the "tic" extra. It then loads the play list in a background task. The reprint
 * button picks one of three print paths from the printer mode kept by DatosEquipos: a tagged text
 * buffer handed to Impresion_Ticket, a socket command stream through the same object, or raw
 * commands written through BluetoothService once mHandler reports a connection. Every path reads
 * plays from TEMPJUGADAS joined with LOTERIAS and lays them out on 32-character lines, one play
 * per line, or two per line when the "impjugcol" preference is 1.
 */
package com.welrinia.lotteryventa;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DetaTicket extends AppCompatActivity {


    /**
     * Built in onCreate from the "uf12h" preference and used for every date, time and number
     * format shown or printed here.
     */
    ModFecha modfecha;
    //ListView
    ListView lvJugadas;
    //EditText
    EditText edtJugada;
    EditText edtCantidad;
    /**
     * Holds the text lines of the "Mas detalles" dialog. CargaTicket fills it, and its count
     * decides whether btnMenuopc is shown.
     */
    ArrayAdapter<String> arrayAdapter;
    //TextView
    TextView tvTotales, tvTitulo , tvNoTicket , tvFecha , tvHora ,tvPremio, lblPremio;
    TextView  tvReg;
    LinearLayout lyPremios;
    //Button
    Button btnCrearTicket, btnVolver, btnLoterias, btnMenuopc;
    /**
     * chkPremiado starts hidden, while chkValido and chkPagado are labelled and checked by
     * CargaTicket from the TICKET row.
     */
    CheckBox chkValido, chkPagado, chkPremiado;
    Context ctx;
    SQLiteDatabase Conn = null;
    DatosEquipos datosEqp;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Sum of the IMPORTE column over all TEMPJUGADAS rows. askCargaList writes it, and cantReg, in
     * the background and shows both in its onPostExecute.
     */
    float total  ;
    int cantReg ;
    //idTick
    String idTick="";
    /**
     * Target activity, set by ProximaActivity and read by nextActivity.
     */
    Class goClass;
    // 1 connected, 2 connecting, 3 connection lost, 4 unable to connect
    int PrintState = -1;
    AlertDialog dialogLote;
    /**
     * Charset name passed to every PrinterCommand.POS_Print_Text call in Print.
     */
    private final static String CHINESE = "GBK";

    boolean adLoaded = false;
    boolean isAdVideo = false;
    /**
     * True when the "impjugcol" preference is 1. It switches every print path to two plays per
     * line with an 8-character play field instead of 9.
     */
    boolean isImpCol;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the services
    private BluetoothService mService = null;
    /**
     * Created in onCreate from the stored printer address and mode. PrintDpp and Print3 send
     * through it.
     */
    Impresion_Ticket clsImpresion;
    /**
     * When false, all three print paths add test-mode lines to the header and footer.
     */
    boolean isAppActive = true;

    /**
     * Order matters here: the views must be looked up and OpendbConn must run before CargaTicket,
     * which writes into those views and queries Conn. The play list task starts last, so it reads
     * through the same open connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deta_ticket);
        ctx = this;
        arrayAdapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_1);
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha(settings.getInt("uf12h", 0));
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Printer address and mode are read here for Impresion_Ticket, and again by dEQPListener
        // once a printer is chosen. The reprint button asks datosEqp for the mode at click time.
        clsImpresion = new Impresion_Ticket(ctx ,datosEqp.getBTdir() , datosEqp.getModPrint());
        if(settings.getInt("impjugcol", 0) == 1){
            isImpCol = true;
        } else {
            isImpCol = false;
        }
        //idTick
        Bundle extras = getIntent().getExtras();
        // Without extras, idTick stays an empty string, so the title shows no number and
        // CargaTicket queries NUMERO with an empty value.
        if (extras != null) {
            idTick = (String) extras.get("tic");
        }
        //Layout
        lyPremios = (LinearLayout) findViewById(R.id.lyPremios);
        //Botones
        btnCrearTicket = (Button) findViewById(R.id.btnCrearTicket);
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnLoterias = (Button) findViewById(R.id.btnLoterias);
        btnMenuopc = (Button) findViewById(R.id.btnMenuopc);
        //ListViews
        lvJugadas = (ListView) findViewById(R.id.lvJugadas);
        //EditText
        edtJugada = (EditText) findViewById(R.id.edtJugada);
        edtCantidad = (EditText) findViewById(R.id.edtCantidad);
        //textview
        tvTotales = (TextView) findViewById(R.id.tvTotales);
        tvReg = (TextView) findViewById(R.id.tvReg);
        tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        tvTitulo.setText("Datos del Ticket No. " + idTick);
        tvNoTicket = (TextView) findViewById(R.id.tvNoTicket);
        tvFecha = (TextView) findViewById(R.id.tvFecha);
        tvHora = (TextView) findViewById(R.id.tvHora);
        tvPremio = (TextView) findViewById(R.id.tvPremio);
        lblPremio = (TextView) findViewById(R.id.lblPremio);
        chkValido = (CheckBox) findViewById(R.id.chkValido);
        chkPagado = (CheckBox) findViewById(R.id.chkPagado);
        chkPremiado = (CheckBox) findViewById(R.id.chkPremiado);
        // Hidden by default. CargaTicket shows it only for a ticket whose prize is above zero.
        chkPremiado.setVisibility(View.GONE);
        OpendbConn();
        CargaTicket();
        //Boton Menu
        btnMenuopc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the lines CargaTicket put into arrayAdapter. Tapping a line does nothing,
                // and only Cerrar closes the dialog.
                android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                builderSingle.setTitle("Mas detalles");

                builderSingle.setNegativeButton(
                        "Cerrar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSingle.setAdapter(
                        arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builderSingle.show();
            }
        });
        //Boton Volver
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProximaActivity(ListadoTicket.class);
            }
        });
        //Boton Crear
        btnCrearTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing modes: 1 goes through PrintDpp, 2 opens a BluetoothService connection
                // and prints later from mHandler, and 3 goes through Print3. Any other mode value,
                // or isReadyImps returning false, prints nothing.
                if (mBluetoothAdapter == null) {
                    datosEqp.showMsg("No se puede imprimir " + settings.getString("nomb", "Usuari@") + ", este dispositivo no soporta bluetooth");
                } else {
                    if (datosEqp.isPrintSel()) {
                        if (datosEqp.isReadyImps()) {
                            if (datosEqp.getModPrint() == 1) {
                                PrintDpp();
                            } else if (datosEqp.getModPrint() == 2) {
                                ConnectDevice();
                            } else if (datosEqp.getModPrint() == 3) {
                                Print3();
                            }
                        }
                    } else {
                        // With no printer chosen yet, the selection dialog runs first. Its
                        // listener then connects through BluetoothService whatever mode is set.
                        datosEqp.selPrintSelected(new dEQPListener());
                    }
                }
            }
        });
        // Started after CargaTicket, so the list loads after the header. It uses Conn off the main
        // thread.
        askCargaList tarea = new askCargaList();
        tarea.execute();
    }

    /**
     * Callback from DatosEquipos.selPrintSelected. It rebuilds clsImpresion for the chosen printer,
     * ignores isConn and always tries the BluetoothService connection used by printing mode 2.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener {

        @Override
        public void Salida(boolean isConn) {
            clsImpresion = new Impresion_Ticket(ctx ,datosEqp.getBTdir() , datosEqp.getModPrint());
            ConnectDevice();
        }
    }

    /**
     * Builds the whole receipt as one StringBuffer of brace tags ({reset}, {center}, {b}, {h},
     * {br}) and hands it to Impresion_Ticket.setImprimir. A failed send comes back to
     * OnReadyListener.failedConect, which can resend the same buffer. Text is laid out for a
     * 32-character line.
     */
    private void PrintDpp() {
        StringBuffer stPrint = new StringBuffer();
        stPrint.append("{reset}" + "{center}" + "{b}" + settings.getString("nomb", "Banca Demo") + "{/b}" + "{br}");
        // A header line is skipped when its preference is stored as an empty string. The demo
        // defaults apply only when the key is absent.
        if (!settings.getString("eslog", "Eslogan Demo").equals("")) {
            stPrint.append("{reset}" + "{center}" + settings.getString("eslog", "Eslogan Demo") + "{br}");
        }
        if (!settings.getString("dir", "Direccion Demo").equals("")) {
            stPrint.append("{reset}" + "{center}" + settings.getString("dir", "Direccion Demo") + "{br}");
        }
        if (!settings.getString("telf", "Telefono Demo").equals("")) {
            stPrint.append("{reset}" + "{center}" + settings.getString("telf", "Telefono Demo") + "{br}");
        }
        if (!isAppActive) {
            stPrint.append("{reset}" + "{center}" + "{b}" + "**MODO DE PRUEBA**" + "{/b}" + "{br}");
        }
        // complete zero-pads the number to five characters; "42" becomes "00042".
        stPrint.append("{reset}" + "{center}" + "{b}" + "TICKET NO. " + complete("" + idTick) + "{/b}" + "{br}");
        stPrint.append("{reset}" + "{center}" + "{b}" + "**REIMPRESO**" + "{/b}" + "{br}");
        stPrint.append("{reset}" + "{center}" + "FECHA:" + tvFecha.getText().toString() + "  HORA:" + modfecha.getHoraFmt(tvHora.getText().toString()) + "{br}");
        if (isImpCol) {
            // Two columns of 15 characters separated by two spaces fill the line: 15 + 2 + 15 =
            // 32.
            stPrint.append("{reset}" + "{center}" + "---------------  ---------------" + "{br}");
            stPrint.append("{reset}" + "{center}" + " JUGADA   MONTO   JUGADA   MONTO" + "{br}");
            stPrint.append("{reset}" + "{center}" + "---------------  ---------------" + "{br}");
        } else {
            stPrint.append("{reset}" + "{center}" + "--------------------------------" + "{br}");
            stPrint.append("{reset}" + "{center}" + "LOTERIA  JUGADA   TIPO     MONTO" + "{br}");
            stPrint.append("{reset}" + "{center}" + "--------------------------------" + "{br}");
        }
        // Per-print state: ctCol selects the left (1) or right (2) column, strXA holds the last
        // lottery name printed, strXB holds the parked left column, and montoTot and countJ feed
        // the totals line.
        int ctCol = 1;
        String strXA = "";
        String strXB = "";
        float montoTot = 0;
        String jugUnit = "";
        String jugTipo = "";
        int countJ = 0;
        // Reads every row of TEMPJUGADAS, ordered by lottery, then play type, then play. Rows of
        // one lottery therefore come together, and a lottery name line is printed only when the
        // name differs from the previous row's.
        String strSQL = "SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE   FROM TEMPJUGADAS JOIN LOTERIAS ON TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA  ORDER BY TEMPJUGADAS.IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC  ";
        Cursor c = Conn.rawQuery(strSQL, null);
        if (c != null) {
            if (c.moveToFirst()) {
                countJ = c.getCount();
                while (!c.isAfterLast()) {
                    // An empty strXA means no row has been handled yet, so the first lottery name
                    // is printed here.
                    if (strXA.equals("")) {
                        strXA = c.getString(3);
                        stPrint.append("{reset}"+ "{b}" + c.getString(3) + "{/b}" + "{br}");
                    }
                    if (!strXA.equals(c.getString(3))) {
                        strXA = c.getString(3);
                        // flush a pending single column before the next lottery
                        if (isImpCol && ctCol == 2) {
                            stPrint.append("{reset}"+ "{h}" + strXB + "{/h}" + "{br}");
                            ctCol = 1;
                        }
                        stPrint.append("{reset}"+ "{b}" + c.getString(3) + "{br}");
                    }

                    if (isImpCol) {
                        // Plays are stored as digits. Two digits print as QUIN; four as PALE split
                        // into pairs; six as TRIP split into three pairs, so "123456" becomes
                        // "12-34-56" right-padded to 8. Any other length keeps jugUnit and jugTipo
                        // from the previous row.
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 8);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "TRIP";
                        }
                    } else {
                        // Same split, with a 9-character field for the one-play-per-line layout.
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 9);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "TRIP";
                        }
                    }
                    // montoTot adds CANTIDAD for each row. countJ is the cursor's row count, so
                    // both cover every row.
                    montoTot += c.getFloat(2);
                    if (isImpCol) {
                        // Each column is the 8-character play, a space, and the amount
                        // right-aligned to 6: 8 + 1 + 6 = 15 characters.
                        String strT = jugUnit + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 6);
                        // In column 1 the play is parked in strXB, and the next play of the same
                        // lottery prints both as one line. A left-column play that is the cursor's
                        // last row is printed alone, since no right column follows.
                        if (ctCol == 1) {
                            if (c.isLast()) {
                                stPrint.append("{reset}"+ "{h}" + strT + "{/h}" + "{br}");
                            }
                            strXB = strT;
                            ctCol = 2;
                        } else {
                            stPrint.append("{reset}"+ "{h}" + strXB + "  " + strT + "{/h}" + "{br}");
                            ctCol = 1;
                        }
                    } else {
                        // Nine spaces sit under LOTERIA, then come the play (9), type (4) and
                        // amount (8) with single spaces: 9 + 9 + 1 + 4 + 1 + 8 = 32.
                        String strT = "         " + jugUnit + " " + jugTipo + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 8);
                        stPrint.append("{reset}"+ "{h}" + strT + "{/h}" + "{br}");
                    }
                    c.moveToNext();
                }
            }
        }
        c.deactivate();
        c.close();
        if (isImpCol) {
            stPrint.append("{reset}" + "{center}" + "---------------  ---------------" + "{br}");
        } else {
            stPrint.append("{reset}" + "{center}" + "--------------------------------" + "{br}");
        }
        String strTotT = "";
        // Count goes on the left and the sum on the right; CompletMed pads the space between so
        // the line is 32 characters.
        String strTotC = "CANT JUG: " + modfecha.getNumEnt(countJ);
        String strTotM = "MONTO: " + modfecha.getNumDec(montoTot);
        strTotT = CompletMed(strTotC, strTotM);
        stPrint.append("{reset}"+ "{h}" + strTotT + "{/h}" + "{br}");

        stPrint.append("{reset}" + "{center}" + "{b}" + "**REIMPRESO**" + "{/b}" + "{br}");
        stPrint.append("{reset}" + "{center}" + modfecha.getFecTimeEsp() + "{br}");
        stPrint.append("{reset}" + "{center}" + settings.getString("msg", "Que tenga mucha Suerte!!!") + "{br}");
        if (!isAppActive) {
            stPrint.append("{reset}" + "{center}" + "{b}" + "www.tickets-demo.example/app/" + "{/b}" + "{br}");
        }
        if (!settings.getString("vend", "Vendedor Demo").equals("")) {
            stPrint.append("{reset}" + "{center}" + "{b}" + settings.getString("vend", "Vendedor Demo") + "{/b}" + "{br}");
        }
        stPrint.append("{reset}" + " " + "{br}");
        stPrint.append("{reset}" + " " + "{br}");
        // The actual send happens inside Impresion_Ticket, and a new OnReadyListener receives the
        // outcome.
        clsImpresion.setImprimir(stPrint , new OnReadyListener());
    }

    /**
     * Only a well-formed address is used; otherwise nothing happens. The connect is asynchronous:
     * Print runs later, when mHandler receives state 3. A missing mService, released after a print
     * or never made because Bluetooth was off at onStart, is created here.
     */
    private void ConnectDevice() {
        if(BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            if (mService == null){
                BluetoothServiceInit();
            }
            mService.connect(device);
        }
    }

    /**
     * Binds the BluetoothService to mHandler, so its state messages update PrintState and trigger
     * Print.
     */
    private void BluetoothServiceInit() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(this, mHandler);
    }

    /**
     * If Bluetooth is off, the system is asked to enable it and no service is created in this
     * call. Otherwise the service is created once, while mService is null.
     */
    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                if (mService == null){
                    BluetoothServiceInit();
                }
            }
        }
    }

    /**
     * State 0 is the only state that triggers start(), and a null mService is skipped.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mService != null) {
            if (mService.getState() == BluetoothService.STATE_NONE) {
                // Start the Bluetooth services
                mService.start();
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClosedbConn();
    }

    /**
     * Pads strOrig to cantCar characters: on the right when strConv is "D", on the left for any
     * other value. ("7", 3, "I") gives "  7". A string already that long comes back unchanged.
     */
    public String CompletarMarg(String strOrig, int cantCar, String strConv) {
        int tmRest = cantCar - strOrig.length();
        for (int i = 0; i < tmRest; i++) {
            if (strConv.equals("D")) {
                strOrig = strOrig + " ";
            } else {
                strOrig = " " + strOrig;
            }
        }
        return strOrig;
    }

    /**
     * Left-pads with spaces to cantCar characters, which right-aligns amounts: ("5.00", 6) gives "
     * 5.00". Longer strings are returned as they are, not cut.
     */
    public String CompletarI(String strOrig, int cantCar) {
        int tmRest = 0;
        tmRest = cantCar - strOrig.length();
        for (int i = 0; i < tmRest; i++) {
            strOrig = " " + strOrig;
        }

        return strOrig;
    }
    /**
     * Right-pads with spaces to cantCar characters: ("12-34", 8) gives "12-34   ". Longer input is
     * not cut.
     */
    public String CompletarD(String strJugada, int cantCar) {
        int tmRest = 0;
        tmRest = cantCar - strJugada.length();
        for (int i = 0; i < tmRest; i++) {
            strJugada = strJugada + " ";
        }
        return strJugada;
    }
    /**
     * Centers by adding spaces on the left for even i and on the right for odd i. ("ABCD", 7)
     * needs 3 spaces and gives "  ABCD ", so an odd count puts the extra space on the left. Text
     * at or over cantCar is unchanged.
     */
    public  String CentrarEspacio(String strLn, int cantCar){
        int tmRest = cantCar - strLn.length();
        for (int i = 0; i < tmRest; i++) {
            if (i % 2 == 0) {
                strLn = " " + strLn;
            } else {
                strLn = strLn + " ";
            }
        }
        return strLn;
    }

    /**
     * Puts strI at the left and strD at the right edge of a 32-character line. ("CANT JUG: 12",
     * "MONTO: 150.00") has 12 + 13 characters, so 7 spaces go between. When both together exceed
     * 32, they are joined with no space.
     */
    public String CompletMed(String strI, String strD) {
        int cantCarI = strI.length();
        int cantCarD = strD.length();
        int rest = 32 - (cantCarI + cantCarD);
        for (int i = 0; i < rest; i++) {
            strI = strI + " ";
        }
        strI = strI + strD;
        return strI;
    }

    /**
     * Strings of five or more characters come back unchanged.
     */
    private String complete(String strCod) {
        // left-pads with zeros up to 5 characters
        int tmRest = 5 - strCod.length();
        for (int i = 0; i < tmRest; i++) {

            strCod = "0" + strCod;
        }
        return strCod;
    }
    /**
     * Sends data to the Bluetooth printer.
     *
     * @param data Data to send.
     */
    private void SendDataByte(byte[] data) {

        // State 3 is the state mHandler treats as connected. With any other state the bytes are
        // dropped after a toast. mService must not be null here.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }
    //Carga Ticket
    private void CargaTicket() {

        // Columns are read by position, so the SELECT list must stay in step with indexes 0 to 12
        // used below. A null idTick is bound as an empty string.
        String strSQL = "SELECT   NUMERO ,FECHA,HORA,ESTADO,PREMIO,PAGADO,ANULADOPOR,FECHAANUl,HORAANUL,PAGADOPOR,FECHAPAG,HORAPAG,REGISTRADOPOR   FROM TICKET WHERE NUMERO= ? ";
        Cursor c = Conn.rawQuery(strSQL, new String[]{idTick == null ? "" : idTick});
        if (c != null) {
            if (c.moveToFirst()) {
                tvNoTicket.setText(c.getString(0));
                tvFecha.setText(modfecha.getFecEsp(c.getString(1)));
                tvHora.setText(c.getString(2));

                // A prize above zero shows the prize block and the Premiado box; otherwise the
                // prize views are hidden.
                if (c.getFloat(4) > 0) {
                    tvPremio.setText(modfecha.getNumDec(c.getFloat(4)));
                    lyPremios.setVisibility(View.VISIBLE);
                    chkPremiado.setChecked(true);
                    chkPremiado.setText("Premiado");
                    chkPremiado.setVisibility(View.VISIBLE);
                } else {
                    tvPremio.setVisibility(View.INVISIBLE);
                    lblPremio.setVisibility(View.INVISIBLE);
                    lyPremios.setVisibility(View.GONE);
                }
                // Registration lines are added first, so a found ticket always leaves at least
                // three entries and shows the details button.
                arrayAdapter.add("Registrado por: " + c.getString(12));
                arrayAdapter.add("Fecha Registro: " + modfecha.getFecEsp(c.getString(1)));
                arrayAdapter.add("Hora Registro: " + c.getString(2));
                // ESTADO 1 marks a valid ticket. Any other value labels it Anulado, hides the
                // reprint button and adds who voided it and when.
                if (c.getInt(3) == 1) {
                    chkValido.setChecked(true);
                    chkValido.setText("Valido");
                 } else {
                    chkValido.setChecked(true);
                    chkValido.setText("Anulado");
                    btnCrearTicket.setVisibility(View.GONE);
                    arrayAdapter.add("Anulado por: " + c.getString(6));
                    arrayAdapter.add("Fecha Anulacion: " + modfecha.getFecEsp(c.getString(7)));
                    arrayAdapter.add("Hora Anulacion: " + c.getString(8));
                }
                // PAGADO 1 adds the payment details. An unpaid ticket with a prize reads No
                // Pagado, and one without a prize hides the box.
                if (c.getInt(5) == 1) {
                    chkPagado.setChecked(true);
                    chkPagado.setText("Pagado");
                    arrayAdapter.add("Pagado por: " + c.getString(9));
                    arrayAdapter.add("Fecha pago: " + modfecha.getFecEsp(c.getString(10)));
                    arrayAdapter.add("Hora pago: " + c.getString(11));
                } else {
                    if (c.getFloat(4) > 0) {
                        chkPagado.setChecked(true);
                        chkPagado.setText("No Pagado");
                    } else {
                        chkPagado.setVisibility(View.INVISIBLE);
                    }
                }
                }
        }
        c.deactivate();
        c.close();
        // The details button appears only when there is something to list, which happens only when
        // the ticket row was found.
        if(arrayAdapter.getCount() > 0){
            btnMenuopc.setVisibility(View.VISIBLE);
        } else {
            btnMenuopc.setVisibility(View.GONE);
        }
    }

    /**
     * Socket path: opens the printer socket, sends each line with printData and formatting
     * commands through setDataCmd, and closes the socket at the end. Most lines are centered with
     * spaces by CentrarEspacio to 32 characters. Play formatting and column pairing follow
     * PrintDpp.
     */
    private void Print3(){
        clsImpresion.setImprimirSocket();
        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        if (!settings.getString("eslog", "Eslogan Demo").equals("")) {
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32));
        }
        if (!settings.getString("dir", "Direccion Demo").equals("")) {
            clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32));
        }
        if (!settings.getString("telf", "000-000-0000").equals("")) {
            clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32));
        }
        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }
        clsImpresion.printData(CentrarEspacio("TICKET NO. " + complete("" + idTick), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("**REIMPRESO**", 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.printData("FECHA:" + tvFecha.getText().toString() + "  HORA:" + modfecha.getHoraFmt(tvHora.getText().toString()));
        if (isImpCol) {
            clsImpresion.printData("---------------  ---------------");
            clsImpresion.printData(" JUGADA   MONTO   JUGADA   MONTO");
            clsImpresion.printData("---------------  ---------------");
        } else {
            clsImpresion.printData("--------------------------------");
            clsImpresion.printData("LOTERIA  JUGADA   TIPO     MONTO");
            clsImpresion.printData("--------------------------------");
        }
        //Lineas
        int ctCol = 1;
        String strXA = "";
        String strXB = "";
        float montoTot = 0;
        String jugUnit = "";
        String jugTipo = "";
        String strSQL = "SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE   FROM TEMPJUGADAS JOIN LOTERIAS ON TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA  ORDER BY TEMPJUGADAS.IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC  ";
        int countJ = 0;
        Cursor c = Conn.rawQuery(strSQL, null);
        if (c != null) {
            if (c.moveToFirst()) {
                countJ = c.getCount();
                while (!c.isAfterLast()) {

                    if (strXA.equals("")) {
                        strXA = c.getString(3);
                        clsImpresion.setDataCmd(clsImpresion.left());
                        clsImpresion.setDataCmd(clsImpresion.bold(true));
                        clsImpresion.printData(c.getString(3));
                        clsImpresion.setDataCmd(clsImpresion.bold(false));
                    }
                    // On a lottery change in the two-column layout, a parked left column in strXB
                    // is printed alone first and pairing restarts at ctCol 1. This keeps plays of
                    // two lotteries off one line.
                    if (!strXA.equals(c.getString(3))) {
                        strXA = c.getString(3);
                        // flush a pending single column before the next lottery
                        if (isImpCol) {
                            if (ctCol == 2) {
                                clsImpresion.setDataCmd(clsImpresion.left());
                                clsImpresion.setDataCmd(clsImpresion.bold(true));
                                clsImpresion.printData(strXB);
                                clsImpresion.setDataCmd(clsImpresion.bold(false));
                            }
                            strXB = "";
                            ctCol = 1;
                        }
                        clsImpresion.setDataCmd(clsImpresion.left());
                        clsImpresion.setDataCmd(clsImpresion.bold(true));
                        clsImpresion.printData(c.getString(3));
                        clsImpresion.setDataCmd(clsImpresion.bold(false));

                    }
                    if (isImpCol) {
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 8);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "TRIP";
                        }
                    } else {
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 9);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "TRIP";
                        }
                    }
                    montoTot += c.getFloat(2);
                    if (isImpCol) {
                        // Same 15-character column as in PrintDpp. A play in column 1 is parked in
                        // strXB and printed alone only if it is the last row; otherwise it is
                        // joined with the next play.
                        String strT = jugUnit + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 6);
                        if (ctCol == 1) {
                            if (c.isLast()) {
                                clsImpresion.setDataCmd(clsImpresion.ZH());
                                clsImpresion.printData(strT);
                                clsImpresion.setDataCmd(clsImpresion.normal());
                            }
                            strXB = strT;
                            ctCol = 2;
                        } else {
                            clsImpresion.setDataCmd(clsImpresion.ZH());
                            clsImpresion.printData(strXB + "  " + strT);
                            clsImpresion.setDataCmd(clsImpresion.normal());
                            ctCol = 1;
                        }
                    } else {
                        String strT = "         " + jugUnit + " " + jugTipo + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 8);
                        clsImpresion.setDataCmd(clsImpresion.ZH());
                        clsImpresion.printData(strT);
                        clsImpresion.setDataCmd(clsImpresion.normal());
                    }
                    clsImpresion.getStatImp();
                    c.moveToNext();
                }
            }
        }
        c.deactivate();
        c.close();
        //Pie del ticket
        if (isImpCol) {
            clsImpresion.printData("---------------  ---------------");
        } else {
            clsImpresion.printData("--------------------------------");
        }
        String strTotT = "";
        String strTotC = "CANT JUG: " + modfecha.getNumEnt(countJ);
        String strTotM = "MONTO: " + modfecha.getNumDec(montoTot);
        strTotT = CompletMed(strTotC, strTotM);
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(strTotT);
        clsImpresion.setDataCmd(clsImpresion.normal());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("**REIMPRESO**", 32));
        clsImpresion.printData(CentrarEspacio(modfecha.getFecTimeEsp(), 32));
        // complete left-pads the message with zeros only when it is shorter than five characters.
        clsImpresion.printData(CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("www.tickets-demo.example/app/", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }
        if (!settings.getString("vend", "Vendedor Demo").equals("")) {
            clsImpresion.printData(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32));
        }

        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");
        // The socket is closed first. The BluetoothService below is stopped only when PrintState
        // is 1, which mHandler sets on connection.
        clsImpresion.setCloseSocket();

        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }
    }

    /**
     * Raw command path for printing mode 2, run by mHandler right after a connection. Each text
     * chunk is encoded by PrinterCommand.POS_Print_Text with the GBK charset and written by
     * SendDataByte, and POS_Set_Bold toggles bold. Because PrintState is 1 whenever mHandler calls
     * this, it ends by stopping the service and setting mService to null; only onStart creates a
     * new one.
     */
    private void Print() {
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32) + "\n", CHINESE, 0, 0, 2, 0));
        if (!settings.getString("eslog", "Eslogan Demo").equals("")) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32) + "\n", CHINESE, 0, 0, 0, 0));
        }
        if (!settings.getString("dir", "Eslogan Demo").equals("")) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32) + "\n", CHINESE, 0, 0, 0, 0));
        }
        if (!settings.getString("telf", "Eslogan Demo").equals("")) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32) + "\n", CHINESE, 0, 0, 0, 0));
        }
        if (!isAppActive) {
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio("**MODO DE PRUEBA**", 32) + "\n", CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }
        String cabec = "";
        // The ticket number and the reprint mark go out as one chunk after bold is switched on, so
        // both print bold.
        cabec = CentrarEspacio("TICKET NO. " + complete("" + idTick), 32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        cabec = cabec + CentrarEspacio("**REIMPRESO**", 32) + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cabec, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        // Date, time and the table heading are collected into cabec and sent as one chunk before
        // the play rows.
        cabec = "FECHA:" + tvFecha.getText().toString() + "  HORA:" + modfecha.getHoraFmt(tvHora.getText().toString()) + "\n";
        String linTot = "";
        if (isImpCol) {
            linTot = "---------------  ---------------" + "\n";
            cabec = cabec + linTot;
            linTot = " JUGADA   MONTO   JUGADA   MONTO" + "\n";
            cabec = cabec + linTot;
            linTot = "---------------  ---------------" + "\n";
            cabec = cabec + linTot;
        } else {
            linTot = "--------------------------------" + "\n";
            cabec = cabec + linTot;
            linTot = "LOTERIA  JUGADA   TIPO     MONTO" + "\n";
            cabec = cabec + linTot;
            linTot = "--------------------------------" + "\n";
            cabec = cabec + linTot;
        }
        int ctCol = 1;
        String strXA = "";
        String strXB = "";
        float montoTot = 0;
        String jugUnit = "";
        String jugTipo = "";
        SendDataByte(PrinterCommand.POS_Print_Text(cabec, CHINESE, 0, 0, 0, 0));
        String strSQL = "SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE   FROM TEMPJUGADAS JOIN LOTERIAS ON TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA  ORDER BY TEMPJUGADAS.IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC  ";
        int countJ = 0;
        Cursor c = Conn.rawQuery(strSQL, null);
        if (c != null) {
            if (c.moveToFirst()) {
                countJ = c.getCount();
                while (!c.isAfterLast()) {
                    if (strXA.equals("")) {
                        strXA = c.getString(3);
                        SendDataByte(PrinterCommand.POS_Set_Bold(1));
                        SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", CHINESE, 0, 0, 0, 0));
                        SendDataByte(PrinterCommand.POS_Set_Bold(0));
                    }
                    // As in Print3, a parked left column is flushed on its own line before the
                    // next lottery's name, and pairing restarts.
                    if (!strXA.equals(c.getString(3))) {
                        strXA = c.getString(3);
                        // flush a pending single column before the next lottery
                        if (isImpCol) {
                            if (ctCol == 2) {
                                SendDataByte(PrinterCommand.POS_Print_Text(strXB + "\n", CHINESE, 0, 0, 1, 0));
                            }
                            strXB = "";
                            ctCol = 1;
                        }
                        SendDataByte(PrinterCommand.POS_Set_Bold(1));
                        SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", CHINESE, 0, 0, 0, 0));
                        SendDataByte(PrinterCommand.POS_Set_Bold(0));

                    }
                    if (isImpCol) {
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 8);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                            String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 8);
                            jugTipo = "TRIP";
                        }
                    } else {
                        if (c.getString(1).length() == 2) {
                            jugUnit = CompletarD(c.getString(1), 9);
                            jugTipo = "QUIN";
                        } else if (c.getString(1).length() == 4) {
                        String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "PALE";
                        } else if (c.getString(1).length() == 6) {
                        String tmpCom = c.getString(1).substring(0, 2) + "-" + c.getString(1).substring(2, 4) + "-" + c.getString(1).substring(4, 6);
                            jugUnit = CompletarD(tmpCom, 9);
                            jugTipo = "TRIP";
                        }
                    }
                    montoTot += c.getFloat(2);
                    // Column pairing is the same as in PrintDpp: 15-character columns, with a last
                    // unpaired play printed alone.
                    if (isImpCol) {
                        String strT = jugUnit + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 6);
                        if (ctCol == 1) {
                            if (c.isLast()) {
                                SendDataByte(PrinterCommand.POS_Print_Text(strT + "\n", CHINESE, 0, 0, 1, 0));
                            }
                            strXB = strT;
                            ctCol = 2;
                        } else {
                            SendDataByte(PrinterCommand.POS_Print_Text(strXB + "  " + strT, CHINESE, 0, 0, 1, 0));
                            ctCol = 1;
                        }
                    } else {
                        String strT = "         " + jugUnit + " " + jugTipo + " " + CompletarI(modfecha.getNumDec(c.getFloat(2)), 8);
                        SendDataByte(PrinterCommand.POS_Print_Text(strT, CHINESE, 0, 0, 1, 0));
                    }
                    c.moveToNext();
                }
            }
        }
        c.deactivate();
        c.close();
        //Pie del ticket
        String footer = "";
        if (isImpCol) {
            footer = footer + "---------------  ---------------" + "\n";
        } else {
            footer = footer + "--------------------------------" + "\n";
        }
        SendDataByte(PrinterCommand.POS_Print_Text(footer, CHINESE, 0, 0, 0, 0));
        String strTotT = "";
        String strTotC = "CANT JUG: " + modfecha.getNumEnt(countJ);
        String strTotM = "MONTO: " + modfecha.getNumDec(montoTot);
        strTotT = CompletMed(strTotC, strTotM);
        footer = strTotT + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(footer, CHINESE, 0, 0, 1, 0));

        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio("**REIMPRESO**", 32) + "\n", CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        //Fecha y hora
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(modfecha.getFecTimeEsp(), 32) + "\n", CHINESE, 0, 0, 0, 0));

        String footer2 = CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32);
        footer2 = footer2 + "\n";

        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text(footer2, CHINESE, 0, 0, 0, 0));

        if (!isAppActive) {

            String footer3mp = CentrarEspacio("www.tickets-demo.example/app/", 32);
            footer3mp = footer3mp + "\n";
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(footer3mp, CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }
        if (!settings.getString("vend", "Vendedor Demo").equals("")) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32) + "\n", CHINESE, 0, 0, 0, 0));
        }

        // footer4 holds two newlines, and one more is added when it is sent, feeding blank lines
        // before the cut.
        String footer4 = "\n"
                + "" + "\n";

        SendDataByte(PrinterCommand.POS_Print_Text(footer4 + "\n", CHINESE, 0, 0, 0, 0));
        // Cut and reset follow the feed, and then the service is stopped below.
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }

    }
    // The Handler that gets information back from the BluetoothService
    private final Handler mHandler = new Handler() {
        // Runs on the thread that created the activity. Of the state changes, only arg1 values 3
        // and 2 are handled. State 3 sets PrintState to 1 and calls Print at once, so each
        // successful connection prints one receipt.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();
                            PrintState = 1;
                            Print();
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            PrintState = 2;
                            break;
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:    //蓝牙已断开连接
                    // States 3 and 4 only record PrintState; mService is neither stopped nor reset
                    // here.
                    PrintState = 3;
                    break;
                case MESSAGE_UNABLE_CONNECT:     //无法连接设备
                    PrintState = 4;
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Se conecta a la BD y la abre
     */
    private void OpendbConn() {
        // Opens the database at the path in the dbpath string resource for reading and writing,
        // once per activity while Conn is null. SQLiteDatabase.openDatabase throws if the file
        // cannot be opened.
        if (Conn == null) {
            //Abrir conexion
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }
    /**
     * Cierra la conexion
     */
    private void ClosedbConn() {
        // Conn is closed but not set back to null, so OpendbConn would not reopen it afterwards.
        // It is called right before leaving this screen and when the activity is destroyed.
        if (Conn != null) {Conn.close();}//Cerrar conexion
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through btnVolver, so it closes the database and opens the ticket list
        // rather than only finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no option items are added.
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

    /**
     * Receives the outcome of Impresion_Ticket.setImprimir. Only connection failures get a
     * response.
     */
    private class OnReadyListener implements Impresion_Ticket.InterfOutPrint  {

        @Override
        public void failedConect(final StringBuffer strPrint) {
            // Offers to resend the same tagged buffer. The retry uses a new listener, so each
            // further failure asks again until the user picks NO.
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ctx);
            dialog.setTitle("Imprimir");
            String strmSG = "Al parecer hubo un error al imprimir.\n\nDeseas Imprimir de nuevo?";
            dialog.setMessage(strmSG);
            dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clsImpresion.setImprimir(strPrint, new OnReadyListener() );
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }

        @Override
        public void outPrint(boolean isOutP, String strOutP) {

        }
    }

    /**
     * Stores the target class for nextActivity. nextActivity closes Conn, starts the target and
     * finishes this activity, so this screen does not stay in the back stack.
     */
    private void ProximaActivity(Class<?> clase) {
        goClass = clase;
        nextActivity();
    }

    private void nextActivity(){
        ClosedbConn();
        Intent inte = new Intent();
        inte.setClass(ctx, goClass);
        startActivity(inte);
        finish();
    }


    /**
     * Loads every TEMPJUGADAS row for the play list. doInBackground fills results and the shared
     * total and cantReg fields. onPostExecute, on the main thread, binds results to an
     * AdapBaseCuota with mode 2 and shows the totals. Views are touched only in onPostExecute.
     */
    public class askCargaList extends AsyncTask<Void, Void, Void> {

        ArrayList<buscResCuota> results = new ArrayList<buscResCuota>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            lvJugadas.setAdapter(new AdapBaseCuota(ctx, results , 2));
            tvTotales.setText("$: " + modfecha.getNumDec(total));
            tvReg.setText("J: "+ cantReg);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset on each run, so a repeated execute does not add to old totals.
            total  = 0;
            cantReg = 0;
            String strSQL = "SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE,PREMIO,IMPORTE,TEMPJUGADAS.IDLOTESUP FROM TEMPJUGADAS JOIN LOTERIAS ON TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA  ORDER BY TEMPJUGADAS.IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC ";
            Cursor rs = Conn.rawQuery(strSQL, null);
            if (rs != null){
                if (rs.moveToFirst()) {
                    cantReg = rs.getCount();
                    while (!rs.isAfterLast()) {
                        buscResCuota bso = new buscResCuota();
                        // Play text and type are formatted by modfecha from the play type id in
                        // column 0 and the stored digits in column 1.
                        bso.set2(modfecha.getTipJugDec(rs.getInt(0), rs.getString(1)));
                        bso.set1(modfecha.getJugDec(rs.getInt(0), rs.getString(1)));
                        // set5 gets CANTIDAD read as an int, and set3 gets IMPORTE with decimals.
                        bso.set5(modfecha.getNumEnt(rs.getInt(2)));
                        bso.set3(modfecha.getNumDec(rs.getFloat(5)));
                        // Play type 4 gets " SP (" plus the abbreviation that modfecha.getAbrLote
                        // returns for IDLOTESUP, closed with ")".
                        if (rs.getInt(0) == 4) {
                            bso.set4(rs.getString(3) + " SP ("+ modfecha.getAbrLote(Conn, rs.getString(6)) +  ")");
                        } else {
                            bso.set4(rs.getString(3));
                        }
                        Log.e("PRESAN: ", "---------------");
                        Log.e("PRESAN: ", " JUG: " + rs.getString(1));
                        Log.e("PRESAN: ", " NIV: " + rs.getString(4));
                        // A prize goes into set6 only when it is above zero; otherwise set6 is not
                        // called.
                        if (rs.getFloat(4) > 0) {
                            bso.set6(modfecha.getNumDec(rs.getFloat(4)));
                        }
                        // The list total sums IMPORTE, while the printed receipts sum CANTIDAD.
                        total +=  rs.getFloat(5);
                        results.add(bso);
                        rs.moveToNext();
                    }
                }
            }
            rs.deactivate();
            rs.close();
            return null;
        }
    }
}
