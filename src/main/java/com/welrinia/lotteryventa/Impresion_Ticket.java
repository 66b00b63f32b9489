/*
 * Formats receipt text and sends it to a Bluetooth printer by one of three routes chosen by
 * modPrint. In mode 0 a connector object is used, in mode 1 a raw RFCOMM socket is used, and in
 * mode 2 a BluetoothService object is used. Mode 0 and mode 1 print tagged text through a Printer.
 * A caller loads header data with getDatoImpresion, builds tagged text with getEncabazado and the
 * padding helpers, and calls setImprimir. That starts askImprimiendo, whose background step calls
 * connectBth; connectBth connects, then prints on its own thread, closes the link and reports
 * through the InterfOutPrint callback. A separate socket path (FindBluetoothDevice,
 * openBluetoothPrinter, printData, disconnectBT) writes raw bytes instead.
 */
package com.welrinia.lotteryventa;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.datecs.android.bluetooth.BluetoothConnector;
import com.datecs.android.bluetooth.PatchedInputStream;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Impresion_Ticket {

    private static final int REQUEST_CAMER = 4;
    // Intent request codes and Message code
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final boolean DEBUG = true;
    // Message type
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    /**
     * Socket and printer objects for the current job; connectBth sets them, and the close methods
     * read and clear them.
     */
    private volatile BluetoothSocket mBluetoothSocket = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Printer mPrinter = null;
    private PrinterInformation mPrinterInfo;

    /**
     * Context used for the progress dialog, the toasts and the mode 0 connector.
     */
    Context mcontext;
    private static String TAG = " Impresion";
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this object; error and RespImpresion post their work to that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Tagged text of the current job. setImprimir and setImpText replace it, askImprimiendo
     * prints it, and failedConect receives it when printing did not succeed.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * Cleared before each job; the printing thread sets it true only after reset, printTaggedText
     * and feedPaper all return without an IOException.
     */
    boolean isPrinted = false;
    boolean isImpLogo;
    /**
     * Chooses the route: 0 uses the connector, 1 uses the RFCOMM socket and 2 uses mService.
     * closeBlueConn branches on the same values, and connectBth does nothing for any other value.
     */
    int modPrint;
    /**
     * Printer address string. doInBackground requires a ':' in it, and BluetoothServiceInit always
     * drops its first six characters before checking the address.
     */
    private String connectionString;

    /**
     * Header fields filled from the CONFIG table by getDatoImpresion. vendbanc is not cleared
     * there, so it keeps its previous value when the table has no row.
     */
    String nombanc = "";
    String dirbanc = "";
    String telbanc = "";
    String mensbanc = "";
    String vendbanc = "";

    /**
     * Optional result callback; every direct use checks it for null first.
     */
    private InterfOutPrint outprint = null;
    private InterfNewPrinterSms SmsPrinter = null;


    /**
     * Service object used by mode 2, setCmd, setImpText and getStatImp. It is created in
     * BluetoothServiceInit or passed in through setService, and the close methods stop it and set it to
     * null.
     */
    BluetoothService mService = null;

    BluetoothDevice con_dev = null;
    private BluetoothConnector mBthConnector;


    //For Impresion
    byte[] format = {27, 33, 0};
    byte[] ZN = {29, 33, 0};
    byte[] RS = {0x1B, '@'};
    byte[] FE = {0x0C};
    byte[] NL = {0x0A};
    byte[] BI = {0x1B, 0x45, 1};
    byte[] BE = {0x1B, 0x45, 0};
    byte[] ALC = {0x1B, 0x61, 1}; //Centrar
    byte[] ALR = {0x1B, 0x61, 2}; //Derecha
    byte[] ALL = {0x1B, 0x61, 0}; //izquierda

    byte[] ZH = {27, 33, 1 << 4};// Height 2
    byte[] INIPOS = {0x1B, 0x24, 0};

    JSONObject printJson = new JSONObject();
    JSONArray printTest = new JSONArray();


    /* Propiedades de la impresion */
    String vfBO = "0";
    String vfSz = "1";
    String vfls = "3";
    String vfIT = "0";
    String vfHe = "-1";


    /**
     * Attached to protocol channel 1 in initPrinter; all three callbacks are empty, so
     * overheating, paper-out and low-battery events have no effect here.
     */
    private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

        @Override
        public void onOverHeated() {
        }

        @Override
        public void onNoPaper() {
        }

        @Override
        public void onLowBattery() {
        }
    };


    /**
     * Only stores its arguments; no connection is opened until a print job or onStar. It must run
     * on a thread with a Looper, because mHandler and mHandlerNBT are Handlers created while the
     * fields are initialized.
     */
    public Impresion_Ticket(Context cont, String conectionString, int modPrint) {

        this.mcontext = cont;
        this.connectionString = conectionString;
        this.modPrint = modPrint;

    }


    /**
     * Reads only the first CONFIG row, taking columns by their position in the SELECT list. With
     * no row, name, address, phone and message stay empty, and getEncabazado then emits nothing.
     * The database must be open; the cursor is closed before returning.
     */
    void getDatoImpresion(SQLiteDatabase dbconect) {

        nombanc = "";
        dirbanc = "";
        telbanc = "";
        mensbanc = "";

        Cursor cr = dbconect.rawQuery(" SELECT  NOMBREASIG,DIRASIG,TELASIG,MENSATIC,NOMUSUARIO   FROM CONFIG ", null);
        if (cr != null) {
            if (cr.moveToFirst()) {

                nombanc = cr.getString(0);
                dirbanc = cr.getString(1);
                telbanc = cr.getString(2);
                mensbanc = cr.getString(3);
                vendbanc = cr.getString(4);
            }

        }
        cr.deactivate();
        cr.close();
    }


    /**
     * Builds the header in the brace-tag markup that printTaggedText reads, one centred bold line
     * per non-empty field, with a reset before each. For example, a name of "X" with an empty
     * address and phone gives "{reset}{center}{b}X{/b}{br}". It fills a new local buffer and
     * leaves the field sb alone.
     */
    StringBuffer getEncabazado() {

        StringBuffer sb = new StringBuffer();

        if (!getNomBan().equals("")) {
            sb.append("{reset}{center}{b}" + getNomBan() + "{/b}{br}");

        }

        if (!getDirBan().equals("")) {
            sb.append("{reset}{center}{b}" + getDirBan() + "{/b}{br}");

        }
        if (!getTelBan().equals("")) {
            sb.append("{reset}{center}{b}" + getTelBan() + "{/b}{br}");

        }

        return sb;
    }

    /**
     * Plain-text form of the same header: each non-empty field is followed by "\n", with no tags,
     * for output that is sent as raw text.
     */
    StringBuffer getEncabazado2() {

        StringBuffer sb = new StringBuffer();

        if (!getNomBan().equals("")) {
            sb.append(getNomBan() + "\n");

        }

        if (!getDirBan().equals("")) {
            sb.append(getDirBan() + "\n");

        }
        if (!getTelBan().equals("")) {
            sb.append(getTelBan() + "\n");

        }


        return sb;
    }


    String getNomBan() {
        return nombanc;
    }


    String getDirBan() {
        return dirbanc;
    }


    String getTelBan() {
        return telbanc;
    }

    String getMensBan() {
        return mensbanc;
    }

    public String getVendBan() {
        return vendbanc;
    }


    void error(final int alertLogo, final String message) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            }
        });

    }


    /**
     * Sustituye caracteres no imprimibles por letras simples.
     */
    public String Remplace(String dato) {


        String texto = dato.replace("\ufffd", "n");
        texto = texto.replace("\ufffd", "a");
        texto = texto.replace("\ufffd", "e");
        texto = texto.replace("\ufffd", "e");
        texto = texto.replace("\ufffd", "i");
        texto = texto.replace("\ufffd", "o");
        texto = texto.replace("\ufffd", "u");
        texto = texto.replace("\ufffd", "e");
        return texto;
    }


    /**
     * Makes a right-aligned field of exactly tot characters: longer text is cut to its first tot
     * characters, shorter text gets spaces on the left. Example: ("12", 5) gives "   12", and
     * ("123456", 4) gives "1234".
     */
    public String CompletRecRempI(String s, int tot) {
        s = Remplace(s);
        String vt = s;
        int to = vt.length();

        if (to > tot) {
            vt = vt.substring(0, tot);

        } else {

            for (int i = 0; i < (tot - to); i++) {

                vt = " " + vt;

            }
        }

        return vt;

    }

    /**
     * Left-aligned twin of CompletRecRempI: it cuts to tot characters or pads on the right.
     * Example: ("ab", 4) gives "ab  ".
     */
    public String CompletRecRempD(String s, int tot) {
        s = Remplace(s);
        String vt = s;
        int to = vt.length();

        if (to > tot) {
            vt = vt.substring(0, tot);

        } else {

            for (int i = 0; i < (tot - to); i++) {

                vt = vt + " ";

            }
        }

        return vt;

    }


    /**
     * Pads only and never cuts, so text of tot characters or more comes back unchanged. The exact
     * value "D" pads on the right; any other value pads on the left.
     */
    public String CompletarMarg(String s, int tot, String v) {
        String vt = s;
        int to = vt.length();

        for (int i = 0; i < (tot - to); i++) {
            if (v.equals("D")) {
                vt = vt + " ";
            } else {
                vt = " " + vt;
            }

        }
        return vt;

    }

    /**
     * Pads on the left up to tot. With withHtml each pad is the six-character "&nbsp;" but counts
     * as one column, so ("7", 3, true) gives "&nbsp;&nbsp;7".
     */
    public String CompletarI(String s, int tot, boolean withHtml) {

        String vt = s;
        int to = vt.length();

        for (int i = 0; i < (tot - to); i++) {
            if (withHtml) {
                vt = "&nbsp;" + vt;
            } else {
                vt = " " + vt;
            }

        }
        return vt;

    }


    /**
     * Pads on the right up to tot, with the same column counting for "&nbsp;" as CompletarI.
     */
    public String CompletarD(String s, int tot, boolean withHtml) {

        String vt = s;
        int to = vt.length();

        for (int i = 0; i < (tot - to); i++) {
            if (withHtml) {
                vt = vt + "&nbsp;";

            } else {
                vt = vt + " ";

            }

        }
        return vt;

    }


    /**
     * Adds exactly tot minus the original length in pads, taking turns left and right and starting
     * on the left, so an odd count puts the extra pad on the left. Example: ("ab", 5) runs i=0
     * left, i=1 right, i=2 left, giving "  ab ".
     */
    public String CentrarEspacio(String s, int tot, boolean withHtml) {

        String vt = s;

        for (int i = 0; i < (tot - s.length()); i++) {
            if ((i % 2) == 0) {

                if (withHtml) {
                    vt = "&nbsp;" + vt;
                } else {
                    vt = " " + vt;
                }

            } else {
                if (withHtml) {
                    vt = vt + "&nbsp;";
                } else {
                    vt = vt + " ";

                }

            }

        }
        return vt;

    }


    /**
     * Fills the space between both texts up to 32 columns, optionally with html spaces
     */
    public String CompletMed(String s, String sr, boolean isHtml) {

        // Example: ("Total", "10", false) adds 32 - 7 = 25 spaces between the two texts. If the
        // two lengths already add up to 32 or more, the texts are simply joined.
        String vt = s;
        int t1 = s.length();
        int t2 = sr.length();
        for (int i = 0; i < (32 - (t1 + t2)); i++) {

            if (isHtml) {
                vt = vt + "&nbsp;";
            } else {
                vt = vt + " ";
            }

        }
        vt = vt + sr;
        return vt;

    }


    /**
     * AsyncTask.execute must be called on the UI thread. The result reaches this outprint once the
     * printing thread closes the link.
     */
    void setImprimir(StringBuffer sb, InterfOutPrint outprint) {

        this.sb = null;
        this.sb = sb;
        this.outprint = outprint;
        isPrinted = false;
        new askImprimiendo().execute();
    }


    /**
     * Same as the overload above but keeps whatever callback was set earlier, which may be none.
     */
    void setImprimir(StringBuffer sb) {

        this.sb = null;
        this.sb = sb;
        isPrinted = false;
        new askImprimiendo().execute();
    }


    /**
     * outPrint receives the final isPrinted flag, with an empty message in this code. failedConect
     * receives the buffer that was not printed, so the caller can retry it.
     */
    public interface InterfOutPrint {

        void outPrint(boolean isOnin, String msnEspecial);

        void failedConect(StringBuffer slb);

    }

    public interface InterfNewPrinterSms {

        void SmsPrinter(boolean isOnin, String msnEspecial);

    }


    /**
     * Posts to mHandler so the callback runs on that handler's thread instead of the printing
     * thread, and reads isPrinted when the Runnable runs. Only reached after closeBluetoothConn
     * or closeBlueConn has checked outprint for null.
     */
    void RespImpresion() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                outprint.outPrint(isPrinted, "");

            }
        });
    }


    /**
     * ready(true) starts a new print task for the current buffer; ready(false) reports success to
     * outprint without printing.
     */
    private class OnReadyListener {

        public void ready(boolean output_show) {

            if (output_show)
                new askImprimiendo().execute();
            else {
                if (outprint != null)
                    outprint.outPrint(true, "");
            }
        }

        public void SetView(EditText inp_cod) {

        }

        public void ready(boolean isOnin, String msnEspecial) {

        }

    }


    /**
     * Runs inside doInBackground. The connection is opened on that thread, and the printing runs
     * on a new thread that it waits for, so isPrinted holds the outcome when it returns.
     */
    void connectBth(String address, final StringBuffer sb) {


        if (modPrint == 0) {
            try {
                // Both calls block. If either throws, the method returns with isPrinted false and
                // without calling closeBlueConn.
                mBthConnector = BluetoothConnector.getConnector(mcontext);
                mBthConnector.connect(address);
                // Open Bluetooth connection to service discovery channel und make printer instance
                mPrinter = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
            } catch (IOException e) {
                error(R.drawable.bg_search, "Impresonra no encontrada/detectada");
                isPrinted = false;
                return;
            }


            // closeBlueConn is called once by this thread whether or not printing threw, so
            // the connector is closed after every attempt that got this far.
            if (mBthConnector != null) {

                Thread hilo = new Thread() {

                    @Override
                    public void run() {

                        try {
                            mPrinter.reset();
                            mPrinter.printTaggedText(sb.toString());
                            mPrinter.feedPaper(110);
                            isPrinted = true;
                        } catch (IOException e) {
                            Log.d("error", " ******* CLOSE CONN FIN mBluetoothSocket********");
                            closeBlueConn("Otro Printer 1");
                            error(R.drawable.bg_search, "Error Imprimiendo. " + e.getMessage());
                            isPrinted = false;
                            return;
                        }

                        Log.d("error", " ******* CLOSE CONN FIN TERMINO HILO********");
                        closeBlueConn("Otro Printer 1");

                    }


                };
                hilo.start();
                try {
                    hilo.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }


        if (modPrint == 1) {


            // Create a data channel and start printing
            try {

                // The field mBluetoothAdapter is not set on this path.
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice printerDevice = adapter.getRemoteDevice(address);
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                // Discovery is cancelled before connect because an ongoing Bluetooth discovery
                // slows the connection down.
                adapter.cancelDiscovery();
                mBluetoothSocket = printerDevice.createRfcommSocketToServiceRecord(uuid);
                // Blocks until connected; an IOException here goes to the outer catch, which
                // closes the socket and returns.
                mBluetoothSocket.connect();

                Log.i("INICIO", "oothConnector.getConne FINE...");
                Log.d("NUEVO", "establishBluetoothConnection");

                try {
                    // Sets mPrinter and mPrinterInfo. On failure the printer is cleared and the
                    // socket closed, which also fires the callback through closeBluetoothConn.
                    initPrinter(mBluetoothSocket.getInputStream(), mBluetoothSocket.getOutputStream());

                } catch (IOException e) {
                    mPrinter = null;

                    Log.d("error", " ******* CLOSE CONN ERROR CONECTANDO connectBth********");
                    closeBluetoothConn();
                    isPrinted = false;
                    error(R.drawable.bg_search, "Error Imprimiendo. " + e.getMessage());
                    Log.i("ERROR", " e.getMessage() " + e.getMessage());
                    return;
                }

                if (mBluetoothSocket != null) {

                    // The final closeBluetoothConn closes the socket and, if a callback is set,
                    // posts the outcome to it through RespImpresion.
                    Thread hilo = new Thread() {
                        @Override
                        public void run() {

                            try {


                                mPrinter.reset();
                                mPrinter.printTaggedText(sb.toString());

                                mPrinter.feedPaper(110);
                                isPrinted = true;
                            } catch (IOException e) {
                                Log.d("error", " ******* CLOSE CONN FIN mBluetoothSocket********");
                                closeBluetoothConn();
                                error(R.drawable.bg_search, "Error imprimiendo. " + e.getMessage());
                                isPrinted = false;
                                return;
                            }

                            Log.d("error", " ******* CLOSE CONN FIN TERMINO HILO********");

                            closeBluetoothConn();

                        }


                    };
                    hilo.start();
                    try {
                        hilo.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (outprint != null)
                        outprint.outPrint(isPrinted, "");

                }

            } catch (IOException e) {
                Log.d("error", " ******* CLOSE CONN X ERROR BluetoothAdapter ********");
                closeBluetoothConn();
                error(R.drawable.bg_search, e.getMessage());
                return;
            }

            // Retrieve printer information
            mPrinterInfo = getPrinterInfo();
        }


    }

    /**
     * Asks the printer for its status before closing the socket; the result is not used, and a
     * failure is only logged. After closing, it reports through RespImpresion and stops mService
     * if one exists. Each call sets the socket and service fields to null.
     */
    void closeBluetoothConn() {
        // Close connection
        try {
            if (mBluetoothSocket != null) {
                if (mPrinter != null) {
                    try {
                        mPrinter.getStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("error", "err sts " + e.getMessage());
                    }
                }

                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }

        } catch (IOException e) {
            e.printStackTrace();

        }


        if (outprint != null) {
            RespImpresion();

        }
        if (mService != null) {
            mService.stop();
            mService = null;
        }
    }

    /**
     * Closes according to modPrint. Mode 0 queries status, closes the connector and posts the
     * outcome to outprint through RespImpresion. Mode 1 calls outprint directly on the current
     * thread instead of posting it. Mode 2 stops the service. msn is only logged in mode 2.
     */
    void closeBlueConn(String msn) {

        if (modPrint == 0) {
            if (mBthConnector != null) {
                try {
                    Log.d("error", " ******* mPrinter.getStatus() A: ********");
                    if (mPrinter != null) {
                        mPrinter.getStatus();
                        Log.d("error", " ******* mPrinter.getStatus() B: " + mPrinter.getStatus() + " ********");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("error", "err sts " + e.getMessage());
                }

                try {
                    mBthConnector.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            if (outprint != null) {
                RespImpresion();
            }
        }


        if (modPrint == 1) {
            if (outprint != null) {
                outprint.outPrint(isPrinted, "");
            }
        }

        if (modPrint == 2) {

            Log.e("bluePrint", "destro CLOSE CONN (*" + msn + "*)");
            if (this.mService != null) {
                Log.e("bluePrint", "SE CERRo STOP");
                this.mService.stop();
                this.mService = null;
            } else {
                this.mService = null;
            }
        }

    }


    /**
     * Wraps the input in PatchedInputStream before testing for the protocol. When the protocol is
     * on, the printer talks through channel 1 with mChannelListener attached; otherwise it uses
     * the raw streams. Stores the printer and its information, and any IOException reaches the
     * caller.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {

        Printer printer = null;
        PatchedInputStream in = new PatchedInputStream(inputStream);

        // Create protol adapter object and test if printer uses it.
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, outputStream);
        if (protocolAdapter.isProtocolEnabled()) {

            Log.d("error", "olAdapter.isProtocolEnabl YES");
            // Get printer channel (1) from procotol adapter
            final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
            channel.setListener(mChannelListener);
            // Idle thread that sleeps until closeBluetoothConn drops the socket
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (mBluetoothSocket != null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }).start();

            printer = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            printer = new Printer(in, outputStream);

            Log.d("error", "olAdapter.isProtocolEnabl NOP");
        }

        // Store reference to the printer object
        mPrinter = printer;
        mPrinterInfo = mPrinter.getInformation();

    }

    /**
     * Same protocol test as initPrinter but without the stream wrapper or the listener, and it
     * does not store the result; connectBth assigns it to mPrinter.
     */
    Printer getPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Create new printer object
        Printer printer = null;
        // Create protol adapter object and test if printer uses it.
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(inputStream, outputStream);
        if (protocolAdapter.isProtocolEnabled()) {
            // Get printer channel (1) from procotol adapter
            final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
            // Create new printer object with protocol channel streams
            inputStream = channel.getInputStream();
            outputStream = channel.getOutputStream();
            printer = new Printer(inputStream, outputStream);
        } else {
            // Create new printer object with default streams
            printer = new Printer(inputStream, outputStream);
        }

        return printer;
    }

    /**
     * Returns null when the query throws, so callers may get no information.
     */
    PrinterInformation getPrinterInfo() {
        // Invalidate printer information
        PrinterInformation info = null;
        try {
            // Get printer information object
            info = mPrinter.getInformation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * Needs mService to be set first, by onStar or setService.
     */
    public void setCmd(byte[] cmd) {
        this.mService.write(cmd);
    }


    /**
     * Replaces the buffer and hands it to the service with the charset name "GBK". isPrinted stays
     * false because no result is reported back on this path.
     */
    public void setImpText(String msn) {
        this.sb = null;
        this.sb = new StringBuffer(msn);
        isPrinted = false;
        this.mService.sendMessage(sb.toString(), "GBK");

    }


    /**
     * Called only from onStar, after mBluetoothAdapter is set and enabled. The address check and
     * the lookup both use the string without its first six characters. Connection progress comes
     * back as messages to mHandlerNBT, which is passed to the service here.
     */
    private void BluetoothServiceInit() {

        mService = new BluetoothService(mcontext, mHandlerNBT);

        setTag("INTANCIO SERVICIO");

        if (BluetoothAdapter.checkBluetoothAddress(connectionString.substring(6))) {

            device = mBluetoothAdapter
                    .getRemoteDevice(connectionString.substring(6));

            setTag("MANDO A CONECTAR: " + connectionString.substring(6));

            mService.isAvailable();
            mService.isBTopen();
            mService.connect(device);

        } else {
            setToast("DIR BLUETTOTH NO VALIDO");
        }

    }


    private void setTag(String string) {

    }


    private void setToast(String msn) {

        Toast toast = Toast.makeText(mcontext, "XXX: " + msn, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Each of these methods returns a new array, unlike the command fields, so changing a result
     * does not affect later calls.
     */
    public static byte[] right() {
        return new byte[]{27, 97, 2};
    }

    public static byte[] left() {
        return new byte[]{27, 97, 0};
    }


    /**
     * Place the printhead at the sentre
     */
    public byte[] center() {
        return new byte[]{27, 97, 1};
    }

    public byte[] NL() {
        return "\n".getBytes();
    }

    public byte[] normal() {
        return new byte[]{27, 33, 0};
    }

    public byte[] ZH() {
        return new byte[]{27, 33, 1 << 4};

    }

    public byte[] bold(boolean isBold) {
        return new byte[]{27, 69, isBold ? (byte) 1 : 0};
    }


    /**
     * ORs a bit into format[2] in place and returns the new byte. The change builds up across
     * calls, because nothing in this code clears it.
     */
    public byte width() {
        return format[2] |= 1 << 5;

    }

    public byte underlined() {
        return format[2] |= 1 << 7;
    }

    public byte[] ZN() {
        return new byte[]{27, 33, 0};
    }


    /**
     * Gets the default adapter on first use. If Bluetooth is off, it only shows a toast. Otherwise
     * it creates the service once and leaves an existing one as it is.
     */
    void onStar() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(mcontext,
                    "Por favor encienda el bluetooh",
                    Toast.LENGTH_LONG).show();
        } else {
            if (mService == null) {
                setTag("El SERVICIO ES NULO");
                BluetoothServiceInit();
            } else {
                setTag("SERVICIO ESTA WORK");
            }

        }
    }


    /**
     * Cuts cmd to at most subst characters; ("ABCDEF", 4) gives "ABCD", and shorter text is
     * unchanged.
     */
    public String cortarStr(String cmd, int subst) {
        if (cmd.length() > subst) {
            cmd = cmd.substring(0, subst);
        }

        return cmd;
    }

    public void setImpLogo(boolean isImplogo) {
        this.isImpLogo = isImplogo;

    }

    public void getStatImp() {
        mService.getState();

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The progress dialog is passed to a DlgHandler and closed in onPostExecute.
     */
    public class askImprimiendo extends AsyncTask<Void, Void, Void> {
        ProgressDialog pro = null;
        final DlgHandler dlgHandler = new DlgHandler();


        @Override
        protected void onPreExecute() {
            pro = ProgressDialog.show(mcontext,
                    "Imprimiendo....",
                    "Por Favor Espere",
                    false);

            dlgHandler.setDialog(pro);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String address = null;
            Log.e("SAVIN FILE", "xconnectionString..." + connectionString);
            // Strings starting with "bth:" lose their first six characters; any other string
            // containing ':' is used whole. A string without ':' throws IllegalArgumentException
            // on the worker thread.
            if (connectionString.indexOf(":") > -1) {
                address = connectionString;
                if (connectionString.startsWith("bth:")) {
                    address = connectionString.substring(6);
                }
                Log.e("SAVIN FILE", "xaddress..." + address);
                connectBth(address, sb);
            } else {
                isPrinted = false;
                throw new IllegalArgumentException("Unsupported connection string");
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {

            if (pro != null) {
                pro.dismiss();

            }
            // Reads isPrinted when onPostExecute runs and, if it is false, hands the unprinted
            // buffer to failedConect.
            if (!isPrinted && outprint != null) {

                outprint.failedConect(sb);
            }
        }

    }


    public void setService(BluetoothService mService) {
        this.mService = mService;

    }


    public void checkisCorrects() {
    }


    public void setIni() {
    }


    public void setvfhL() {
    }


    /**
     * vfHe starts at "-1"; setvfhN, setvfhM and setvfhH set it to "1", "2" and "3", and setvfhL
     * leaves it unchanged.
     */
    public void setvfhN() {
        vfHe = "1";
    }


    public void setvfhH() {
        vfHe = "3";
    }


    public void setvfhM() {
        vfHe = "2";
    }


    //Nuevo bluetooth
    InputStream inputStream;
    OutputStream outputStream;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    BluetoothSocket bluetoothSocket;
    BluetoothDevice device;

    Thread thread;

    String textProgress;
    String vfalg;

    /**
     * readBuffer holds 1024 bytes of the current incoming line, and readBufferPosition is the next
     * free index. stopWorker is volatile so the listener thread sees it when disconnectBT sets it.
     */
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;


    /**
     * Matches paired devices against the whole connectionString, without removing any prefix. With
     * no matching paired device, bluetoothDevice keeps its previous value, which may be null. Any
     * exception is only printed.
     */
    void FindBluetoothDevice() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
            if (pairedDevice.size() > 0) {
                // Takes only a device that matches the address
                for (BluetoothDevice pairedDev : pairedDevice) {
                    if (pairedDev.getAddress().indexOf(connectionString) > -1) {
                        bluetoothDevice = pairedDev;
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * openBluetoothPrinter rethrows a connection failure as an IOException, which this catch
     * shows in its toast.
     */
    public void setImprimirSocket() {
        FindBluetoothDevice();
        try {
            openBluetoothPrinter();
        } catch (IOException e1) {
            setToast(" ERRo openin  " + e1.getMessage());
            e1.printStackTrace();
        }
    }


    public void setCloseSocket() {
        try {

            disconnectBT();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a stream opened by openBluetoothPrinter; any error on write, such as no stream, is
     * dropped.
     */
    public void setDataCmd(byte cmd) {
        try {
            outputStream.write(cmd);


        } catch (Exception e) {
        }

    }

    public void setDataCmd(byte data[]) {
        try {
            outputStream.write(data);


        } catch (Exception e) {
        }

    }


    // Open Bluetooth printer
    void openBluetoothPrinter() throws IOException {
        // The streams are fetched only after connect succeeds. The listener then starts on the new
        // input stream. Any failure closes the socket and reaches the caller as an IOException.
        try {


            //Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            beginListenData();
        } catch (Exception ex) {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            throw new IOException(ex);
        }
    }


    // After opening a connection to the bluetooth printer, listen for data coming from it.
    void beginListenData() {
        // Polls available() and copies bytes into readBuffer until byte 10 (newline). Each
        // finished line is decoded as ASCII and posted to a handler bound to the calling thread,
        // and the position is then reset for the next line. Any exception in the loop sets
        // stopWorker and ends the thread.
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            thread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int byteAvailable = inputStream.available();
                            if (byteAvailable > 0) {
                                byte[] packetBytes = new byte[byteAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < byteAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        // specify US-ASCII encoding
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });


                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }


                        } catch (Exception ex) {

                            stopWorker = true;

                        }
                    }
                }
            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Adds a newline and writes the text with the platform default charset; errors are only
     * printed.
     */
    void printData(String cmd) {
        try {
            cmd += "\n";
            outputStream.write(cmd.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * stopWorker is set first so the listener loop ends. If a stream or the socket is null, the
     * exception skips the remaining closes and is only printed.
     */
    void disconnectBT() throws IOException {
        try {
            stopWorker = true;
            outputStream.close();
            inputStream.close();
            bluetoothSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    // The Handler that gets information back from the BluetoothService
    private final Handler mHandlerNBT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(mcontext, "Connect successful",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            setTag("STATE_CONNECTING");
                            break;
                        case BluetoothService.STATE_LISTEN:
                            setTag("STATE_LISTEN");
                            // continues into the next case

                        case BluetoothService.STATE_NONE:
                            setTag("STATE_NONE");
                            break;
                    }
                    break;

                case MESSAGE_DEVICE_NAME:
                    setTag("Connected to DEVICE_NAME");
                    break;
                case MESSAGE_CONNECTION_LOST:

                    Toast.makeText(mcontext, "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    setTag("MESSAGE_CONNECTION_LOST");
                    break;

                case MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(mcontext, "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Every value is stored as a string under fixed keys, and each one is also logged. vfalg is
     * used as the position. If put throws JSONException, the error is printed and the partly
     * filled object is returned.
     */
    private JSONObject getPrintObject(String content) {
        JSONObject tip = new JSONObject();

        Log.e("VF PRINT", "---------------------");
        Log.e("VF PRINT", "content-type: " + "txt");
        Log.e("VF PRINT", "content: " + content);
        Log.e("VF PRINT", "size: " + vfSz);
        Log.e("VF PRINT", "position: " + vfalg);
        Log.e("VF PRINT", "offset: " + "0");
        Log.e("VF PRINT", "bold: " + vfBO);
        Log.e("VF PRINT", "italic: " + vfIT);
        Log.e("VF PRINT", "height: " + vfHe);

        try {
            tip.put("content-type", "txt");
            tip.put("content", content);
            tip.put("size", vfSz);
            tip.put("position", vfalg);
            tip.put("offset", "0");
            tip.put("bold", vfBO);
            tip.put("height", vfHe);
            tip.put("italic", vfIT);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        return tip;
    }

}
