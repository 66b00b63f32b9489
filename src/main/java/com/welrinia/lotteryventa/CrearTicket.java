/*
 * An activity that ties a custom on-screen keyboard, two character filters and a Bluetooth printer
 * message handler to shared field state. Keys from the keyboard listener are turned into text
 * edits on either the play field or the quantity field, depending on which one has focus. The
 * handler runs on the main thread and records the printer link in PrintState. When the link comes
 * up or a toast event arrives while isPendingImp is set, it restarts printing. The permission
 * helpers are meant to be used as a pair: check shouldAskPermissions, then call askPermissions.
 */
package com.welrinia.lotteryventa;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.datecs.api.printer.Printer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.database.Cursor;
import android.graphics.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.support.v4.content.ContextCompat;
import java.util.Random;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import java.security.SecureRandom;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import java.text.DecimalFormat;
import android.graphics.Canvas;
import android.view.Menu;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import android.view.Window;

public class CrearTicket extends AppCompatActivity  implements
        View.OnClickListener{
    private static final boolean DEBUG = true;
    /**
     * The "what" codes that mHandler switches on; senders must use these same values for their
     * messages to be handled.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    private static final String TAG = "PruebaComunicacion";


    // Request enable bluetooth
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Activity request codes share one space, so each must differ: 1, 2, 3 and REQUEST_CAMER's 4.
     */
    private static final int REQUEST_CHOSE_BMP = 3;
    // Activity request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * A charset name in the form that String.getBytes and Charset.forName accept.
     */
    private static final String CHINESE = "GBK";

    float monmaxtick;

    int  Hours;
    int  Mins;
    TextView tvReg;
    TextView tvTiempoRest;
    TextView tvfalta;
    TextView tvTipJugada;


    Context ctx;

    Date Date1;
    Date Date2;

    Button btnCrearTicket;
    Button btnVolver;
    Button btnFecha;
    Button btnMenu;
    Button btnMenuopc;
    Button btnSuper;
    Button btnP4C;
    Button btnP3C;
    Button btnP4L;
    Button btnP3L;
    Button btnImprimir;
    Button btnImprimir2;
    Button btnLoterias;


    /**
     * Read by mHandler: when set, a connected state clicks btnImprimir again, and a toast message
     * calls RePrintSms.
     */
    boolean isPendingImp = false;
    boolean isSerNeg;


    boolean isContEsp;
    ArrayList<String>arlPale = new ArrayList<>();
    ArrayList<String>arlTrip = new ArrayList<>();

    //BLUETOOTH DATA
    private Printer mPrinter;
    private String mConnectedDeviceName = null;


    /**
     * Printer link code written by mHandler: -1 before any event, 1 connected, 2 connecting, 3
     * connection lost, 4 unable to connect.
     */
    int PrintState =-1;

    /**
     * Must stay distinct from the other request codes (1, 2 and 3).
     */
    private static final int REQUEST_CAMER = 4;

    TextView tvTotales;

    Calendar calendar;


    boolean adLoaded = false;
    boolean isAdVideo = false;
    /**
     * 24-hour pattern, so a quarter past two in the afternoon formats as 14:15:00.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");


    SharedPreferences.Editor editor;

    ServerResponses clsResp;


    int contMennoCon;


//******************************** INSTANCIAR KEYBOARD ********************************************//
    KeyboardView mKeyboardView;

    /**
     * Rejects a typed chunk when the whole chunk appears inside the listed string. Typing "A" or
     * "%" returns "" and is dropped, while "7" is absent, returns null and is kept. A deletion
     * passes an empty source, which contains() always matches, so "" is returned and the deletion
     * still goes through.
     */
    public static InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if(source!=null && "-~#^|$%*!@/()'\":;,?{}=!$^';,?×÷<>{}%~`¡¿:);):D:(:'(:O ABCDEFGHIJKLÑOPQRSTUVYXWZabcddefghijklñopqrstuvxywz".contains(""+source)){
                return "";
            }
            return null;
        }
    };

    //************************************************************************************************//

    public static InputFilter filter2 = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if(source!=null && "-*/+.N(),#-~^|$%*!@/()'\":;,?{}=!$^';,?×÷<>{}%~`¡¿:);):D:(:'(:".contains(""+source)){
                return "";
            }
            return null;
        }

    };


    // Receives state and event messages from the bluetooth printer service
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // State 3 is the connected state. A print that was waiting is fired
                        // through the button's own click path before the print button is enabled.
                        case BluetoothService.STATE_CONNECTED:
                            if (isPendingImp) {
                                btnImprimir.performClick();
                            }
                            setbtnImp(true);
                            SaveMensaje("Conectado");
                            PrintState = 1;
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            PrintState = 2;
                            // Both here and in MESSAGE_DEVICE_NAME the name is read under the
                            // bundle key "DEVICE_NAME".
                            mConnectedDeviceName = msg.getData().getString("DEVICE_NAME");
                            SaveMensaje("CONNECTING " + mConnectedDeviceName);
                            break;
                        case BluetoothService.STATE_LISTEN:
                            SaveMensaje("LISTEN ");
                            break;
                        case BluetoothService.STATE_NONE:
                            SaveMensaje("NONE ESTADO ");
                            break;
                    }
                    break;
                case MESSAGE_READ:
                    SaveMensaje("MESSAGE_READ ");
                    break;
                case MESSAGE_WRITE:
                    SaveMensaje("MESSAGE_WRITE");
                    break;
                case MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString("DEVICE_NAME");
                    SaveMensaje("Connected to " + mConnectedDeviceName);
                    break;
                case MESSAGE_TOAST:
                    SaveMensaje(" Toast: " + msg.getData().getString("TOAST"));
                    // A toast event during a pending print goes to RePrintSms instead of the
                    // button click used on connect.
                    if (isPendingImp) {
                        RePrintSms();
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:
                    PrintState = 3;
                    SaveMensaje("Conexion perdida");
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    PrintState = 4;
                    SaveMensaje("No se pudo conectar, el dispositivo");
                    break;
            }
        }
    };

    /**
     * Translates raw key codes from mKeyboardView into edits. Non-negative codes are appended as
     * text. -82 hides the keyboard, -42 runs checkEnter, -5 deletes and -4 clears the focused
     * field. Every other negative code only shows an error notification.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            Log.i("Key", "You: " + primaryCode);
            // The code is appended as its decimal text, so code 7 adds "7" and code 12 adds "12".
            if (primaryCode > -1) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                addTextJug("" + primaryCode);
            } else if (primaryCode == -82) {
                Log.i("Key", " VE EL CODIGO: " + primaryCode);
                // Only edtJugada's focus is tested; when it lacks focus, the action is applied to
                // edtCantidad.
                if (edtJugada.isFocused()) {
                    hideCustomKeyboard(edtJugada);
                } else {
                    hideCustomKeyboard(edtCantidad);
                }
            } else if (primaryCode != Keyboard.KEYCODE_DELETE && primaryCode != -4 && primaryCode != -42) {
                setNoti("Error, debe introducir el codigo del equipo", false);
            } else if (primaryCode == -43) {
                addTextJug("+");
            } else if (primaryCode == -45) {
                addTextJug("-");
            } else if (primaryCode == -42) {
                checkEnter(audioManager);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                deleteText();
            } else if (primaryCode == -4) {
                // Clear follows the same focus rule as hiding: edtCantidad is emptied whenever
                // edtJugada is not focused.
                if (edtJugada.isFocused()) {
                    edtJugada.setText("");
                } else {
                    edtCantidad.setText("");
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    protected void showSoftKeyboard(EditText view) {
        // Toggles the system input method with SHOW_FORCED, so a call while it is already shown
        // hides it instead.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void hideSoftKeyboard(EditText view) {
        // Setting TYPE_NULL stops the system keyboard from reopening when the field regains focus,
        // which leaves input to the custom KeyboardView.
        view.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected boolean shouldAskPermissions() {
        // True from API 23 on, the level where runtime permission requests exist.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }


    /*
     * An Android activity where a seller builds a lottery ticket: a play number goes into edtJugada
     * and an amount into edtCantidad through an on-screen custom keyboard, the pending plays show in
     * lvJugadas, and the ticket is then saved, printed over Bluetooth, sent by WhatsApp or previewed.
     * onCreate reads the "perfil" preferences, builds the DatosEquipos, ModFecha and Impresion_Ticket
     * helpers, wires every view and listener, opens the database and starts a background loop that
     * ticks once a second. Row dialogs update or delete pending rows in TEMPJUGADAS (ID=-1) through
     * Conn and then reload the list with askCargaList. Button handlers set flags such as isPrint,
     * isimptick, isSendWhatapp and isVerTicket immediately before calling IniEnvTck or EnvWhatApp.
     */
    /**
     * Also acts as the click listener for btnSuper, btnP3L, btnP3C, btnP4L and btnP4C, which onCreate
     * registers with this activity.
     */

    /**
     * Shared helper used for user messages, numeric checks, the printer mode and Bluetooth
     * address, and printer selection; it is built in onCreate before any other helper that needs
     * its values.
     */
    DatosEquipos datosEqp;
    /**
     * Built from the Bluetooth address and print mode that datosEqp reports, so it must be created
     * after datosEqp.
     */
    Impresion_Ticket clsImpresion;

    /**
     * Stays null on a device without Bluetooth; the print handler tests for null before any other
     * check.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * When the print mode is 2 and this service exists with a state other than 3, the print button
     * goes to RePrintSms instead of the normal print path.
     */
    private BluetoothService mService = null;

    /**
     * The "perfil" preferences; this screen reads the keys impjugcol, uf12h, vend and comptikmul
     * from it.
     */
    SharedPreferences settings;
    /**
     * Built from the uf12h preference; here it formats the running total for display and turns
     * typed amount text into an int that is checked against zero.
     */
    ModFecha modfecha;

    /**
     * Play number and amount fields; both are limited to 6 characters and are typed with the
     * custom keyboard rather than the system one.
     */
    EditText edtJugada,edtCantidad;
    ListView lvJugadas ;
    /**
     * When checked, the amount field is disabled so the current amount stays in place for the next
     * plays; it is only visible while the amount is above zero.
     */
    ToggleButton tgbFijar;
    /**
     * lyextjug holds the extra play-type buttons and is shown only for 3- or 4-digit play numbers.
     */
    LinearLayout lyextjug,lyA,lyB;

    /**
     * cantReg is the number of pending plays; zero blocks saving, printing and copying. When tipo
     * is 5 or 6, opcJug is appended to the play key before an amount update.
     */
    int cantReg, tipo ;
    /**
     * precJug is the unit price: an amount of 5 with precJug 2.0 stores IMPORTE 10.0 in the update
     * statement.
     */
    float total, precJug;
    /**
     * jugada holds the tapped row's play with dashes removed, so a row showing "12-34" yields
     * "1234".
     */
    String jugada="",opcJug="";
    /**
     * Output and calendar flags; isDomingo, isSabado and isLunVie are set from today's day of week
     * in onCreate, and the output flags are set by the button handlers before sending.
     */
    boolean isPrint,isSendWhatapp=false,isVerTicket=false,isImpCol,isDomingo=false,isSabado=false
                    ,isLunVie=false,isWhatsappInstalled=false,isimptick=false;

    /**
     * Opened by OpendbConn in onCreate; the row dialogs run their UPDATE and DELETE statements
     * directly on it.
     */
    SQLiteDatabase Conn = null;

    /**
     * Layout loaded from R.xml.keyboard; mKeyboardView shows it in place of the system keyboard.
     */
    Keyboard mKeyboard;

    /** Runs CountDownRunner; interrupted in onDestroy. */
    Thread myThread;


    /**
     * Loops until its thread is interrupted, calling doWork and then sleeping one second, so
     * doWork runs off the UI thread about once per second.
     */
    class CountDownRunner implements Runnable{

        @Override
        public void run(){
            while (!Thread.currentThread().isInterrupted()){
                try{
                    doWork();
                    Thread.sleep(1000);
                }
                catch (InterruptedException e){
                    // Thread.sleep clears the interrupt flag when it throws, so setting it again
                    // is what makes the while condition end the loop.
                    Thread.currentThread().interrupt();
                }
                catch (Exception e){
                }
            }
        }
    }


    /**
     * Passed to selPrintSelected; after the user picks a printer, Salida starts PrintDpp for print
     * mode 1 or ConnectDevice for mode 2, and does nothing for mode 0.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener{
        public void Salida(boolean isSelected){
            if(datosEqp.getModPrint()==1){
                PrintDpp();
            }else if(datosEqp.getModPrint()==2){
                ConnectDevice();
            }else if(datosEqp.getModPrint()==0){


            }
        }
    }



    /**
     * Setup runs in separate try blocks, each reporting its own code (ERR 1, CRT2 to CRT5, ERR 6),
     * so a failure in one stage is shown and the later stages still run.
     */
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_crear_ticket);


            ctx=this;
            settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
            // impjugcol equal to 1 turns isImpCol on; any other stored value, or no value, leaves
            // it off.
            if(settings.getInt("impjugcol",0)==1){
                isImpCol=true;
            }else{
                isImpCol=false;
            }
            calendar = Calendar.getInstance();


            datosEqp=new DatosEquipos(this);

            modfecha = new ModFecha(settings.getInt("uf12h",0));


            clsImpresion=new Impresion_Ticket(this,datosEqp.getBTdir(),datosEqp.getModPrint());

            // isWhatsappInstalled is later checked, together with comptikmul, before the WhatsApp
            // option is allowed.
            isWhatsappInstalled= whatsappInstalledOrNot("com.whatsapp");

            Log.e("SAVIN FILE","MOD IMP..."+datosEqp.getModPrint());

            // Permissions are requested only when shouldAskPermissions reports they are needed.
            if ( shouldAskPermissions() ) {
                askPermissions();
            }

            getFecHorEDC();

            // Calendar.DAY_OF_WEEK gives 1 for Sunday and 7 for Saturday; isLunVie starts true and
            // is cleared only on those two days, so on a Saturday isLunVie is false and isSabado
            // is true.
            int day  = calendar.get(Calendar.DAY_OF_WEEK);
            isLunVie=true;
            if(day==Calendar.SUNDAY){
                isLunVie=false;
                isDomingo=true;
            }else if(day==Calendar.SATURDAY){
                isLunVie=false;
                isSabado=true;
            }
        }
        catch (Exception e){
            datosEqp.showMsg(" ERR 1 : " + e.getMessage());
        }


        try{
            // getDefaultAdapter returns null when the device has no Bluetooth hardware.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            tgbFijar =findViewById(R.id.tgbFijar);
            btnCrearTicket=findViewById(R.id.btnCrearTicket);
            btnImprimir=findViewById(R.id.btnImprimir);
            btnImprimir2=findViewById(R.id.btnImprimir2);
            btnVolver=findViewById(R.id.btnVolver);
            btnLoterias=findViewById(R.id.btnLoterias);
            btnFecha=findViewById(R.id.btnFecha);
            btnMenu=findViewById(R.id.btnMenu);
            btnMenuopc=findViewById(R.id.btnMenuopc);
            btnSuper=findViewById(R.id.btnSuper);
            btnP3L=findViewById(R.id.btnP3L);
            btnP3C=findViewById(R.id.btnP3C);
            btnP4L=findViewById(R.id.btnP4L);
            btnP4C=findViewById(R.id.btnP4C);
            lyextjug=findViewById(R.id.lyextjug);
            lyA=findViewById(R.id.lyA);
            lyB=findViewById(R.id.lyB);


            // Starts hidden; the play-number watcher shows it again for 3- or 4-character plays.
            lyextjug.setVisibility(View.GONE);

            lvJugadas=findViewById(R.id.lvJugadas);
            edtJugada=findViewById(R.id.edtJugada);
            edtCantidad=findViewById(R.id.edtCantidad);
            tvTotales=findViewById(R.id.tvTotales);
            tvReg=findViewById(R.id.tvReg);
            tvTipJugada=findViewById(R.id.tvTipJugada);
            tvTiempoRest=findViewById(R.id.tvTiempoRest);
            tvfalta=findViewById(R.id.tvfalta);


            btnVolver.requestFocus();
            btnVolver.setText("Salir");

            // Bluetooth that is present but switched off disables the print buttons through
            // setbtnImp(false); a device with no adapter skips this.
            if(mBluetoothAdapter != null){
                if (!mBluetoothAdapter.isEnabled()) {
                    setbtnImp(false);
                }
            }

            btnSuper.setOnClickListener(this);
            btnP3L.setOnClickListener(this);
            btnP3C.setOnClickListener(this);
            btnP4L.setOnClickListener(this);
            btnP4C.setOnClickListener(this);

        }catch(Exception e){
            datosEqp.showMsg(" Exc CRT2 Mensaje: " + e.getMessage());
        }



        try{

            // The custom keyboard uses the keyboard_normal mode of the XML layout, and key
            // previews are turned off.
            mKeyboardView = (KeyboardView)  findViewById(R.id.keyboardview);

            mKeyboard = new Keyboard(this, R.xml.keyboard,R.integer.keyboard_normal);

            mKeyboardView.setKeyboard(mKeyboard);

            mKeyboardView.setPreviewEnabled(false);

            // Shows the starting total and play count, for example "$: " followed by the formatted
            // 0 total and "J: 0".
            tvTotales.setText("$: "+modfecha.getNumDec(total));
            tvReg.setText("J: "+cantReg);


            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

        }catch(Exception e){
            datosEqp.showMsg(" Exc CRT3 Mensaje: " + e.getMessage());
        }

        try{
            // Sets the on state of the second key in the layout to false.
            Keyboard.Key k = mKeyboardView.getKeyboard().getKeys().get(1);
            k.on=false;

            // Conn is opened here, before delJug and selConf are called and before any list dialog
            // can run SQL on TEMPJUGADAS.
            OpendbConn();
            delJug();
            selConf();
        }catch(Exception e){
            datosEqp.showMsg(" Exc CRT4 Mensaje: " + e.getMessage());
        }

        try{
            // Called with true at startup; the lotteries button calls the same method with false.
            showlistLoteAct(true);
        }catch(Exception e){
            datosEqp.showMsg(" Exc CRT5 Mensaje: " + e.getMessage());
        }

        try{


            // Secondary menu with a single entry; position 0 opens the ticket list screen.
            btnMenuopc.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    AlertDialog.Builder builder = new Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Seleccione una opcion:");

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CrearTicket.this, android.R.layout.simple_list_item_1);
                    arrayAdapter.add("Listado de Ticket");

                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if(id==0)
                            {
                                IrAClass(ListadoTicket.class);
                            }
                        }
                    });

                    builder.create().show();
                }
            });


            // Main options menu with eleven entries; the handler below dispatches on list position
            // 0 to 10, so adding or reordering an entry needs a matching change in that handler.
            btnMenu.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {

                    AlertDialog.Builder builder = new Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Seleccione una opcion:");

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CrearTicket.this, android.R.layout.simple_list_item_1);
                    arrayAdapter.add("Jugar un Ticket Anterior");
                    arrayAdapter.add("Copiar Jugadas");
                    arrayAdapter.add("Combinar Numeros");
                    arrayAdapter.add("Eliminar Todas las Jugadas");
                    arrayAdapter.add("Extraer Quin/Pale/Trip de Jug");
                    arrayAdapter.add("Extraer Quinielas de Jugadas");
                    arrayAdapter.add("Extraer Pales de Jugadas");
                    arrayAdapter.add("Extraer Tripletas de Jugadas");
                    arrayAdapter.add("Jugar las Parejas");
                    arrayAdapter.add("Jugadas Automaticas");
                    arrayAdapter.add("Eliminar Jugadas x Loterias");

                    builder.setNegativeButton("Cancelar", new  DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if(id==0)
                            {
                                showDlgTickaAnt();
                            }
                            else if(id==1){
                                // Copying is offered only when at least one play exists.
                                if(cantReg>0){
                                    GoCopiarJugadas();
                                }else{
                                    datosEqp.showMsg("Lo sentimos, pero existen jugadas para poder copiar");
                                }

                            }
                            else if(id==2){
                                // Only the plain combine option clears strNumsComb; the pairs
                                // option at position 8 pre-fills the dialog with the ten doubles
                                // instead.
                                strNumsComb="";
                                showEdtComb("Digite los numeros a combinar","",false,false,false);
                            }
                            else if(id==3){
                                showdialElimTodJug();
                            }
                            else if(id==4){
                                // The three booleans follow the menu labels in order: quinielas,
                                // pales, tripletas; all three true extracts every kind.
                                ExtraccionJugadas(true,true,true);
                            }
                            else if(id==5){
                                ExtraccionJugadas(true,false,false);
                            }
                            else if(id==6){
                                ExtraccionJugadas(false,true,false);
                            }
                            else if(id==7){
                                ExtraccionJugadas(false,false,true);
                            }
                            else if(id==8){
                                showEdtComb("Digite los numeros a combinar","00 11 22 33 44 55 66 77 88 99",true,false,false);
                            }
                            else if(id==9){
                                showdlJuagAuto();

                            }
                            else if(id==10)
                            {
                                deljgadasxlote();
                            }

                        }
                    });

                    builder.show();

                }
            });


            // A long press on any row opens the delete-all confirmation; the pressed row does not
            // change what happens.
            lvJugadas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id)
                {

                    showdialElimTodJug();

                    return true;
                }
            });

            // A tap on a row takes the play from txt1 and the lottery from txt4 and offers copy,
            // change amount or delete for that pair.
            lvJugadas.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
                {

                    final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                    final TextView txt4 = (TextView) view.findViewById(R.id.txt4);

                    // The list shows plays with dashes, while TEMPJUGADAS is queried with the
                    // dash-free value.
                    jugada=txt1.getText().toString().replace("-","");

                    Log.e("SERVER "," txt1 '"+txt1.getText().toString()+"' ");
                    Log.e("SERVER "," txt4 '"+txt4.getText().toString()+"' ");

                    Builder builder = new Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Que desea hacer?");

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CrearTicket.this, android.R.layout.simple_list_item_1);
                    arrayAdapter.add("Copiar Jugada");
                    arrayAdapter.add("Modificar Cantidad");
                    arrayAdapter.add("Eliminar Jugada");

                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Cancelling re-enables the create-ticket button.
                            btnCrearTicket.setEnabled(true);

                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int where)
                        {
                            if(where==0){

                                // Copy takes the lottery id from txt4 as shown, while update and
                                // delete pass the text through delsupa before getIdLote.
                                copiarunaJugada(jugada, getIdLote(txt4.getText().toString()));

                            }else  if(where==1){
                                Builder alert = new Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);

                                alert.setTitle("Digite la Cantidad");
                                LayoutInflater inflater = LayoutInflater.from(CrearTicket.this);
                                final View vistaInflada = inflater.inflate(R.layout.dlginputbox, null);
                                alert.setView(vistaInflada);
                                final EditText input = (EditText) vistaInflada.findViewById(R.id.edtNoTicket);

                                // Limits the amount to 6 characters and applies the same filter
                                // used for the main input fields.
                                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6),filter });
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        hideSoftKeyboard(input);
                                        dialog.dismiss();
                                        // The amount is checked in three steps: not empty,
                                        // numeric, then an int value above zero; only then is the
                                        // row updated.
                                        if(input.getText().toString().equals("")){
                                            datosEqp.showMsg("Digite la cantidad a jugar.");
                                        }else if(datosEqp.isNumeric(input.getText().toString())){
                                            if( (modfecha.getTextInttVal(input.getText().toString())>0)){

                                                // For types 5 and 6 the stored key carries the
                                                // opcJug suffix, so it is added to jugada before
                                                // matching rows.
                                                if(tipo ==5 || tipo ==6){
                                                    jugada=jugada+opcJug;
                                                }

                                                // Rewrites CANTIDAD and IMPORTE (amount times
                                                // precJug) only for pending rows (ID=-1) with this
                                                // play and lottery; for example an amount of 3 with
                                                // precJug 1.0 stores IMPORTE 3.0.
                                                Conn.execSQL("UPDATE  TEMPJUGADAS  SET CANTIDAD="+modfecha.getTextInttVal(input.getText().toString())+",IMPORTE= "+modfecha.getTextInttVal(input.getText().toString()) * precJug +"  WHERE  JUGADA=? AND IDLOTERIA="+getIdLote(delsupa(txt4.getText().toString()))+" AND ID=-1 ", new Object[]{jugada});

                                                hideSoftKeyboard(input);

                                                // Reloads the list so totals and rows reflect the
                                                // change.
                                                new askCargaList().execute();
                                            }
                                            else{
                                                datosEqp.showMsg("La cantidad digitada no es valida.");
                                            }
                                        }

                                    }
                                });

                                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                                alert.show();
                            }else  if(where==2){

                                Builder alert = new Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                                alert.setTitle("Eliminar jugada");
                                alert.setMessage("En realidad quiere eliminar esta jugada?");

                                alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes the pending rows for this play and lottery; the
                                        // key comes straight from txt1 with dashes removed, so no
                                        // opcJug suffix is added here.
                                        Conn.execSQL("DELETE FROM TEMPJUGADAS  WHERE  JUGADA=? AND IDLOTERIA="+getIdLote(delsupa(txt4.getText().toString()))+" AND ID=-1 ", new Object[]{txt1.getText().toString().replace("-","")});
                                        new askCargaList().execute();
                                        dialog.dismiss();
                                    }
                                });
                                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                alert.create().show();

                            }

                        }
                    });

                    builder.create().show();
                }
            });

            tgbFijar.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // Checking the toggle locks the amount field; unchecking unlocks it.
                    if (tgbFijar.isChecked()) {
                        edtCantidad.setEnabled(false);
                    } else {
                        edtCantidad.setEnabled(true);
                    }
                }
            });

            btnLoterias.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    showlistLoteAct(false);
                }
            });

            // Tapping the amount field shows the custom keyboard, hides the system one and marks
            // field 2 as the keyboard's target.
            edtCantidad.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {

                    showCustomKeyboard(view);
                    hideSoftKeyboard(edtCantidad);
                    setEdtFocus(2);


                }
            });


            // Focus and click are both handled because tapping a field that already has focus does
            // not fire a focus change.
            edtJugada.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        showCustomKeyboard(view);
                        hideSoftKeyboard(edtJugada);
                        // Field 1 is the play number and field 2 the amount for setEdtFocus.
                        setEdtFocus(1);
                    }

                }
            });

            edtJugada.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    showCustomKeyboard(view);
                    hideSoftKeyboard(edtJugada);
                    setEdtFocus(1);
                }
            });




            edtCantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        showCustomKeyboard(view);
                        hideSoftKeyboard(edtCantidad);
                        setEdtFocus(2);
                    }

                }
            });


            edtCantidad.addTextChangedListener(new TextWatcher() {
                public void  afterTextChanged (Editable s){}
                public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                    // The lock toggle is offered only while the amount parses to more than zero.
                    if(modfecha.getTextInttVal(edtCantidad.getText().toString())>0){
                        tgbFijar.setVisibility(View.VISIBLE);
                    }else{
                        tgbFijar.setVisibility(View.INVISIBLE);
                    }
                }
            });


            edtJugada.addTextChangedListener(new TextWatcher() {
                public void  afterTextChanged (Editable s){}
                public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                    // The play type follows the digit count: 2 is Quiniela, 4 is Pale, 6 is
                    // Tripleta, and other lengths clear the label.
                    if(edtJugada.getText().toString().length()==2){

                        tvTipJugada.setText("Quiniela");

                    }else if(edtJugada.getText().toString().length()==4){

                        tvTipJugada.setText("Pale");

                    }else if(edtJugada.getText().toString().length()==6){

                        tvTipJugada.setText("Tripleta");

                    } else{

                        tvTipJugada.setText("");
                    }

                    // Four digits show the Super, P4L and P4C buttons; three digits show P3L and
                    // P3C; any other length hides all of them and the extra layout, so "123" shows
                    // only the P3 pair.
                    if (s.length() == 4) {

                        btnSuper.setVisibility(View.VISIBLE);
                        btnP4L.setVisibility(View.VISIBLE);
                        btnP4C.setVisibility(View.VISIBLE);
                        lyextjug.setVisibility(View.VISIBLE);

                        btnP3L.setVisibility(View.GONE);
                        btnP3C.setVisibility(View.GONE);

                    }else{
                        btnSuper.setVisibility(View.GONE);
                        btnP4L.setVisibility(View.GONE);
                        btnP4C.setVisibility(View.GONE);

                        btnP3L.setVisibility(View.GONE);
                        btnP3C.setVisibility(View.GONE);

                        if (s.length() == 3){

                            btnP3L.setVisibility(View.VISIBLE);
                            btnP3C.setVisibility(View.VISIBLE);
                            lyextjug.setVisibility(View.VISIBLE);
                        }else{
                            lyextjug.setVisibility(View.GONE);
                        }  


                    }

                }
            });


            btnVolver.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // Salir leaves this screen for the main menu.
                    IrAClass(MenuPrincipal.class);
                }
            });



            btnImprimir2.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // The second print button runs the same checks as the main one.
                    btnImprimir.performClick() ;
                }
            });


            // Checks run in order: no Bluetooth, Bluetooth off, no plays, print mode 2 with a
            // service not in state 3, then a selected and ready printer; if no printer is
            // selected, the selection dialog opens.
            btnImprimir.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {



                    // Set before any check, so it stays true even when one of the checks stops the
                    // print.
                    isimptick=true;
                    if (mBluetoothAdapter == null) {
                        datosEqp.showMsg("No se puede imprimir "+settings.getString("vend","Vendedor Demo")+
                                ", este dispositivo no soporta bluetooth");
                        btnCrearTicket.setEnabled(true);

                    }else if (!mBluetoothAdapter.isEnabled()) {
                        // Asks the system to switch Bluetooth on, with request code 2.
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

                        datosEqp.showMsg("EL Bluetooth del dispositivo esta apagado, enciendalo por favor  ");

                    }else if(cantReg==0){
                        datosEqp.showMsg("No se puede guardar "+settings.getString("vend","Vendedor Demo")+
                                ", debe crear al menos una jugada ");
                        btnCrearTicket.setEnabled(true);
                    }else if(datosEqp.getModPrint()==2 && (mService !=null && mService.getState() != BluetoothService.STATE_CONNECTED)){

                        RePrintSms();

                    }else if(datosEqp.isPrintSel()){

                        if(datosEqp.isReadyImps()) {

                            // Only when IsReadyToSave passes are the buttons disabled and sending
                            // started with isPrint set.
                            if(IsReadyToSave()){

                                isPrint=true;

                                btnsControlEstatus(false);


                                IniEnvTck();
                            }

                        }

                    }else{

                        // Buttons are re-enabled before the printer chooser, whose choice comes
                        // back through dEQPListener.Salida.
                        btnsControlEstatus(true);
                        datosEqp.selPrintSelected(new  dEQPListener());
                    }

                }
            });

            // Opens the save/print/WhatsApp/view menu when plays exist and IsReadyToSave passes;
            // the button stays disabled until an option or Cancel re-enables it.
            btnCrearTicket.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {


                    if(cantReg==0){
                        datosEqp.showMsg("No se puede guardar, debe crear al menos una jugada ");
                    }else if(IsReadyToSave()){
                        // isPrint is cleared here, and the print option turns it on again through
                        // btnImprimir.
                        isPrint = false;
                        btnCrearTicket.setEnabled(false);

                        Builder builder = new Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("¿Que desea hacer?");

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CrearTicket.this, android.R.layout.simple_list_item_1);
                        arrayAdapter.add("Guardar");
                        arrayAdapter.add("Imprimir");
                        arrayAdapter.add("Enviar por WhatsApp");
                        arrayAdapter.add("Ver el Ticket");

                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                btnCrearTicket.setEnabled(true);
                            }
                        });

                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(which==0)
                                {

                                    // Plain save clears isimptick before sending.
                                    isimptick=false;
                                    IniEnvTck();

                                }
                                else if(which==1){

                                    // Delegates to btnImprimir, which sets isimptick and runs all
                                    // the Bluetooth checks.
                                    btnImprimir.performClick() ;


                                }else if(which==2){

                                    // Sending is allowed when WhatsApp is installed or when the
                                    // comptikmul preference is 1.
                                    if(isWhatsappInstalled || settings.getInt("comptikmul",0)==1){
                                        isSendWhatapp=true;
                                        isimptick=false;
                                        isVerTicket=false;
                                        IniEnvTck();
                                    }
                                    else{
                                        datosEqp.showMsg("Lo sentimos no se puede enviar por whatapp usted no lo tiene instalado");
                                        btnCrearTicket.setEnabled(true);

                                    }
                                }else if(which==3){
                                    // Viewing the ticket reuses EnvWhatApp with isVerTicket set
                                    // and re-enables the create button first.
                                    btnCrearTicket.setEnabled(true);
                                    isVerTicket=true;
                                    EnvWhatApp();
                                }

                            }
                        });
                        builder.show();
                    }
                }
            });

            // Both inputs are limited to 6 characters, matching the longest play type (Tripleta).
            edtJugada.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6),filter});
            edtCantidad.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6),filter});

            // The system keyboard starts hidden because input comes from the custom keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // countdown timer, ticks every second
            Runnable runnable = new CountDownRunner();
            // The thread runs CountDownRunner until onDestroy interrupts it.
            myThread = new Thread(runnable);
            myThread.start();

        }catch (Exception e) {
            datosEqp.showMsg(" ERR 6: " + e.getMessage());
        }
    }


    /*
     * Builds a lottery ticket on an Android screen, keeping pending plays in the local SQLite table
     * TEMPJUGADAS and reading each lottery's rules from LOTERIAS and the ticket settings from
     * CONFIGURACION through the shared connection Conn, which must be open before any method here
     * runs. Button clicks reach onClick, which checks the Super Pale rules for each selected lottery
     * before asking for the amount or for partner lotteries. Multi-choice dialogs are filled from
     * cursor rows, and their choices are written into shared string fields such as lislotdel and
     * lislotselsupa. The day flags decide which closing-time column is read, and doWork refreshes a
     * countdown against hcierreloteSel.
     */

	/**
	 * Set by selConf from CONFIGURACION; when true, Super Pale uses each lottery's paired lottery
	 * (IDLOTESUP) instead of letting the user pick partners.
	 */
	boolean isSupLotEsp=false;
	/**
	 * millse is the signed gap from closing time to now in milliseconds, and mills is its absolute
	 * value, which is split into hours, minutes and seconds.
	 */
	long Secs,mills,millse;

	
    /**
     * Semicolon-joined ids of the lotteries whose plays were last deleted, for example "3;7".
     */
    String lislotdel;

    /**
     * Lists each lottery that has pending plays. For every lottery checked, OK deletes its
     * TEMPJUGADAS rows, appends its id to lislotdel, and then starts askCargaList.
     */
    private void deljgadasxlote() {
		if(cantReg>0)
		{
			String[] nomLote;
			String[] idLote;
			final List arrIdLote;
			boolean[] marked;
			ArrayList nomLotes = new ArrayList();
			ArrayList idLotes = new ArrayList();
			// GROUP BY gives one row per lottery, so each name appears once in the dialog, in the
			// same order as idLotes.
			Cursor cur=Conn.rawQuery("SELECT  IDLOTERIA FROM TEMPJUGADAS GROUP BY IDLOTERIA ",null);
			if (cur!= null&&cur.moveToFirst()) {
				while(cur.isAfterLast()==false) {
					nomLotes.add(getNomLote(cur.getInt(0)));
					idLotes.add(cur.getString(0));
					cur.moveToNext();
				}}
			cur.deactivate();cur.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
			nomLote = (String[]) nomLotes.toArray(new String[nomLotes.size()]);
			idLote = (String[]) idLotes.toArray(new String[idLotes.size()]);
			arrIdLote = Arrays.asList(idLote);
			// The dialog listener and the OK handler share this array by row index, so marked[k]
			// refers to arrIdLote entry k.
			marked = new boolean[35];
			builder.setMultiChoiceItems(nomLote, marked, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick (DialogInterface dialog,int index, boolean isChecked){
					marked[index] = isChecked;
				}
			})	;	
			builder.setCancelable(false);
			builder.setTitle("Eliminar jugadas de loterias:");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					lislotdel="";
					for (int k = 0; k < arrIdLote.size(); k++) {
						Log.e("SERVER "," LIS LOT SEL: "+arrIdLote.get(k).toString());
						if (marked[k] ) {
							// The id is passed as a bound argument, not concatenated into the SQL.
							Conn.execSQL("DELETE FROM TEMPJUGADAS WHERE     IDLOTERIA=? ",new Object[]{arrIdLote.get(k).toString()});
						if(lislotdel.equals("")) {lislotdel =arrIdLote.get(k).toString();}
									else {lislotdel+=";"+arrIdLote.get(k).toString();}
						}
					}
					new askCargaList().execute();
				}
			});	
			builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});			
			builder.show();					
		}else{datosEqp.showMsg("No hay jugadas realizadas");}
	}
	private void ExtraccionJugadas(boolean isQ,boolean isP,boolean isT) {
		if(cantReg>0){
			selJugadaFromJugadas(isQ,isP,isT);
		}
		else{datosEqp.showMsg("No hay jugadas realizadas");}
	}

	/**
	 * Splits on commas and parses each trimmed part; duplicates collapse in the HashSet, and parts
	 * that are not numbers are printed and skipped. Example: "05,12,05,x" gives 5 and 12, and
	 * prints "x". The result follows HashSet order, not input order.
	 */
	public static List<Integer> getUniqueNumbers(String numbers) {
		String[] parts = numbers.split(",");
		Set<Integer> uniqueNumbersSet = new HashSet<>();

		for (String part : parts) {
			try {
				int num = Integer.parseInt(part.trim());
				uniqueNumbersSet.add(num);
			} catch (NumberFormatException e) {
				System.out.println("Número inválido: " + part.trim());
			}
		}

		return new ArrayList<>(uniqueNumbersSet);
	}

	/**
	 * Collects the numbers used by play types 1, 2 and 3. A type 1 play is kept whole, and types 2
	 * and 3 are split into two two-digit halves, so "0512" becomes "05,12" (these need at least
	 * four characters). The numbers are then de-duplicated and padded back to two digits. For
	 * "05,12,05" the user is offered "05 12" in showEdtComb, which also receives the three flags.
	 */
	private void selJugadaFromJugadas(boolean isQ,boolean isP,boolean isT){
		String strnumjugca="";
		Cursor curtemp=Conn.rawQuery("SELECT  IDJUGADA,JUGADA FROM TEMPJUGADAS WHERE IDJUGADA=1 OR IDJUGADA=2 OR IDJUGADA=3 GROUP BY JUGADA ORDER BY JUGADA ASC",null);
		if (curtemp!= null&&curtemp.moveToFirst()) {
			while(curtemp.isAfterLast()==false) {
				// Adds a comma before every item except the first.
				if(strnumjugca.equals("")){}else{strnumjugca+=",";}
				if(curtemp.getInt(0)==1){
					strnumjugca+=curtemp.getString(1);
				}else if(curtemp.getInt(0)==2){
					strnumjugca+=(curtemp.getString(1).substring(0,2)+","+curtemp.getString(1).substring(2, 4));
				}else if(curtemp.getInt(0)==3){
					strnumjugca+=(curtemp.getString(1).substring(0,2)+","+curtemp.getString(1).substring(2, 4));
				}
				curtemp.moveToNext();
			}}
		curtemp.deactivate();curtemp.close();
		List<Integer> uniqueNumbers = getUniqueNumbers(strnumjugca);
		strNumsComb="";
		String numjugcomb="";
		for (Integer num : uniqueNumbers) {
			if(numjugcomb!=""){numjugcomb+=" ";}
			numjugcomb+=getDosDigitos(num);
		}
		showEdtComb("Digite los numeros a combinar",numjugcomb,isQ,isP,isT);
	}

	
	/**
	 * Removes spaces, colons and hyphens from modfecha's date-time text and stores the result in
	 * fechored.
	 */
	private void getFecHorEDC() {
		fechored=modfecha.getFecTimeIng().replace(" ","").replace(":","").replace("-","");
	}
	/**
	 * Cuts the name at the first " SP ", so "A SP B" gives "A"; a name without it is returned
	 * unchanged.
	 */
	private String delsupa(String lote) {
		if(lote.indexOf(" SP ")>-1) {return lote.substring(0,lote.indexOf(" SP "));}else {return lote;}
	}

	/**
	 * Looks up the paired lottery (IDLOTESUP) and its closing time for today's column. If
	 * getDiffSeconInDates, given today's date plus that closing time and today's date plus the
	 * current hour, returns more than 1, a message naming both lotteries is shown and the result
	 * is false. It is also false when either row is missing.
	 */
	private boolean isSupPalLotOpen(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    IDLOTESUP,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
			{if(cursup.moveToFirst())
				{
					Log.e("PRINT","SQL: IDLOTESUP="+cursup.getInt(0) + "  ");
					Cursor cur=null;
					if(isLunVie){cur=Conn.rawQuery("SELECT NOMBRE,CIERRELAV  FROM  LOTERIAS  WHERE  IDLOTERIA="+cursup.getInt(0)+"  ORDER BY ORDEN ASC", null);}
					else if(isDomingo) {cur=Conn.rawQuery("SELECT NOMBRE,CIERREDOM  FROM  LOTERIAS  WHERE IDLOTERIA="+cursup.getInt(0)+"    ORDER BY ORDEN ASC", null);}
					else if(isSabado) {cur=Conn.rawQuery("SELECT NOMBRE,CIERRESAB  FROM  LOTERIAS  WHERE  IDLOTERIA="+cursup.getInt(0)+"  ORDER BY ORDEN ASC", null);}
					if(cur!=null){
						if(cur.moveToFirst()){
								Log.e("PRINT","SQL: CIERRELAV="+cur.getString(1) + "  ");
								if(modfecha.getDiffSeconInDates(modfecha.getFecActIng()+" "+cur.getString(1),modfecha.getFecActIng()+" "+modfecha.getHora())>1)
								{	
									datosEqp.showMsg("No se puede realizar este Super Pale entre la "+cursup.getString(1)+" y la "+cur.getString(0)+" por que esta ultima ya cerro.");
																																		}
								else{res=true;}												
									}}
			cur.deactivate();cur.close();
			}}
		cursup.deactivate();cursup.close();
		return res;}
	/**
	 * Returns true only when IDLOTESUP is not "-1". A value of "-1" means no paired lottery, and a
	 * message names the lottery. A missing row gives false with no message.
	 */
	private boolean isSupPalTielotesp(int idlote) {
		boolean res=false;
		Log.e("PRINT","SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ");
		Cursor cursup=Conn.rawQuery("SELECT    IDLOTESUP,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getString(0).equals("-1")){
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no tiene asociada la loteria para hacer Super Pales");
					closeCur(cursup);
				}
				else 
				{
					res=true;
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	/**
	 * Returns true when VENQUINIELA is 1, and otherwise shows a message naming the lottery. A
	 * missing row gives false with no message; the next three methods follow the same pattern.
	 */
	private boolean isQuinSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENQUINIELA,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Quinielas");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	/**
	 * Same check as isQuinSoplote, using the VENPALE flag.
	 */
	private boolean isPalSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENPALE,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Pales");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	
	/**
	 * Same check as isQuinSoplote, using the VENTRIPLETA flag.
	 */
	private boolean isTripSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENTRIPLETA,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Tripletas");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}	
	/**
	 * Same check as isQuinSoplote, using the VENSUPERPALE flag.
	 */
	private boolean isSupPalSoplote(int idlote) {
		boolean res=false;
		Log.e("PRINT","SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ");
		Cursor cursup=Conn.rawQuery("SELECT    VENSUPERPALE,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Super Pales");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	private void closeCur(Cursor cur){
		cur.deactivate();
		cur.close();
	}
	/**
	 * Reads the first CONFIGURACION row into isSupLotEsp, maxJuxTick (CANTJUGXTICKET) and
	 * monmaxtick (LIMMAXTICKET). The flag is reset first, so if there is no row it stays false.
	 */
	private void selConf() {
		isSupLotEsp=false;
		Cursor curtemp=Conn.rawQuery("SELECT   ISSUPLOTEESP ,  CANTJUGXTICKET  ,LIMMAXTICKET  FROM CONFIGURACION  ",null);
		if (curtemp!= null&&curtemp.moveToFirst()) {
			if(curtemp.getInt(0)==1){isSupLotEsp=true;}else{isSupLotEsp=false;}
			maxJuxTick=curtemp.getInt(1);
			monmaxtick=curtemp.getFloat(2);			
	}
		curtemp.deactivate();curtemp.close();
	}	
	/**
	 * When plays are pending, asks first: "Terminar jugadas" only closes the dialog and keeps the
	 * user here, while "Salir" goes on to ProximaActivity. With no pending plays it goes on
	 * directly.
	 */
	private void IrAClass(Class goClass) {
		if(cantReg>0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
			builder.setTitle(getString(R.string.app_name));	
			builder.setMessage("Hay jugadas pendientes por guardar, desea terminar con estas jugadas antes de salir?\n\n "); 	
			builder.setPositiveButton("Terminar jugadas", new DialogInterface.OnClickListener() {	    
				            		        @Override	
				            		        	public void onClick(DialogInterface dialog, int which) {	
				            		        		dialog.dismiss();
				            		        			}	    
				            		        		});	
			builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {	    
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										ProximaActivity(goClass);dialog.dismiss();    
												}	    
												});	
			AlertDialog alert = builder.create();	
			alert.show();				
		}else{ProximaActivity(goClass);}
	}
	/**
	 * The controls are switched off with btnsControlEstatus(false) before askEnvTicket starts.
	 */
	private void IniEnvTck(){		
		btnsControlEstatus(false);
		new askEnvTicket().execute();}

	/**
	 * Runs on the UI thread, with millse set to now minus closing time. A value of zero or more
	 * shows "Cerrada". Example: now 10:55:30 and close 11:00:00 give millse -270000, so Hours 0,
	 * Mins 4 and Secs 30, shown as "04:30" on red. At one hour or more the format is H:MM:SS, such
	 * as "1:05:00". Any parse error is swallowed.
	 */
	public void doWork(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
				Date1 = sdf.parse(modfecha.getHora());
				Date2 = sdf.parse(hcierreloteSel);
				millse = Date1.getTime() - Date2.getTime();
				mills = Math.abs(millse);                 
				Hours = (int) (mills/(1000 * 60 * 60));   
				Mins = (int) (mills/(1000*60)) % 60; 
				// Secs is a long, so getDosDigitos(Secs) resolves to the Long overload, while Mins uses
				// the int one.
				Secs = (int) (mills / 1000) % 60;
				if(millse>=0){tvTiempoRest.setText("Cerrada");tvfalta.setVisibility(View.GONE);}    
				else if(Hours>=1){tvTiempoRest.setText(Hours+":"+getDosDigitos(Mins)+":"+getDosDigitos(Secs));}  
				else if(Mins>=6){tvTiempoRest.setText(getDosDigitos(Mins)+":"+getDosDigitos(Secs));}
				else if(Mins<6){tvTiempoRest.setText(getDosDigitos(Mins)+":"+getDosDigitos(Secs));tvTiempoRest.setBackgroundColor(Color.RED);}
				}catch(Exception e){} 
			}
		});
	}
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private String getDosDigitos(int num){
		if(num<10){return "0"+num;}else{return ""+num;}		
	}
	private String getDosDigitos(Long num){
		if(num<10){return "0"+num;}else{return ""+num;}		
	}
	/**
	 * Loaded by selConf.
	 */
	int maxJuxTick=0;
	/**
	 * For Super Pale, every lottery in idsLoterias is checked without stopping at the first
	 * failure, so each failing lottery shows its own message. The open check runs only when the
	 * special mode is on and a paired lottery exists. If all pass, checkEnter runs in the special
	 * mode, and otherwise the partner list is shown. The Pega buttons set the label and suffix,
	 * hide lyextjug and call checkEnter.
	 */
	@Override
	public void onClick(View v) {
		opcJug="";
		if(v==btnSuper){
			String[] lots=idsLoterias.split(",");
			boolean validsup=true;
			for(int i=0;i<lots.length;i++){if(!isSupPalSoplote(modfecha.getTextInttVal(lots[i]))){validsup=false;}
						   else if(isSupLotEsp){
								   if(!isSupPalTielotesp(modfecha.getTextInttVal(lots[i]))){validsup=false;}
								   else{if(!isSupPalLotOpen(modfecha.getTextInttVal(lots[i]))){validsup=false;}}
								  }			
												}
			if(validsup)
			{	
				tvTipJugada.setText("SupPale");
				lyextjug.setVisibility(View.GONE);
				AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				if(isSupLotEsp){checkEnter(amManager);	}
				else{showlislotsup();}
			}
		}else if(v==btnP3L){
			tvTipJugada.setText("Pega 3 L");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" L";
			checkEnter(amManager);
		}else if(v==btnP3C){
			tvTipJugada.setText("Pega 3 C");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" C";
			checkEnter(amManager);
		}else if(v==btnP4L){
			tvTipJugada.setText("Pega 4 L");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" L";
			checkEnter(amManager);
		}else if(v==btnP4C){
			tvTipJugada.setText("Pega 4 C");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" C";
			checkEnter(amManager);
		}
	}
	/**
	 * Offers the other active lotteries still open today as Super Pale partners. Each selected id adds an
	 * exclusion, so "3,7" adds " AND  IDLOTERIA<> 3 AND  IDLOTERIA<> 7". OK joins the checked ids
	 * into lislotselsupa and moves focus to edtCantidad, while Cancelar leaves the earlier value
	 * unchanged.
	 */
	private void showlislotsup(){		
		String[] nomLote;
		String[] idLote;
		final List arrIdLote;
		boolean[] marked;
		ArrayList nomLotes = new ArrayList();
		ArrayList idLotes = new ArrayList();
		Cursor cur=null;
		String lins="";
		String[] lotsAll=idsLoterias.split(",");
		for(int i=0;i<lotsAll.length;i++){
			lins+=" AND  IDLOTERIA<> "+lotsAll[i];
		}
		if(isLunVie){
			 // The closing time and getHora are compared as text, so both need the same
			 // zero-padded HH:mm:ss form for text order to match time order.
			 cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRELAV  FROM  LOTERIAS  WHERE CIERRELAV > '"+modfecha.getHora()+"' AND ACTIVA =1 "+lins+"   ORDER BY ORDEN ASC",null);
		}else if(isDomingo) {
			cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERREDOM  FROM  LOTERIAS  WHERE CIERREDOM > '"+modfecha.getHora()+"' AND ACTIVA =1  "+lins+"   ORDER BY ORDEN ASC",null);
		}else if(isSabado) {
			cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRESAB  FROM  LOTERIAS  WHERE CIERRESAB > '"+modfecha.getHora()+"' AND ACTIVA =1 "+lins+"   ORDER BY ORDEN ASC",null);
		}
		if(cur!=null)
		{ 
			if(cur.moveToFirst()) 
				{while(cur.isAfterLast()==false){nomLotes.add(cur.getString(0));idLotes.add(cur.getString(1));cur.moveToNext();}}
			else{isLoteClose=true;}
		}
		cur.deactivate();cur.close();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		nomLote = (String[]) nomLotes.toArray(new String[nomLotes.size()]);
		idLote = (String[]) idLotes.toArray(new String[idLotes.size()]);
		arrIdLote = Arrays.asList(idLote);
		marked = new boolean[35];
		builder.setMultiChoiceItems(nomLote, marked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick (DialogInterface dialog,int index, boolean isChecked){
				marked[index] = isChecked;
				}	})	;
		builder.setCancelable(false);
		builder.setTitle("Combinar Super Pale con:");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lislotselsupa="";
				for (int k = 0; k < arrIdLote.size(); k++) {
					Log.e("SERVER "," LIS LOT SEL: "+arrIdLote.get(k).toString());
					if (marked[k] ) {
						if(lislotselsupa.equals("")) {lislotselsupa =arrIdLote.get(k).toString();}
						else {lislotselsupa+=";"+arrIdLote.get(k).toString();}
					}
				}
				Log.e("SERVER "," LIST LOTE SUPA: "+lislotselsupa);
				edtCantidad.requestFocus();
			}
		});	
		builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});			
		builder.show();	}

    /*
     * Lets the user build a lottery ticket from plays held in the temporary TEMPJUGADAS table (rows
     * with ID = -1), copy those plays to other lotteries that are still open, and print the ticket.
     * PrintDpp turns the temporary plays plus settings values into a tagged text layout and hands it
     * to clsImpresion. A failed print leads to RePrintSms, which locks the action buttons until the
     * user retries or gives up. GoCopiarJugadas and copiarunaJugada both list the lotteries whose
     * closing time for today is still ahead, let the user pick several, insert copies through
     * insertDetTicket and then refresh the list with askCargaList.
     */


    /**
     * Holds the most recently built lottery selection dialog.
     */
    AlertDialog dialogLote3;

    /**
     * Shown after printing fails; the action buttons stay disabled until the user picks SI or NO.
     */
    private void RePrintSms() {

        btnsControlEstatus(false);

        AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dlg.setTitle("Imprimir");
        dlg.setCancelable(false);
        dlg.setMessage("No se puede imprimir, no hay una conexion establecida con la impresora\n\n" +
                "Verifica que este encendia.\n\nDeseas intentar imprimir de nuevo?\n\n");


        dlg.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Records the retry before reconnecting, so the pending print can be told apart
                // from a fresh connection.
                isPendingImp = true;

                ConnectDevice();

                dialog.dismiss();
            }
        });
        dlg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Declining restores the buttons that were disabled when the dialog opened.
                btnsControlEstatus(true);
                dialog.dismiss();
            }
        });
        dlg.create().show();

    }

    /**
     * Turns all four action buttons on or off together, so that no other action can start while
     * printing is unresolved.
     */
    private void btnsControlEstatus(boolean estatus) {

        btnCrearTicket.setEnabled(estatus);
        btnVolver.setEnabled(estatus);
        btnImprimir.setEnabled(estatus);
        btnImprimir2.setEnabled(estatus);
    }


    /**
     * Builds the ticket as text with layout tags ({reset}, {center}, {b}, {h}, {br}) and passes it
     * to clsImpresion.setImprimir, whose OnReadyListener handles the result. The header comes
     * from settings, the body from the temporary plays grouped by lottery, and the footer from the
     * totals.
     */
    private void PrintDpp() {
        StringBuffer textData = new StringBuffer();


        textData.append("{reset}{center}{b}" + settings.getString("nomb", "Banca Demo") + "{/b}{br}");

        // Optional header lines are skipped when the stored value is an empty string; when the key
        // is absent, the demo default is printed.
        if (!settings.getString("eslog", "Eslogan Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("eslog", "Eslogan Demo") + "{br}");



        if (!settings.getString("dir", "Direccion Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("dir", "Direccion Demo") + "{br}");

        if (!settings.getString("telf", "Telefono Demo").equals(""))
            textData.append("{reset}{center}" + settings.getString("telf", "Telefono Demo") + "{br}");


        if (isAppActive == false) {
            textData.append("{reset}{center}{b}**MODO DE PRUEBA**{/b}{br}");
        }


        // Ticket number and series are padded through complete before they are printed.
        textData.append("{reset}{center}{b}TICKET NO. " + complete(idTicket + "") + "{/b}{br}");
        textData.append("{reset}{center}{b}SERIE: " + complete(serie) + "{/b}{br}");
        textData.append("{reset}{center}FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora) + "{br}");


        // Cont ends as the row count of the play query, and TotalPag as the sum of its CANTIDAD
        // column, giving the totals line.
        int Cont = 0;
        String LugaActivo = "";
        float TotalPag = 0;

        // 1 = left column of the row, 2 = right column (two-column layout)
        int EsBs = 1;
        // Holds the left half of a two-column row until its right half arrives.
        String LinCader1 = "";


        // Both layouts are 32 characters wide; in columns, each half is an 8-wide play, a space
        // and a 6-wide amount (15), and the halves are joined by two spaces.
        if (isImpCol) {
            textData.append("{reset}{center}---------------  ---------------{br}");
            textData.append("{reset}{center} JUGADA   MONTO   JUGADA   MONTO{br}");
            textData.append("{reset}{center}---------------  ---------------{br}");
        } else {
            textData.append("{reset}{center}--------------------------------{br}");
            textData.append("{reset}{center}LOTERIA  JUGADA   TIPO     MONTO{br}");
            textData.append("{reset}{center}--------------------------------{br}");
        }

        // Reads only the temporary ticket (ID = -1), adding the lottery name, ordered by lottery
        // first so that each lottery's plays are contiguous under one header.
        Cursor cnDetJug = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  " +
                "join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1" +
                " ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ", null);


        if (cnDetJug != null && cnDetJug.moveToFirst()) {

            LugaActivo = "";

            Cont = cnDetJug.getCount();

            LinCader1 = "";

            while (!cnDetJug.isAfterLast()) {


                // The first row sets the current lottery label and prints its name in bold; for
                // play type 4 the label also gets " SP (...)" with the abbreviation of the lottery
                // in IDLOTESUP.
                if (LugaActivo.equals("")) {

                    if (cnDetJug.getInt(0) == 4) {
                        LugaActivo = cnDetJug.getString(3) + " SP (" + modfecha.getAbrLote(Conn, cnDetJug.getString(5)) + ")";
                    } else {
                        LugaActivo = cnDetJug.getString(3);
                    }

                    textData.append("{reset}{b}" + cnDetJug.getString(3) + "{/b}{br}");
                }

                // A new lottery header is printed whenever delsupa applied to the current label
                // differs from this row's lottery name.
                if (!delsupa(LugaActivo).equals(cnDetJug.getString(3))) {


                    if (cnDetJug.getInt(0) == 4) {
                        LugaActivo = cnDetJug.getString(3) + " SP (" + modfecha.getAbrLote(Conn, cnDetJug.getString(5)) + ")";
                    } else {
                        LugaActivo = cnDetJug.getString(3);
                    }

                    // A left half still held belongs to the previous lottery: it prints alone.
                    if (isImpCol && EsBs == 2) {
                        textData.append("{reset}{h}" + LinCader1 + "{/h}{br}");
                        EsBs = 1;
                    }

                    textData.append("{reset}{b}" + cnDetJug.getString(3) + "{br}");


                }


                String Linea = "";
                String tmJuga = "";

                // The play text is right-padded to 8 characters in columns and to 9 on single
                // lines, matching each layout's column width.
                if (isImpCol) {
                    tmJuga = modfecha.getTipJugDecImp(cnDetJug.getInt(0), cnDetJug.getString(1));
                    Linea = CompletarD(modfecha.getJugDec(cnDetJug.getInt(0), cnDetJug.getString(1)), 8, false);
                } else {
                    tmJuga = modfecha.getTipJugDecImp(cnDetJug.getInt(0), cnDetJug.getString(1));
                    Linea = CompletarD(modfecha.getJugDec(cnDetJug.getInt(0), cnDetJug.getString(1)), 9, false);
                }


                // CANTIDAD (column 2) is both the amount printed per play and the amount added to
                // the total.
                TotalPag += cnDetJug.getFloat(2);

                if (isImpCol) {
                    Linea = Linea + " " + CompletarI(modfecha.getNumDec(cnDetJug.getFloat(2)), 6, false);

                    // Pairs plays into rows: an odd play is stored, and the next one prints it
                    // with itself. For three plays, plays 1 and 2 print together, and play 3 is
                    // stored and, being last, printed alone.
                    if (EsBs == 1) {
                        LinCader1 = Linea;

                        if (cnDetJug.isLast()) {
                            textData.append("{reset}{h}" + Linea + "{/h}{br}");
                        }
                        EsBs = 2;
                    } else {
                        textData.append("{reset}{h}" + LinCader1 + "  " + Linea + "{/h}{br}");
                        EsBs = 1;
                    }

                } else {
                    // Single-line layout: nine spaces in the lottery column, then play, type and
                    // an 8-wide amount.
                    Linea = "         " + Linea + " " + tmJuga + " " + CompletarI(modfecha.getNumDec(cnDetJug.getFloat(2)), 8, false);

                    textData.append("{reset}{h}" + Linea + "{/h}{br}");
                }


                cnDetJug.moveToNext();
            }
        }
        cnDetJug.deactivate();
        cnDetJug.close();

        if (isImpCol) {
            textData.append("{reset}{center}---------------  ---------------{br}");
        } else {
            textData.append("{reset}{center}--------------------------------{br}");
        }

        // Play count and total amount are merged into one line by CompletMed.
        String Linea = "CANT JUG: " + modfecha.getNumEnt(Cont);
        String Linea2 = "MONTO: " + modfecha.getNumDec(TotalPag);
        Linea = CompletMed(Linea, Linea2, false);
        textData.append("{reset}{h}" + Linea + "{/h}{br}");

        textData.append("{reset}{center}" + settings.getString("msg", "Que tenga mucha Suerte!!!") + "{br}");




        // The promotional web line appears only in test mode and only when the app_id resource is
        // "1".
        if (isAppActive == false && getString(R.string.app_id).equals("1")) {
            textData.append("{reset}{center}{b}www.appventas.example/app/{/b}{br}");
        }

        if (!settings.getString("vend", "Vendedor Demo").equals("")) {


            textData.append("{reset}{center}{b}" + settings.getString("vend", "Vendedor Demo") + "{/b}{br}");


        }


        // Two blank lines feed paper past the cutter after the last text.
        textData.append("{reset} {br}");

        textData.append("{reset} {br}");


        clsImpresion.setImprimir(textData, new OnReadyListener());
    }

    /**
     * Copies one play, CadForCopy from lottery idlote, into every active open lottery the user checks.
     * Loading the list also makes the first open lottery the default selection on btnLoterias.
     */
    private void copiarunaJugada(final String CadForCopy, final int idlote) {

        ArrayList<String> nomLotes = new ArrayList<String>();
        ArrayList<String> idLotes = new ArrayList<String>();

        // Checked state per list position, sized for 35 entries and all starting unchecked.
        final boolean[] selectedLotes = new boolean[35];


        Cursor oLote = null;


        // Closing times are compared as strings against the current time from getHora, so a
        // lottery is listed only while its closing time sorts after now.
        if (isDomingo)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERREDOM > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        else if (isSabado)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRESAB > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        else
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRELAV > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);

        int Cont = 0;

        if (oLote != null) {
            if (oLote.moveToFirst()) {
                //Cargando loterias aun abiertas
                while (!oLote.isAfterLast()) {

                    // The first open lottery becomes the default selection, even before the dialog
                    // opens.
                    if (Cont == 0) {

                        selectedLotes[Cont] = false;
                        strLote2 = oLote.getString(0);
                        idsLoterias2 = oLote.getString(1);

                        btnLoterias.setText(strLote2);

                    } else {

                        selectedLotes[Cont] = false;
                    }
                    Cont = Cont + 1;
                    nomLotes.add(oLote.getString(0));
                    idLotes.add(oLote.getString(1));
                    oLote.moveToNext();
                }


            } else {

                //No hay loterias disponibles
                isLoteClose = true;


            }


        }

        // With no open lottery the dialog still opens, with an empty list.
        oLote.deactivate();
        oLote.close();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        String Lotes[] = nomLotes.toArray(new String[nomLotes.size()]);
        String LotesIds[] = idLotes.toArray(new String[idLotes.size()]);

        final List<String> nomLote = Arrays.asList(Lotes);
        final List<String> IdLote = Arrays.asList(LotesIds);


        // Each toggle updates selectedLotes, which the OK handler reads later.
        dialog.setMultiChoiceItems(Lotes, selectedLotes, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedLotes[which] = isChecked;
            }
        });
        // Not cancelable, so the dialog closes only through OK or Cancelar.
        dialog.setCancelable(false);
        dialog.setTitle("Seleccione las loterias deseadas: ");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // Rebuilds the selection from scratch. For checked "A" (id 3) and "B" (id 7) this
                // gives "A, B, " and "3,7,", trimmed to "A, B" and "3,7".
                strLote2 = "";
                idsLoterias2 = "";

                for (int i = 0; i < selectedLotes.length; i++) {

                    if (selectedLotes[i]) {
                        strLote2 = strLote2 + (nomLote.get(i) + ", ");
                        idsLoterias2 = idsLoterias2 + (IdLote.get(i) + ",");
                    }
                }

                if (strLote2.length() > 1) {
                    strLote2 = strLote2.substring(0, strLote2.length() - 2);
                }


                if (idsLoterias2.length() > 0) {
                    idsLoterias2 = idsLoterias2.substring(0, idsLoterias2.length() - 1);
                }

                // Nothing checked shows the select-lottery message and copies nothing.
                if (strLote2.equals("")) {
                    ShowMsgSelLote();
                } else {

                    String[] parts = idsLoterias2.split(",");


                    // GROUP BY JUGADA yields one row per distinct play number among the temporary
                    // plays of idlote that match CadForCopy.
                    Cursor oDetPen = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                            "CANTIDAD " +
                            " FROM TEMPJUGADAS   " +
                            "WHERE    TEMPJUGADAS .ID=-1 AND  " +
                            "JUGADA=? AND  IDLOTERIA=" + idlote + "  GROUP BY JUGADA ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC "


                            , new String[]{String.valueOf(CadForCopy)});

                    if (oDetPen != null && oDetPen.moveToFirst()) {

                        while (!oDetPen.isAfterLast()) {


                            // Each matching play is inserted once per selected lottery id, using
                            // the price in precJug.
                            for (int ip = 0; ip < parts.length; ip++) {

                                insertDetTicket(oDetPen.getString(1), oDetPen.getInt(2), oDetPen.getInt(0), modfecha.getTextInttVal(parts[ip]), precJug);

                            }

                            oDetPen.moveToNext();
                        }
                    }
                    oDetPen.deactivate();
                    oDetPen.close();


                    // Reloads the play list so the copies appear.
                    new askCargaList().execute();
                }

            }
        });
        // Cancelar closes the dialog with no change, leaving strLote2 as set while the list
        // loaded.
        dialog.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        dialogLote3 = dialog.create();

        dialogLote3.show();


    }

    /**
     * Same flow as copiarunaJugada, except that every play on the temporary ticket is copied into
     * each checked lottery instead of one play from one lottery.
     */
    private void GoCopiarJugadas() {

        ArrayList<String> nomLotes = new ArrayList<String>();
        ArrayList<String> idLotes = new ArrayList<String>();

        final boolean[] selectedLotes = new boolean[35];


        Cursor oLote = null;


        if (isDomingo)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERREDOM > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        else if (isSabado)
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRESAB > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        else
            oLote = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  " +
                    "WHERE CIERRELAV > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);

        int Cont = 0;

        if (oLote != null) {
            if (oLote.moveToFirst()) {
                //Cargando loterias aun abiertas
                while (!oLote.isAfterLast()) {

                    if (Cont == 0) {

                        selectedLotes[Cont] = false;
                        strLote2 = oLote.getString(0);
                        idsLoterias2 = oLote.getString(1);

                        btnLoterias.setText(strLote2);

                    } else {

                        selectedLotes[Cont] = false;
                    }
                    Cont = Cont + 1;
                    nomLotes.add(oLote.getString(0));
                    idLotes.add(oLote.getString(1));
                    oLote.moveToNext();
                }


            } else {

                //No hay loterias disponibles
                isLoteClose = true;


            }


        }

        oLote.deactivate();
        oLote.close();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        String Lotes[] = nomLotes.toArray(new String[nomLotes.size()]);
        String LotesIds[] = idLotes.toArray(new String[idLotes.size()]);

        final List<String> nomLote = Arrays.asList(Lotes);
        final List<String> IdLote = Arrays.asList(LotesIds);


        dialog.setMultiChoiceItems(Lotes, selectedLotes, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedLotes[which] = isChecked;
            }
        });
        dialog.setCancelable(false);
        dialog.setTitle("Seleccione las loterias deseadas: ");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                strLote2 = "";
                idsLoterias2 = "";

                for (int i = 0; i < selectedLotes.length; i++) {

                    if (selectedLotes[i]) {
                        strLote2 = strLote2 + (nomLote.get(i) + ", ");
                        idsLoterias2 = idsLoterias2 + (IdLote.get(i) + ",");
                    }
                }
                if (strLote2.length() > 1) {
                    strLote2 = strLote2.substring(0, strLote2.length() - 2);
                }

                if (idsLoterias2.length() > 0) {
                    idsLoterias2 = idsLoterias2.substring(0, idsLoterias2.length() - 1);
                }

                if (strLote2.equals("")) {
                    ShowMsgSelLote();
                } else {

                    String[] parts = idsLoterias2.split(",");


                    // Grouping by JUGADA alone, across all lotteries, means a number played in
                    // several lotteries is copied only once per selected lottery, with IDJUGADA
                    // and CANTIDAD taken from a single one of its rows.
                    Cursor oDetPen = Conn.rawQuery("SELECT   IDJUGADA  ,JUGADA ," +
                            "CANTIDAD " +
                            " FROM TEMPJUGADAS   " +
                            "WHERE    TEMPJUGADAS .ID=-1" +

                            "  GROUP BY JUGADA ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC "


                            , null);

                    if (oDetPen != null && oDetPen.moveToFirst()) {

                        while (!oDetPen.isAfterLast()) {


                            // For 4 distinct plays and 2 selected lotteries, this makes 8
                            // insertDetTicket calls.
                            for (int ip = 0; ip < parts.length; ip++) {

                                insertDetTicket(oDetPen.getString(1), oDetPen.getInt(2), oDetPen.getInt(0), modfecha.getTextInttVal(parts[ip]), precJug);


                            }

                            oDetPen.moveToNext();


                        }
                    }
                    oDetPen.deactivate();
                    oDetPen.close();


                    new askCargaList().execute();
                }

            }
        });
        dialog.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        dialogLote3 = dialog.create();


        dialogLote3.show();


    }



    /*
     * Lottery ticket screen that lists lotteries still open for today and sells plays into them. Open
     * lotteries are found by comparing the current hour from modfecha with the closing-time column for
     * Sunday, Saturday or weekdays. A chosen set of lotteries is kept as a joined names string and a
     * joined ids string. Staged plays can be copied into several lotteries with a new amount, and
     * random quiniela, pale and tripleta plays can be generated. Each insert pass ends by reloading
     * the ticket list through askCargaList. All dialogs share the Conn database and the day flags, so
     * both must be set before any dialog opens.
     */



    /**
     * Selection built by GoCopiarLoterias: display names joined by ", " and lottery ids joined
     * by ",". hcierreloteSel holds the closing time of the first lottery chosen in
     * showlistLoteAct.
     */
    String strLote2="", idsLoterias2="", hcierreloteSel="";

    /**
     * Selection from showlistLoteAct, in the same formats as the copy selection. jugada holds the
     * play text of the staged row being copied.
     */
    String strLote="";

    /**
     * Set true when the auto-play dialog opens. One is cleared when its kind has a count above
     * zero but an empty or "0" amount. Generation runs only while all three are true.
     */
    boolean PalOk,QuinOK,TRipOK;
    /**
     * Set when the lottery query returns no rows, meaning no lottery is listed as open at the
     * current hour.
     */
    boolean isLoteClose=false;



    /**
     * Copies the staged plays into several open lotteries. It lists active lotteries whose closing
     * time today is later than the current hour, then opens one amount dialog for each lottery the
     * user checks.
     */
    private void GoCopiarLoterias() {


        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        // One checked flag per listed row, sized for up to 35 lotteries. Every flag starts
        // unchecked.
        final boolean checkedLotes[] = new boolean[35];
        Cursor fila2;

        // Sunday and Saturday each have their own closing-time column, and any other day uses
        // CIERRELAV. Only rows with ACTIVA = 1 are listed.
        if (isDomingo) {
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }else if (isSabado){
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }else{
            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora()+ "' AND ACTIVA =1",null);
        }
        if(fila2 != null)
        {
            if(fila2.moveToFirst())  ///HAY DATOS
            {
                int cont=0;
                while(!fila2.isAfterLast())
                {
                    // The first open lottery is shown on the button and stored as the copy
                    // selection, but it is not prechecked in the dialog.
                    if (cont==0){
                        checkedLotes[cont]= false;
                        strLote2=fila2.getString(0);
                        idsLoterias2=fila2.getString(1);
                        btnLoterias.setText(strLote2);
                    }else {
                        checkedLotes[cont]= false;

                    }
                    cont ++;
                    list.add(fila2.getString(0));
                    list2.add(fila2.getString(1));
                    fila2.moveToNext();
                }
            }
            else
                isLoteClose=true;

        }

        // The cursor is released before the dialog is built, because the two lists already hold
        // every name and id the dialog needs.
        fila2.deactivate();
        fila2.close();



         AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        String[] arreglo= list.toArray(new String[list.size()]);
        final String[] arreglo2= list2.toArray(new String[list2.size()]);

        // Fixed-size views over the arrays, indexed by the same position as the dialog items and
        // the checked flags.
        final List<String> arrnomLote = Arrays.asList(arreglo);
        final List<String> arrIdLote = Arrays.asList(arreglo2);


        builder.setMultiChoiceItems(arreglo, checkedLotes, new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                // Only records the toggle. The selection strings are rebuilt when OK is pressed.
                checkedLotes[which] = isChecked;
            }

        });

        builder.setCancelable(false);

        builder.setTitle("Selecciones las jugadas deseadas: ");



        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Rebuilt from scratch on each OK, so the first lottery stored while loading does
                // not carry over unless it is checked.
                strLote2="";
                idsLoterias2="";

                for (int i=0; i<checkedLotes.length; i++){
                    boolean checked = checkedLotes[i];
                    if (checked) {
                        strLote2 +=  arrnomLote.get(i) + ", ";
                        idsLoterias2 += arrIdLote.get(i)+",";

                    }

                }

                // Drops the trailing ", " and ",". For example, names A and B with ids 3 and 7
                // give "A, B, " and "3,7,", which become "A, B" and "3,7".
                if (strLote2.length()>1){
                    strLote2=strLote2.substring(0, strLote2.length()-2);


                }


                if (idsLoterias2.length()>0){
                    idsLoterias2=idsLoterias2.substring(0, idsLoterias2.length()-1);
                }

                // Nothing checked leaves the names empty, so the user is asked to pick a lottery
                // and no amount dialog opens.
                if  (strLote2.equals("")){
                    ShowMsgSelLote();
                }else {

                    final String[] idLoteriax = idsLoterias2.split(",");
                    // Splitting the names on "," keeps the space after each comma, so every title
                    // after the first starts with a space. The two arrays line up by position.
                    final String[] nomLotes = strLote2.split(",");

                    rx=0;


                    Log.e("ENTRA ", idLoteriax[rx] + ":  idLoteriax[rx]   '"+rx+"' " + nomLotes[rx]);

                    // one amount dialog per selected lottery
                    for (int ix = 0; ix < idLoteriax.length; ix++) {



                        // All dialogs are built and shown inside this loop without waiting, so
                        // they stack on screen and each one handles its own lottery.
                        AlertDialog.Builder alert = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);

                        alert.setTitle("Digite la cantidad a jugar\n("+nomLotes[ix]+ ")");

                        View vtake_ticket = LayoutInflater.from(CrearTicket.this).inflate(R.layout.dlginputbox, null);

                        final EditText input = (EditText) vtake_ticket.findViewById(R.id.edtNoTicket);

                        // Input is capped at six characters and also passes through the activity's
                        // filter.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), filter});

                        input.setInputType(InputType.TYPE_CLASS_NUMBER);

                        alert.setView(vtake_ticket);

                        // Copied into a final local so each OK listener keeps its own lottery
                        // index, because ix keeps changing as the loop goes on.
                        final int finalI = ix;
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The keyboard is hidden before the dialog closes, while the input
                                // view is still attached.
                                hideSoftKeyboard(input);


                                dialog.dismiss();

                                // Empty input shows a message. Text that isNumeric rejects is
                                // ignored without a message. A value of zero or less gets the
                                // invalid-amount message.
                                if (input.getText().toString().equals("")) {


                                    datosEqp.showMsg("Aun no se ha digitado el monto a jugar, digitelo ahora.");


                                } else {

                                    if (datosEqp.isNumeric(input.getText().toString())) {


                                        if (modfecha.getTextInttVal(input.getText().toString()) > 0) {

                                            // Reads the staged plays kept under ID -1 and
                                            // IDLOTERIA 1. Each one is inserted again for the
                                            // chosen lottery with the typed amount, its own play
                                            // type and precJug.
                                            String Sql = "SELECT  IDJUGADA  ,JUGADA     " +
                                                    "FROM TEMPJUGADAS    " +
                                                    "WHERE   ID='" + -1 + "' " +
                                                    "AND IDLOTERIA= " + 1 +
                                                    " ORDER BY TEMPJUGADAS .IDLOTERIA ASC  ";

                                            Cursor fila = Conn.rawQuery(Sql, null);
                                            if (fila != null) {         // EXECUTA CONSULTA DE JUGADAS
                                                if (fila.moveToFirst()) {


                                                    cantReg = fila.getCount();

                                                    while (!fila.isAfterLast()) {

                                                        tipo = fila.getInt(0);
                                                        jugada = fila.getString(1);

                                                        // The lottery id text from the split selection is
                                                        // turned into a number with getTextInttVal, and the
                                                        // amount is read again from the input for each row.
                                                        insertDetTicket(jugada,
                                                                modfecha.getTextInttVal(input.getText().toString()),
                                                                tipo,
                                                                modfecha.getTextInttVal(idLoteriax[finalI]),
                                                                precJug);

                                                        fila.moveToNext();

                                                    }

                                                }

                                            }

                                            fila.deactivate();
                                            fila.close();
                                           // Reloads the ticket list after each lottery's inserts,
                                           // so it runs once for every accepted amount dialog.
                                           new askCargaList().execute();

                                           // finalI, not rx, picks the lottery here: by the time
                                           // any OK runs, rx has already reached the number of
                                           // dialogs opened.
                                           Log.e("ENTRA ", rx + ": idLoteriax[rx]   '" + idLoteriax[finalI] + "'" );

                                        } else {

                                            datosEqp.showMsg("La cantidad digitada no es valida.");

                                        }

                                    }

                                }


                            }
                        });

                        // Closes only this lottery's amount dialog; the others stay open.
                        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();

                            }
                        });


                        alert.show();

                        rx++;



                        }


                }


            }
        });

        // The empty handler still closes the dialog, leaving strLote2 and idsLoterias2 as they
        // were set while loading.
        builder.setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        // Kept in a field so other code can reach the lottery list dialog.
        dialogLote3= builder.create();
        dialogLote3.show();

    }


    /**
     * Loads active lotteries still open today, ordered by closing time, and preselects the one that
     * closes soonest as the current selection. Unless soloCargar is true, it then shows a
     * multi-choice dialog to change the selection.
     */
    private void showlistLoteAct(boolean soloCargar) {

        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        ArrayList<String> list3 = new ArrayList<String>();
        tgbFijar.setVisibility(View.INVISIBLE);

        final boolean checkedLotes[] = new boolean[35];
        Cursor fila2 = null;

        // The third selected column is the day's closing time, which is later stored in
        // hcierreloteSel.
        if (isLunVie) {

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRELAV  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora()+ "' AND ACTIVA =1  ORDER BY CIERRELAV ASC", null);

        }else if (isDomingo) {

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERREDOM  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora()+ "' AND ACTIVA =1  ORDER BY CIERREDOM ASC",null);

        }else if (isSabado){

            fila2 = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRESAB  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora()+ "' AND ACTIVA =1  ORDER BY CIERRESAB ASC",null);

        }

        if(fila2 != null)
        {
            if(fila2.moveToFirst())  ///HAY DATOS
            {
                int cont=0;
                while(!fila2.isAfterLast())
                {
                    // Rows come in closing-time order, so the first row is the soonest-closing
                    // lottery. It is prechecked and becomes the default selection together with
                    // its closing time.
                    if (cont==0){
                        checkedLotes[cont]= true;
                        strLote=fila2.getString(0);
                        idsLoterias=fila2.getString(1);
                        btnLoterias.setText(strLote);
                        Log.e("SERVER ", " STR LOTE: " +idsLoterias);

                        hcierreloteSel=fila2.getString(2);

                     }else {
                        checkedLotes[cont]= false;
                    }
                    cont ++;
                    list.add(fila2.getString(0));
                    list2.add(fila2.getString(1));
                    list3.add(fila2.getString(2));




                    fila2.moveToNext();
                }
            }
            else
                isLoteClose=true;

        }

        fila2.deactivate();
        fila2.close();


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        String[] arreglo= list.toArray(new String[list.size()]);
        String[] arreglo2= list2.toArray(new String[list2.size()]);
        String[] arreglo3= list3.toArray(new String[list3.size()]);


        final List<String> arrnomLote = Arrays.asList(arreglo);
        final List<String> arrIdLote = Arrays.asList(arreglo2);
        final List<String> arrHorLote = Arrays.asList(arreglo3);



        builder.setMultiChoiceItems(arreglo, checkedLotes, new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                checkedLotes[which] = isChecked;
            }

        });

        builder.setCancelable(false);

        builder.setTitle("Seleccione la(s) Loteria(s)");



        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                strLote="";
                idsLoterias="";
                hcierreloteSel="";

                // Checked items are scanned in list order, which is closing-time order, so
                // hcierreloteSel ends up with the earliest closing time among the lotteries
                // chosen.
                for (int i=0; i<checkedLotes.length; i++){
                    boolean checked = checkedLotes[i];
                    if (checked) {
                        strLote +=  arrnomLote.get(i) + ", ";
                        idsLoterias += arrIdLote.get(i)+",";

                        // closing time of the first selected lottery
                        if (hcierreloteSel=="") {
                            hcierreloteSel=arrHorLote.get(i);
                            Log.e("SERVER ", " PRIM LOTE: " +arrnomLote.get(i));
                            Log.e("SERVER ", " HORA CIEERE PRIM LOTE: " +hcierreloteSel);

                            // Shows the remaining-time label as soon as any lottery is chosen.
                            tvfalta.setVisibility(View.VISIBLE);
                            tvTiempoRest.setBackgroundColor(Color.WHITE);
                        }


                    }

                }


                    // Trims the trailing separators the same way as the copy selection, turning
                    // "A, B, " into "A, B".
                    if (strLote.length()>1){
                        strLote=strLote.substring(0, strLote.length()-2);


                    }


                    // The button text is updated even when nothing is checked, which leaves it
                    // empty before the message appears.
                    btnLoterias.setText(strLote);

                    if (idsLoterias.length()>0){
                        idsLoterias=idsLoterias.substring(0, idsLoterias.length()-1);
                   }



                if (strLote.equals("")){

                   ShowMsgSelLote();

                }

            }
        });

        // Cancelar leaves the soonest-closing lottery chosen while loading as the selection.
        builder.setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        // With soloCargar true the dialog is built but not shown, so the only effect is the
        // preselection of the first row.
        if (!soloCargar) {
            builder.show();
        }


    }


    /**
     * Marks the active entry field by swapping backgrounds. A value of 1 gives edtJugada bg_search
     * and edtCantidad bg_search2; any other value does the reverse.
     */
    private void setEdtFocus(int edt) {

        if (edt == 1) {
            edtJugada.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search));
            edtCantidad.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search2));
        } else {
            edtCantidad.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search));
            edtJugada.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_search2));
        }

    }

    /**
     * Asks how many quiniela, pale and tripleta plays to generate and the amount for each kind. It
     * then creates that many distinct random plays and sends each through SendInsert with type 1,
     * 2 or 3.
     */
    private void showdlJuagAuto() {

        //DIALOG GENERAR

        View vjugada = LayoutInflater.from(this).inflate(R.layout.dlgjugadaautomatica, null);

        // The positive button gets a null listener here and a View listener after show(). A failed
        // check therefore leaves the dialog open, whereas the default handler would close it.
        AlertDialog alertGenerarJugada = new AlertDialog.Builder(this)
                .setView(vjugada)
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .setNegativeButton(android.R.string.cancel, null).show();

        LinearLayout lyquin = (LinearLayout) vjugada.findViewById(R.id.lyquin);
        LinearLayout lypale = (LinearLayout) vjugada.findViewById(R.id.lypale);
        LinearLayout lytrip = (LinearLayout) vjugada.findViewById(R.id.lytrip);

        final EditText edtCantQuiniela = (EditText) vjugada.findViewById(R.id.edtCantQuiniela);
        final EditText edtCantPale = (EditText) vjugada.findViewById(R.id.edtCantPale);
        final EditText edtCantTripleta = (EditText) vjugada.findViewById(R.id.edtCantTripleta);
        final EditText edtMontoQuiniela = (EditText) vjugada.findViewById(R.id.edtMontoQuiniela);
        final EditText edtMontoPale = (EditText) vjugada.findViewById(R.id.edtMontoPale);
        final EditText edtMontoTripleta = (EditText) vjugada.findViewById(R.id.edtMontoTripleta);

        // Set again on each press of Generar, and cleared by a failed check.
        QuinOK =true;
        PalOk =true;
        TRipOK =true;


        //Set listener of the positive button after the dialog is shown

        Button buttonPositive = alertGenerarJugada.getButton(AlertDialog.BUTTON_POSITIVE);

        buttonPositive.setText("Generar");

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                int cantq;
                int cantP;
                int cantT;
                int cant;
                int montoQuiniela;
                int montoPale;
                int montoTripleta;
                String strCero="0";

                String compStr1;
                String compStr2;
                String compStr3;
                String compStr4;

                QuinOK =true;
                PalOk =true;
                TRipOK =true;

                // An empty count or "0" means none of that kind; any other text is converted with
                // getTextInttVal.
                if (edtCantQuiniela.getText().toString().equals("") || edtCantQuiniela.getText().toString().equals(strCero)){
                   cantq=0;

                }else {
                    cantq = modfecha.getTextInttVal(edtCantQuiniela.getText().toString());
                }

                if (edtCantPale.getText().toString().equals("") || edtCantPale.getText().toString().equals(strCero)){
                      cantP =0;
                }else {
                      cantP = modfecha.getTextInttVal(edtCantPale.getText().toString());
                }

                if (edtCantTripleta.getText().toString().equals("") || edtCantTripleta.getText().toString().equals(strCero)){
                    cantT =0;
                }else {
                    cantT = modfecha.getTextInttVal(edtCantTripleta.getText().toString());
                }


                // A count above zero needs an amount that is neither empty nor "0". Otherwise a
                // message shows, the field gets focus and QuinOK is cleared. With a count of 0 the
                // amount is ignored and set to 0.
                if (cantq > 0) {

                   if (edtMontoQuiniela.getText().toString().equals("")) {

                       datosEqp.showMsg("Digite el monto a jugar en quiniela");
                       QuinOK =false;
                       edtMontoQuiniela.requestFocus();


                       montoQuiniela=0;

                   } else {

                       if (edtMontoQuiniela.getText().toString().equals("0")) {

                           QuinOK =false;

                           datosEqp.showMsg("El monto a jugar en quiniela no es valido");
                           edtMontoQuiniela.requestFocus();


                           montoQuiniela=0;

                       }else {

                           montoQuiniela = modfecha.getTextInttVal(edtMontoQuiniela.getText().toString());


                       }


                   }

                    }else {
                       montoQuiniela=0;

                }



                // Same check for pale amounts, which clears PalOk on failure.
                if (cantP>0){

                    if (edtMontoPale.getText().toString().equals("")){

                        datosEqp.showMsg("Digite el monto a jugar en pale");
                        PalOk =false;
                        edtMontoPale.requestFocus();

                        montoPale=0;

                    }else{

                        if (edtMontoPale.getText().toString().equals("0")) {

                            datosEqp.showMsg("El monto a jugar en pale no es valido");
                            edtMontoPale.requestFocus();
                            PalOk =false;

                            montoPale=0;

                        }else {

                            montoPale = modfecha.getTextInttVal(edtMontoPale.getText().toString());


                        }






                    }

                }else {
                    montoPale=0;

                }





                // Same check for tripleta amounts, which clears TRipOK on failure.
                if (cantT>0){

                    if (edtMontoTripleta.getText().toString().equals("")){

                        datosEqp.showMsg("Digite el monto a jugar en Tripleta");
                        edtMontoTripleta.requestFocus();
                        TRipOK =false;


                        montoTripleta=0;





                    }else {
                        if (edtMontoTripleta.getText().toString().equals("0")) {

                            datosEqp.showMsg("El monto a jugar en tripleta no es valido");
                            edtMontoTripleta.requestFocus();
                            TRipOK =false;

                            montoTripleta=0;

                        }else {

                            montoTripleta = modfecha.getTextInttVal(edtMontoTripleta.getText().toString());

                        }



                    }

                }else {
                    montoTripleta=0;

                }




                // Nothing is generated unless all three kinds passed. A kind with a count of 0
                // simply inserts nothing.
                if (QuinOK && PalOk && TRipOK ) {


                    //STR EN MONTO QUINIELA
                    // compStr1 keeps the generated plays as ";a;b;" to skip repeats

                    int ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    // At most 500 draws are made. Setting ciclo past the bound ends the loop once
                    // the count is met. Repeats are skipped: if compStr1 is ";X;" and X is drawn
                    // again, the search for ";X;" finds it. If too many draws repeat, fewer plays
                    // than requested are inserted.
                    for (ciclo = 0; ciclo < 500; ciclo++) {

                        if (cantq == cant) {

                            ciclo = 600;

                        } else {


                            compStr2 = getDosDigitos(generateRandomNumber());

                            if (compStr1.indexOf(";" + compStr2 + ";") > -1) {


                            } else {



                                SendInsert(compStr2, montoQuiniela, 1);
                                cant++;
                                compStr1 = compStr1 + compStr2 + ";";


                            }

                        }
                    }


                    ///DOS DIGITOS
                    //STR EN MONTO PALE

                    ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    // A pale joins two different draws into one play, with up to 5000 tries. The
                    // joined text is what gets searched, so the same pair in the other order
                    // counts as a new play.
                    for (ciclo = 0; ciclo < 5000; ciclo++) {

                        if (cantP == cant) {

                            ciclo = 6000;

                        } else {



                            compStr2 = getDosDigitos(generateRandomNumber());

                            compStr3 = getDosDigitos(generateRandomNumber());




                            // Draws where both numbers are equal are skipped without counting.
                            if (!compStr3.equals( compStr2 )){

                                if (compStr1.indexOf(";" + compStr2 +compStr3+ ";") > -1) {


                                } else {




                                    SendInsert(compStr2 +compStr3, montoPale, 2);
                                    cant++;
                                    compStr1 = compStr1 +compStr2 + compStr3+ ";";


                                }


                            }



                        }
                    }

                    ///TRES DIGITOS
                    //STR EN MONTO Tripleta

                    ciclo = 0;
                    compStr1= ";";
                    cant = 0;

                    for (ciclo = 0; ciclo < 5000; ciclo++) {

                        if (cantT == cant) {

                            ciclo = 6000;

                        } else {
                            compStr2 = getDosDigitos(generateRandomNumber());
                            compStr3 = getDosDigitos(generateRandomNumber());
                            compStr4 = getDosDigitos(generateRandomNumber());

                            // A draw is kept only when its three numbers all differ. The three are
                            // then joined and checked for repeats like the pale plays.
                            if (!compStr3.equals( compStr2 ) && !compStr2.equals( compStr4 ) && !compStr3.equals( compStr4 )){

                                if (compStr1.indexOf(";" + compStr2 +compStr3 +compStr4+ ";") > -1) {


                                } else {


                                    SendInsert(compStr2 +compStr3 +compStr4, montoTripleta, 3);
                                    cant++;
                                    compStr1 = compStr1 +compStr2 + compStr3 + compStr4+ ";";


                                }



                            }



                        }
                    }


                    // After all three kinds are generated, the keyboard is hidden, the dialog is
                    // closed and the ticket list is reloaded once.
                    hideSoftKeyboard(edtCantQuiniela);
                    alertGenerarJugada.dismiss();

                    new askCargaList().execute();







                }




            }
        });

    }


    /**
     * Creates a new Random on every call and returns a value from 0 to 99 inclusive, since the
     * bound given to nextInt is exclusive.
     */
    public int generateRandomNumber(){

        Random rand = new Random();
        return  rand.nextInt(100);
    }







    /*
     * Activity for building a lottery ticket. Its main flow is the combine dialog in showEdtComb: it
     * parses two-digit numbers and per-type amounts, then hands the cleaned list to combinar. It also
     * checks ticket limits before saving, generates a five-digit series that is not already in the
     * TICKET table, and clears the pending plays. A Bluetooth printer connection is kept through the
     * lifecycle: onStart creates BluetoothService via BluetoothServiceInit, onResume starts it, onDestroy
     * stops it, and SendDataByte writes only while it reports a connected state. The fields Conn,
     * datosEqp, settings and mService are shared by all of these steps.
     */

    /**
     * Holds the combine-dialog text with every space removed. It is overwritten on each edit that
     * makes the text longer.
     */
    String tempCOm = "";


    /**
     * First receives the separator-normalized input on every combine attempt, even a failed one.
     * After full validation it is replaced by the space-separated list that is passed to combinar.
     */
    private String strNumsComb = "";


    /**
     * Shows a non-cancelable dialog for combining numbers. numeros pre-fills the field, and isQ,
     * isP and isT pre-check the quiniela, pale and tripleta boxes. The positive button gets its
     * own click listener, so the dialog closes only after a combine succeeds; any validation
     * failure leaves it open for correction.
     */
    private void showEdtComb(String Titulo, String numeros, boolean isQ, boolean isP, boolean isT) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dlgedtlinbox, null);

        // The positive button is created with a null listener and replaced further down. The
        // builder's default handling would dismiss the dialog on every tap, even when the input is
        // invalid.
        final AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setView(promptsView)
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        final EditText input = (EditText) promptsView.findViewById(R.id.edtNoTicket);
        final CheckBox chkQ = (CheckBox) promptsView.findViewById(R.id.chkQ);
        final CheckBox chkP = (CheckBox) promptsView.findViewById(R.id.chkP);
        final CheckBox chkT = (CheckBox) promptsView.findViewById(R.id.chkT);
        final TextView tvcantidad = (TextView) promptsView.findViewById(R.id.tvcantidad);
        // A trailing space is added so the next digit typed starts a new number. The counter shows
        // how many tokens there are: "12 34" becomes "12 34 ", and split drops the trailing empty
        // string, giving 2.
        if (!numeros.equals("")) {
            input.setText(numeros + " ");
            tvcantidad.setText("" + input.getText().toString().split(" ").length);
        }
        //COMBINAR QUINIELA PALE Y TRAIPLETA
        final LinearLayout lyquin = (LinearLayout) promptsView.findViewById(R.id.lyquin);
        final LinearLayout lypale = (LinearLayout) promptsView.findViewById(R.id.lypale);
        final LinearLayout lytrip = (LinearLayout) promptsView.findViewById(R.id.lytrip);
        final EditText defQi = (EditText) promptsView.findViewById(R.id.edtQuiniela);
        final EditText defPa = (EditText) promptsView.findViewById(R.id.edtPale);
        final EditText defTr = (EditText) promptsView.findViewById(R.id.edtTripleta);
        // All three amount rows start hidden. Each checkbox listener below shows its row and
        // focuses its amount field, and hides the row again when unchecked.
        lyquin.setVisibility(View.GONE);
        lypale.setVisibility(View.GONE);
        lytrip.setVisibility(View.GONE);

        chkQ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    lyquin.setVisibility(View.VISIBLE);
                    defQi.requestFocus();
                } else {
                    lyquin.setVisibility(View.GONE);
                }
            }
        });
        chkP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    lypale.setVisibility(View.VISIBLE);
                    defPa.requestFocus();
                } else {
                    lypale.setVisibility(View.GONE);
                }
            }
        });
        chkT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    lytrip.setVisibility(View.VISIBLE);
                    defTr.requestFocus();
                } else {
                    lytrip.setVisibility(View.GONE);
                }
            }
        });

        // The boxes are checked only after the listeners are registered, so the matching amount
        // rows become visible. If these calls came before the listeners, the boxes would be ticked
        // but their rows would stay hidden.
        if (isQ) chkQ.setChecked(true);
        if (isP) chkP.setChecked(true);
        if (isT) chkT.setChecked(true);


        input.addTextChangedListener(new TextWatcher() {
            // Per-watcher state: stam holds the last split of the text, and prevL is the text
            // length just before each change.
            String[] stam;
            int prevL = 0;
            int cont = 0;

            // Refreshes the counter on every change. An empty field splits into one empty string,
            // so the counter shows 1 rather than 0.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stam = input.getText().toString().split(" ");
                tvcantidad.setText("" + stam.length);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = input.getText().toString().length();
            }

            public void afterTextChanged(Editable mEdit) {


                Log.e("SERVER ", " --- afterTextChanged--- ");
                Log.e("SERVER ", " **** S= " + mEdit.toString());


                // Auto-spacing runs only when the text grew, so backspacing over a space does not
                // put it back. Typing 1,2 reaches length 2 and appends a space ("12 "). Typing 3,4
                // reaches length 5, and 5 % 3 == 2 appends another ("12 34 "). The next pair
                // reaches 8, and 8 % 3 == 2. Each append fires the watcher again at a length
                // divisible by 3, so it never adds a second space.
                int L = mEdit.length();
                // Solo al agregar texto: separa los numeros de dos digitos con un espacio
                if (prevL < L) {
                    tempCOm = mEdit.toString().replace(" ", "");
                    if (L < 3) {
                        if (L == 2) {
                            mEdit.append(" ");
                        }
                    } else {
                        if (L > 4) {
                            if (L % 3 == 2) {
                                mEdit.append(" ");
                            }
                        }


                    }

                }


            }

        });


        // The phone input type gives a dialer-style keypad, which still offers some of the
        // separator symbols converted on the combine tap.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // These filters are set on the activity's edtJugada field, not on the dialog input. They
        // cap that field at 45 characters and also apply filter2.
        edtJugada.setFilters(new InputFilter[]{new InputFilter.LengthFilter(45), filter2});

        // getButton returns the button only after show() has run, which is why this comes after
        // the builder's show() call.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setText("Combinar Numeros");
        b.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     String strVal;
                                     int quiOk = 1, paleOk = 1, tripOk = 1;
                                     int iQuin = 0, iPal = 0, iTrip = 0;
                                     hideSoftKeyboard(input);
                                     // Every accepted separator is turned into a comma before
                                     // splitting. For example "12 34.56+78" becomes "12,34,56,78",
                                     // giving four tokens.
                                     String strNums = input.getText().toString();
                                     if (!strNums.equals("")) {
                                         strNums = strNums.replace(" ", ",");
                                         strNums = strNums.replace(".", ",");
                                         strNums = strNums.replace(";", ",");
                                         strNums = strNums.replace("#", ",");
                                         strNums = strNums.replace("-", ",");
                                         strNums = strNums.replace("/", ",");
                                         strNums = strNums.replace("+", ",");

                                         String[] nums = strNums.split(",");
                                         String strNum, strScad = "";
                                         String Repet = "";
                                         String anum = "";
                                         String numCombinados = "";
                                         //Combinado QuinielaPaleTripleta
                                         for (int i = 0; i < nums.length; i++) {
                                             strNum = nums[i];
                                             //Validar que sean numeros
                                             if (datosEqp.isNumeric(strNum)) {
                                                 //Numero valido entre 00 y 99
                                                 if (datosEqp.isran(strNum)) {
                                                     //Numero no este repetido
                                                     if ((numCombinados.indexOf(strNum + ",")) > -1) {
                                                         Repet = Repet + strNum + ",";
                                                     } else {

                                                         numCombinados = numCombinados + strNum + ",";
                                                     }
                                                 } else {
                                                     anum = anum + strNum + ",";
                                                 }
                                             } else {
                                                 strScad = strScad + strNum + ",";
                                             }
                                         }
                                         strNumsComb = strNums;
                                         //Validar numeros:
                                         if (strScad.equals("")) { //Si no hay ningun caracter extraño
                                             if (anum.equals("")) { //Sino hay numeros fuera del rango 00 al 99
                                                 if (Repet.equals("")) {
                                                     // A trailing space typed in the field becomes a
                                                     // trailing comma here. Removing it first means "12
                                                     // 34 " turns into "12,34" and then into "12 34" for
                                                     // combinar.
                                                     if (strNums.endsWith(",")) {
                                                         strNums = strNums.substring(0, strNums.length() - 1);
                                                     }
                                                     strNumsComb = strNums.replace(",", " ");
                                                     if (!chkQ.isChecked() && !chkP.isChecked() && !chkT.isChecked()) {
                                                         showMsgCall("Lo sentimos no se pueden combinar debe marcar lo que desea combinar.\nEjemplo:\n\nQuiniela Pale Tripleta ", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                     } else {

                                                         // Each checked type is validated on its own, so
                                                         // several messages can be raised in one tap. A
                                                         // failure sets that type's flag to 0, moves focus to
                                                         // its field, and clears the field when the parsed
                                                         // amount is zero or negative.
                                                         if (chkQ.isChecked()) {
                                                             if (!defQi.getText().toString().equals("")) {
                                                                 iQuin = modfecha.getTextInttVal(defQi.getText().toString());
                                                                 if (iQuin <= 0) {
                                                                     quiOk = 0;
                                                                     defQi.requestFocus();
                                                                     defQi.setText("");
                                                                     showMsgCall("El monto digitado en quinielas no es valido", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                                 }
                                                             } else {
                                                                 quiOk = 0;
                                                                 iQuin = 0;
                                                                 defQi.requestFocus();
                                                                 showMsgCall("Por favor digite el monto a jugar en quiniela", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                             }
                                                         }
                                                         if (chkP.isChecked()) {
                                                             if (!defPa.getText().toString().equals("")) {
                                                                 iPal = modfecha.getTextInttVal(defPa.getText().toString());
                                                                 if (iPal <= 0) {
                                                                     paleOk = 0;
                                                                     defPa.requestFocus();
                                                                     defPa.setText("");
                                                                     showMsgCall("El monto digitado en pales no es valido", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                                 }
                                                             } else {
                                                                 paleOk = 0;
                                                                 iPal = 0;
                                                                 defPa.requestFocus();
                                                                 showMsgCall("Por favor digite el monto a jugar en pale", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                             }
                                                         }

                                                         if (chkT.isChecked()) {
                                                             if (!defTr.getText().toString().equals("")) {
                                                                 iTrip = modfecha.getTextInttVal(defTr.getText().toString());
                                                                 if (iTrip <= 0) {
                                                                     tripOk = 0;
                                                                     defTr.requestFocus();
                                                                     defTr.setText("");
                                                                     showMsgCall("El monto digitado en tripletas no es valido", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                                 }
                                                             } else {
                                                                 tripOk = 0;
                                                                 iTrip = 0;
                                                                 defTr.requestFocus();
                                                                 showMsgCall("Por favor digite el monto a jugar en tripleta", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                             }
                                                         }

                                                         // Unchecked types keep their flag at 1 and their
                                                         // amount at 0. So this check passes exactly when
                                                         // every checked type has a positive amount.
                                                         if (quiOk == 1 && paleOk == 1 && tripOk == 1) {
                                                             combinar(strNumsComb, chkQ.isChecked(), chkP.isChecked(), chkT.isChecked(), iQuin, iPal, iTrip);


                                                             Log.e("SERVER ", " SalidaStr: " + strNums);
                                                             // The dialog is dismissed only on this success path.
                                                             // Every other branch leaves it open with the user's
                                                             // input.
                                                             alertDialog.dismiss();

                                                             // Whichever main field still has focus gets both its
                                                             // custom and its soft keyboard hidden, so neither
                                                             // stays over the list once the dialog closes.
                                                             if (edtCantidad.isFocused()) {
                                                                 hideCustomKeyboard(edtCantidad);
                                                                 hideSoftKeyboard(edtCantidad);
                                                             } else {
                                                                 if (edtJugada.isFocused()) {
                                                                     hideCustomKeyboard(edtJugada);
                                                                     hideSoftKeyboard(edtJugada);
                                                                 }
                                                             }
                                                         }
                                                     }
                                                 } else { //  numeros Repetidos:

                                                     // The trailing comma is removed only for the
                                                     // message. The field is then rewritten with just the
                                                     // unique numbers; numCombinados keeps its trailing
                                                     // comma, which becomes a trailing space, so typing
                                                     // can continue with a new number.
                                                     if (Repet.length() > 0) {
                                                         Repet = Repet.substring(0, Repet.length() - 1);
                                                     }
                                                     strVal = numCombinados.replace(",", " ");

                                                     input.setText(strVal);
                                                     input.setSelection(strVal.length());
                                                     showMsgCall("Lo sentimos no se pueden combinar estos numeros.\n\nHay numeros repetidos(" + Repet + ")\n\n Ya lo eliminamos\nPor favor vefifiquen que estan correcto y trate de nuevo", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                                 }
                                             } else {
                                                 // The out-of-range list loses its trailing comma for
                                                 // display. The field is left as typed, so the user
                                                 // has to remove those numbers.
                                                 if (anum.length() > 0) {
                                                     anum = anum.substring(0, anum.length() - 1);
                                                 }
                                                 showMsgCall("Lo sentimos no se pueden combinar estos numeros.\n\nAl parecer(" + anum + ") no son numeros validos debe ser del 00 al 99\n\nPor favor elimine esos numeros y trate de nuevo", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                             }
                                         } else {  //Hay caracteres que no son numeros
                                             // Same trimming for the non-numeric tokens. The input
                                             // is not changed here either.
                                             if (strScad.length() > 0) {
                                                 strScad = strScad.substring(0, strScad.length() - 1);
                                             }
                                             showMsgCall("Lo sentimos no se pueden combinar estos numeros.\n\nAl parecer(" + strScad + ") no es un numero\n\nPor favor elimine ese caracter y trate de nuevo", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                         }

                                     } else {  //NO HAY NUMEROS INTRODUCIDOS
                                         // Reached when the field is completely empty when the
                                         // button is tapped.
                                         showMsgCall("Lo sentimos no se pueden combinar estos numeros.\n\nDebe introducir los numeros a combinar", chkQ.isChecked(), chkP.isChecked(), chkT.isChecked());
                                     }
                                 }
                             }
        );
    }

    /**
     * Asks for confirmation before clearing pending plays. On "SI" it deletes the TEMPJUGADAS rows
     * whose ID is -1, reloads the list with askCargaList, and then closes the dialog.
     */
    private void showdialElimTodJug() {
        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Eliminar todas las jugada");
        builder.setMessage("En realidad quiere eliminar (TODAS) las jugadas realizadas?");
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Conn.execSQL("DELETE FROM TEMPJUGADAS  WHERE ID=-1");
                new askCargaList().execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    private boolean isLoteOpen() {
        if (isLoteClose) {
            datosEqp.showMsg("Lo sentimos " + settings.getString("vend", "Vendedor Demo") + ", pero Ya han cerrado todas las loterias");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses strict greater-than, so a value equal to its limit passes. With maxJuxTick 10, a ticket
     * of 10 plays is accepted and 11 is rejected. The play-count check runs before the amount
     * check, so only one message is shown.
     */
    private boolean IsReadyToSave() {
        isSendWhatapp = false;
        isPrint = false;
        isVerTicket = false;

        if (cantReg > maxJuxTick) {
            datosEqp.showMsg("No se puede crear este ticket, supera la cantidad maxima de jugadas por ticket permitidas");
            return false;
        }
        if (total > monmaxtick) {
            datosEqp.showMsg("No se puede crear este ticket, supera el monto maximo a jugar por ticket permitido");
            return false;
        }

        return true;
    }


    /**
     * Connects only when the stored address passes BluetoothAdapter's format check. Otherwise the
     * method does nothing and shows no message.
     */
    private void ConnectDevice() {

        // Get the device MAC address
        if (BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())) {
            String address = datosEqp.getBTdir();
            // Get the BluetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            SaveMensaje("ARRANCA SERVICIO " + "");
            // Attempt to connect to the device
            mService.connect(device);
        }
    }

    /**
     * Creates the Bluetooth service bound to mHandler, then tries to connect. It is called from
     * onStart when Bluetooth is already on, and from onActivityResult after the user enables it.
     */
    private void BluetoothServiceInit() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(this, mHandler);
        SaveMensaje("INSTANCIA SERVICIO ");
        ConnectDevice();
    }


    private void SaveMensaje(String strMens) {
        Log.e("APP SMS", strMens);
    }

    /**
     * Runs after a ticket is handled. It sends by WhatsApp only if that flag is set, clears the
     * input fields, and removes the list adapter before reloading the pending plays. The create
     * and print buttons are re-enabled only at the end.
     */
    private void isEnvxWhatApp() {
        if (isSendWhatapp) {
            EnvWhatApp();
        }
        limpCampos();
        lvJugadas.setAdapter(null);
        new askCargaList().execute();
        btnCrearTicket.setEnabled(true);
        btnImprimir.setEnabled(true);
    }

    /**
     * Builds a five-character series from five calls to nextInt(10), so each digit is 0-9. It
     * repeats until a TICKET lookup finds no row with that SERIE, and it writes the result into
     * the serie field as well as returning it.
     */
    private String getSerie() {
        Random r = new SecureRandom();
        int existe = 1;
        while (existe != 0) {
            if (existe != 0) {
                serie = "" + r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10);
                Cursor mCursor = Conn.rawQuery("SELECT  ID FROM  TICKET WHERE SERIE ='" + serie + "' ", null);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        existe = 1;
                    } else {
                        existe = 0;
                    }
                }
                // The cursor is closed on every pass of the loop, so repeated tries do not leave
                // cursors open.
                mCursor.deactivate();
                mCursor.close();
            }
        }
        return serie;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns from device selection and connects to the stored address if it is well
        // formed. Request 2 returns from the system prompt to enable Bluetooth.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // Connect to the configured device
                if (resultCode == RESULT_OK) {
                    String address = datosEqp.getBTdir();
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        mService.connect(device);
                    }

                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled
                    Toast.makeText(ctx, "Se ha Activao el BLuetooth", Toast.LENGTH_SHORT).show();
                    BluetoothServiceInit();

                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(ctx, "BT NO HABILIADA", Toast.LENGTH_SHORT).show();

                }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A null adapter means no Bluetooth setup happens at all, and mService stays null.
        if (mBluetoothAdapter != null) {
            // If BT is not on, request that it be enabled.
            // BluetoothServiceInit() will then be called during onActivityResult
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                // Bluetooth is already on here, so the service is set up directly, but only once
                // per activity instance.
                if (mService == null) BluetoothServiceInit();
            }

        }

    }

    /**
     * Starts the service only when its state is 0. A session that is already running or connecting
     * is not restarted when the activity resumes.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mService != null) {
            // Only if the state is 0 (none), do we know that we haven't
            // started already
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

    /**
     * Stops the Bluetooth service when the activity is destroyed, if one was created, and the
     * countdown thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if (mService != null) mService.stop();
        if (myThread != null) myThread.interrupt();
    }


    /**
     * When the service is not connected, it shows a toast and drops the bytes without queuing or
     * retrying. Callers that need the data printed must first make sure a connection exists.
     */
    private void SendDataByte(byte[] print) {
        // 3 = connected
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "not_connected ", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(print);
    }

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

    /**
     * Send dialog created at the end of EnvWhatApp; the Compartir and contacts handlers dismiss it
     * through this field once they finish.
     */
    AlertDialog alertEnvio;

    /**
     * Printed in the ticket header and used in the image name "Ticket-<id>.png", so a second send
     * of the same ticket overwrites the earlier image.
     */
    int idTicket;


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
        boolean isSegunda = false;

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
                if (!delsupa(pasJuga).equals(infQuery.getString(3))) {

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
                    isSegunda = false;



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
                // isSegunda. B then prints "B A<br>", so the later play sits on the left. An odd
                // play that is the last row is printed on its own line at once.
                if(isImpCol ){
                    if(isSegunda == false) {

                        sTempLineal = CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + "<br>";

                        if(infQuery.isLast()){
                            msgTicWhats = msgTicWhats +   CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + "<br>";
                        }

                        isSegunda=true;
                    } else {

                        msgTicWhats = msgTicWhats +   CompletarI(nombRS, 8,true) + " " + CompletarI(modfecha.getNumDec(infQuery.getFloat(2)), 6,true) + " " + sTempLineal ;
                        sTempLineal = "";

                        isSegunda=false;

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
                msgTicWhats = msgTicWhats + "<b>" + CentrarEspacio("LOTTERY VENTAS", 32, true) + "</b><br>";
            } else {
                msgTicWhats = msgTicWhats + "<b>" + CentrarEspacio(getString(R.string.app_name).toUpperCase(), 32, true) + "</b><br>";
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

                Bitmap bm = convertViewToBitmap(tvMensaje);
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

                    File file = new File(pathPhi, "/"+tituloImg);

                    if (file.exists()) {
                        file.delete();
                    }

                    try {
                        file.createNewFile();
                        OutputStream outStream = null;
                        outStream = new FileOutputStream(file);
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

                    if (file.exists()) {
                        Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file.getAbsolutePath());
                    }


                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    // The authority must match the FileProvider declared for the app.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
                    // without storage access.
                    Uri imageUri = FileProvider.getUriForFile( CrearTicket.this, "com.welrinia.lotteryventa.provider", file );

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

                            Bitmap bm = convertViewToBitmap(tvMensaje);
                            if (bm == null) {
                                Log.e("SERVER ", " bm= null ");
                                datosEqp.showMsg("Al parecer hubo error de conversion");
                            } else {

                                String pathPhi = "";
                                String tituloImg = "Ticket-" + idTicket + ".png";

                                pathPhi = Environment.getExternalStorageDirectory().getAbsolutePath();

                                File file = new File(pathPhi, "/" + tituloImg);

                                if (file.exists()) {
                                    file.delete();
                                }

                                try {
                                    file.createNewFile();
                                    OutputStream outStream = null;
                                    outStream = new FileOutputStream(file);
                                    bm.compress(Bitmap.CompressFormat.PNG, 30, outStream);
                                    outStream.flush();
                                    outStream.close();

                                    Log.d("tag", "Saved FOTO");
                                } catch (FileNotFoundException e) {
                                    Log.d("IMA SEG", " ERROR 1..." + e.getMessage());
                                    e.printStackTrace();
                                    datosEqp.showMsg("Error 1 creando imagen: " + e.getMessage());
                                    return;
                                } catch (IOException e) {
                                    Log.d("IMA SEG", " ERROR 2..." + e.getMessage());
                                    e.printStackTrace();
                                    datosEqp.showMsg("Error 2 creando imagen: " + e.getMessage());
                                    return;
                                }

                                if (file.exists()) {
                                    Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file.getAbsolutePath());
                                }


                                Intent whatsappIntent= new Intent(Intent.ACTION_MAIN);

                                whatsappIntent.setAction(Intent.ACTION_SEND);
                                whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numTelf.replace("-","").replace(" ","")) + "@s.whatsapp.net");

                                // setPackage sends the intent straight to WhatsApp instead of
                                // offering a chooser.
                                whatsappIntent.setPackage("com.whatsapp");
                                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, settings.getString("nomb", "Banca Demo") + "\nTicket-" + idTicket + "\nMonto: " + modfecha.getNumDec(total));

                                Uri fileUri = FileProvider.getUriForFile( CrearTicket.this ,   "com.welrinia.lotteryventa.provider", file );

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
                            Bitmap bm = convertViewToBitmap(txtMensx);


                            if(bm == null){
                                Log.e("SERVER ", " bm= null " );
                                datosEqp.showMsg("Al parecer hubo error de conversion (2)");
                            }else {

                                String pathPhi ="";
                                String	tituloImg = "Ticket-" + idTicket + ".png";

                                pathPhi = Environment.getExternalStorageDirectory().getAbsolutePath();

                                File file = new File(pathPhi, "/"+tituloImg);

                                if (file.exists()) {
                                    file.delete();
                                }

                                try {

                                    file.createNewFile();
                                    OutputStream outStream = null;
                                    outStream = new FileOutputStream(file);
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


                                if (file.exists()) {
                                    Log.d("IMA SEG", " SE CREO LA IMAGEN..." + file.getAbsolutePath());
                                }


                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // setFlags replaces any existing flags with the read grant, which
                                // the receiving app needs to open the provider URI.
                                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile( CrearTicket.this, "com.welrinia.lotteryventa.provider", file ));
                                sendIntent.setType("image/*");

                                startActivity(sendIntent);

                                ResetTodo();

                            }


                        } catch (Exception e)  {

                            // Any exception raised while rendering, writing or launching is shown
                            // to the user instead of ending the activity.
                            datosEqp.showMsg("ERROR: " + e.getMessage());

                        }

                        alertEnvio.dismiss();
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


                        Bitmap bm = convertViewToBitmap(txtMensx);


                        if(bm == null){
                            Log.e("SERVER ", " bm= null " );
                            datosEqp.showMsg("Al parecer hubo error de conversion (2)");
                        }else {

                            onClickApp(bm, finalTotalimp);
                        }

                        alertEnvio.dismiss();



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

                // Kept in alertEnvio so the Compartir and contacts handlers can dismiss it.
                alertEnvio = dlgBuilder.create();
                alertEnvio.show();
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

    /*
     * Prints a lottery ticket receipt, in 32-character lines, from the pending plays in TEMPJUGADAS,
     * which are the rows with ID -1. Print3 sends text and style commands through the clsImpresion
     * socket helper. Printv sends byte commands built by PrinterCommand through SendDataByte. Both
     * read header and footer text from settings and query the plays joined to LOTERIAS. They print a
     * bold lottery name each time the lottery changes, then the plays in one or two columns depending
     * on isImpCol, and finish with count and total. After printing, isPrint picks ResetTodo or
     * isEnvxWhatApp.
     */


  /**
   * When false, a bold test-mode banner goes under the header and an extra centred footer line is
   * added.
   */
  boolean isAppActive = true;


    /**
     * Writes the ticket through clsImpresion in order: header, ticket data, column titles, plays
     * grouped by lottery, then totals and footer. The socket must stay open from setImprimirSocket
     * to setCloseSocket, because every printData in between uses it.
     */
    private void Print3() {

        clsImpresion.setImprimirSocket();
        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32, false));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        if (!"".equals(settings.getString("eslog", "Eslogan Demo")))
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32, false));
        if (!"".equals(settings.getString("dir", "Direccion Demo")))
            clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32, false));
        if (!"".equals(settings.getString("telf", "000-000-0000")))
            clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32, false));

        if(!isAppActive) {

            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32, false));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }

        clsImpresion.setDataCmd(clsImpresion.bold(true));
        // complete zero-pads the number before CentrarEspacio centres it in 32 columns.
        clsImpresion.printData(CentrarEspacio("TICKET NO. " + complete("" + idTicket), 32, false));
        clsImpresion.printData(CentrarEspacio("SERIE: " + complete("" + serie), 32, false));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.printData("FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora));

        if (isImpCol) {
            clsImpresion.printData("---------------  ---------------");
            clsImpresion.printData(" JUGADA   MONTO   JUGADA   MONTO");
            clsImpresion.printData("---------------  ---------------");
        } else {
            clsImpresion.printData("--------------------------------");
            clsImpresion.printData("LOTERIA  JUGADA   TIPO     MONTO");
            clsImpresion.printData("--------------------------------");
        }
        String jug="";
        int cant=1;float mon =0f;
        float total = 0;
        Cursor c;
        int cont = 0;

        // The ORDER BY keeps each lottery's plays together, so one pass with a single
        // current-lottery string is enough to detect where headers go.
        c = Conn.rawQuery("SELECT   " +
                "IDJUGADA  ," +
                "JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1 ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ",null);

        String loteAct="",jugDiv = "";
        String jugimp = "";
        // On an empty result no plays print; cont stays 0 and the footer shows zero plays and a
        // zero total.
        if (c != null && c.moveToFirst()) {
            cont = c.getCount();
            while (!c.isAfterLast()) {

                // On the first row, loteAct is set and the header printed unconditionally. For
                // play type 4 (column 0), loteAct also gets " SP (" plus the abbreviation looked
                // up from column 5.
                if (loteAct.equals("")) {
                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }
                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.setDataCmd(clsImpresion.left());
                    clsImpresion.printData(c.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));

                }
                // Any later change of lottery first flushes a two-column play that is still held.
                // Otherwise it would be lost or paired with a play from the next lottery.
                if (!delsupa(loteAct).equals(c.getString(3))) {
                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }

                    // print the pending single-column entry of the previous lottery
                    if (isImpCol) {
                        if (!jugDiv.equals("")) {
                            clsImpresion.setDataCmd(clsImpresion.bold(true));
                            clsImpresion.setDataCmd(clsImpresion.left());
                            clsImpresion.printData(jugDiv);
                            clsImpresion.setDataCmd(clsImpresion.bold(false));
                        }
                        jugDiv = "";
                        cant = 1;
                    }

                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.setDataCmd(clsImpresion.left());
                    clsImpresion.printData(c.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));
                }
                    // Only the padding width differs between the branches; jugimp is used just by
                    // the one-column line.
                    if(isImpCol){
                        jugimp=modfecha.getTipJugDecImp(c.getInt(0),c.getString(1));
                        jug=CompletarD(modfecha.getJugDec(c.getInt(0),c.getString(1)),8, false);
                    }else{
                        jugimp=modfecha.getTipJugDecImp(c.getInt(0),c.getString(1));
                        jug=CompletarD(modfecha.getJugDec(c.getInt(0),c.getString(1)), 9, false);
                    }
                    mon=c.getFloat(2);
                    // total sums column 2, which the query names CANTIDAD, and cont is the row
                    // count; both feed the footer.
                    total+=mon;
                // Example with plays A, B, C in one lottery. A is held in jugDiv with cant set to
                // 2. B prints as "A  B" and resets cant to 1. C is the last row, so it prints
                // alone at once.
                if(isImpCol) {
                    // two plays per line: hold the first one until the second arrives
                    String linea = jug + " " + CompletarI(modfecha.getNumDec(mon), 6, false);
                    if (cant == 1) {
                        // A held play is printed immediately when it is the only row or the last
                        // one, since no partner will follow.
                        if (cont == 1 || c.isLast()) {
                            clsImpresion.setDataCmd(clsImpresion.ZH());
                            clsImpresion.printData(linea);
                            clsImpresion.setDataCmd(clsImpresion.normal());
                        }
                        jugDiv = linea;
                        cant = 2;
                    } else {
                        clsImpresion.setDataCmd(clsImpresion.ZH());
                        clsImpresion.printData(jugDiv + "  " + linea);
                        clsImpresion.setDataCmd(clsImpresion.normal());
                        jugDiv = "";
                        cant = 1;
                    }
                }else {

                    String linea="         " + jug + " " + jugimp + " " + CompletarI(modfecha.getNumDec(mon), 8, false);

                    clsImpresion.setDataCmd(clsImpresion.ZH());
                    clsImpresion.printData(linea);
                    clsImpresion.setDataCmd(clsImpresion.normal());
                }
                c.moveToNext();

            }
        }
        // The cursor is closed whether or not rows were found.
        c.deactivate();
        c.close();

        if(isImpCol)
            clsImpresion.printData("---------------  ---------------");
        else
            clsImpresion.printData("--------------------------------");
        String l1,l2;
        // CompletMed puts the count at the left and the amount at the right of a 32-column line.
        l1= "CANT JUG: " + modfecha.getNumEnt(cont);
         l2="MONTO: " + modfecha.getNumDec(total);
        clsImpresion.setDataCmd(clsImpresion.ZH());

        clsImpresion.printData(CompletMed(l1,l2, false));

        clsImpresion.setDataCmd(clsImpresion.normal());
        clsImpresion.setDataCmd(clsImpresion.bold(false));


        // Passing the message through complete leaves any text of five or more characters
        // unchanged.
        clsImpresion.printData("" + CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32, false));


        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            if (getString(R.string.app_id).equals("1")) clsImpresion.printData(CentrarEspacio("www.demo-app.example/app/", 32, false));
            clsImpresion.setDataCmd(clsImpresion.bold(false));


        }
        if (!"".equals(settings.getString("vend", "Vendedor Demo")))
            clsImpresion.printData(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32, false));
        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");
        // Three blank lines feed the paper before the socket is closed; the next step runs only
        // after that.
        clsImpresion.setCloseSocket();

        if (isPrint == true) {

            ResetTodo();

        } else {
            isEnvxWhatApp();
        }
    }

    /**
     * Same ticket as Print3, but built from PrinterCommand byte sequences in GBK encoding. Header
     * lines are joined into one string per send. Bold is switched with POS_Set_Bold instead of
     * clsImpresion. It ends by cutting the paper and re-initialising the printer.
     */
    private void Printv() {

        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32, false) + "\n", "GBK", 0, 0, 2, 0));

       if (!"".equals(settings.getString("eslog", "Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32, false) + "\n", "GBK", 0, 0, 0, 0));
        if (!"".equals(settings.getString("dir", "Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32, false) + "\n", "GBK", 0, 0, 0, 0));
        if (!"".equals(settings.getString("telf", "Eslogan Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32, false) + "\n", "GBK", 0, 0, 0, 0));

        if(!isAppActive) {
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio("**MODO DE PRUEBA**", 32, false) + "\n", "GBK", 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }

        String tkt;
        // Ticket number and series are joined into one string so that both print under the single
        // bold-on command that follows.
        tkt = CentrarEspacio("TICKET NO. " + complete("" + idTicket), 32, false) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));

        tkt += CentrarEspacio("SERIE: " + complete("" + serie), 32, false) + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        // Date, time and column titles are buffered in tkt and sent in one call before the query
        // starts.
        tkt = "FECHA:" + modfecha.getFecEsp(fecha) + "  HORA:" + modfecha.getHoraFmt(hora) + "\n";
        if (isImpCol) {
            tkt += "---------------  ---------------" + "\n";
            tkt += " JUGADA   MONTO   JUGADA   MONTO" + "\n";
            tkt += "---------------  ---------------" + "\n";
        } else {
            tkt += "--------------------------------" + "\n";
            tkt += "LOTERIA  JUGADA   TIPO     MONTO" + "\n";
            tkt += "--------------------------------" + "\n";
        }
        String jug = "";
        int cant = 1;
        float mon = 0f;
        float total = 0;
        Cursor c;
        int cont = 0;

        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        c = Conn.rawQuery("SELECT   " +
                "IDJUGADA  ," +
                "JUGADA ," +
                "CANTIDAD ,NOMBRE,IMPORTE,TEMPJUGADAS.IDLOTESUP  FROM TEMPJUGADAS  join LOTERIAS on    TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA   WHERE TEMPJUGADAS.ID=-1 ORDER BY TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA   ASC ,JUGADA ASC ", null);

        String loteAct = "", jugDiv = "";
        String jugimp = "";
        if (c != null && c.moveToFirst()) {
            cont = c.getCount();
            while (!c.isAfterLast()) {

                if (loteAct.equals("")) {
                   if(c.getInt(0)==4){
                       loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                   }else {
                       loteAct = c.getString(3);
                   }

                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", "GBK", 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));

                }
                // Same lottery-change logic as Print3. A held two-column play is sent on its own
                // line before the new lottery name.
                if (!delsupa(loteAct).equals(c.getString(3))) {

                    if(c.getInt(0)==4){
                        loteAct=c.getString(3)+ " SP (" + modfecha.getAbrLote(Conn,c.getString(5)) + ")";
                    }else {
                        loteAct = c.getString(3);
                    }

                    // print the pending single-column entry of the previous lottery
                    if (isImpCol) {
                        if (!jugDiv.equals("")) {
                            SendDataByte(PrinterCommand.POS_Print_Text(jugDiv + "\n", "GBK", 0, 0, 1, 0));
                        }
                        jugDiv = "";
                        cant = 1;
                    }

                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(c.getString(3) + "\n", "GBK", 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));


                }

                if (isImpCol) {
                    jugimp = modfecha.getTipJugDecImp(c.getInt(0), c.getString(1));
                    jug = CompletarD(modfecha.getJugDec(c.getInt(0), c.getString(1)), 8, false);
                } else {
                    jugimp = modfecha.getTipJugDecImp(c.getInt(0), c.getString(1));
                    jug = CompletarD(modfecha.getJugDec(c.getInt(0), c.getString(1)), 9, false);
                }
                mon = c.getFloat(2);
                total += mon;
                // Same pairing as Print3: cant 1 holds the play in jugDiv, and cant 2 prints the
                // held play beside the current one.
                if (isImpCol) {
                    // two plays per line: hold the first one until the second arrives
                    String linea = jug + " " + CompletarI(modfecha.getNumDec(mon), 6, false);
                    if (cant == 1) {
                        if (cont == 1 || c.isLast()) {
                            SendDataByte(PrinterCommand.POS_Print_Text(linea + "\n", "GBK", 0, 0, 1, 0));
                        }
                        jugDiv = linea;
                        cant = 2;
                    } else {
                        SendDataByte(PrinterCommand.POS_Print_Text(jugDiv + "  " + linea, "GBK", 0, 0, 1, 0));
                        jugDiv = "";
                        cant = 1;
                    }
                } else {
                    SendDataByte(PrinterCommand.POS_Print_Text("         " + jug + " " + jugimp + " " + CompletarI(modfecha.getNumDec(mon), 8, false), "GBK", 0, 0, 1, 0));
                }
                c.moveToNext();

            }
        }
        c.deactivate();
        c.close();

        if (isImpCol)
            tkt = "" + "---------------  ---------------" + "\n";
        else
            tkt = "" + "--------------------------------" + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));

        String l1, l2;
        l1 = "CANT JUG: " + modfecha.getNumEnt(cont);
        l2 = "MONTO: " + modfecha.getNumDec(total);
        // The footer line pairs play count and total, padded to 32 columns by CompletMed.
        tkt = CompletMed(l1, l2, false) + "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 1, 0));

        tkt = CentrarEspacio(complete("" + settings.getString("msg", "Que tenga mucha Suerte!!!")), 32, false) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 0, 0));


        // When app_id is not "1", tkt stays empty and an empty text is still sent between the bold
        // on and off commands.
        if (!isAppActive) {
            tkt = "";
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            if (getString(R.string.app_id).equals("1"))
                tkt =  CentrarEspacio("www.demo-app.example/app/", 32, false) + "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(tkt, "GBK", 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));



        }

        if (!"".equals(settings.getString("vend", "Vendedor Demo")))
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("vend", "Vendedor Demo"), 32, false) + "\n", "GBK", 0, 0, 0, 0));

        // Blank lines feed paper before POS_Set_Cut, and POS_Set_PrtInit then returns the printer
        // to its default state.
        SendDataByte(PrinterCommand.POS_Print_Text("\n" + "" + "\n" + "\n", "GBK", 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        if (isPrint == true) {

            ResetTodo();

        } else {
            isEnvxWhatApp();
        }

    }

    /**
     * Pads to ENTcantlen with spaces, on the right when tipmar is "D" and on the left otherwise.
     * The count is fixed from the starting length, so text already at or over the width comes back
     * unchanged.
     */
    public String CompletarMarg(String valoriginal, int ENTcantlen, String tipmar) {
        int a = valoriginal.length();

        for (int i = 0; i < ENTcantlen - a; i++) {
            if (tipmar.equals("D"))
                valoriginal = valoriginal + " ";
            else
                valoriginal = " " + valoriginal;
        }
        return valoriginal;
    }


    /**
     * Returns the name for a lottery id, or an empty string when no row matches. The id is put
     * into the SQL text as a quoted literal.
     */
    private String getNomLote(int idLote) {

        Cursor c = Conn.rawQuery("SELECT NOMBRE  " +
                " FROM  LOTERIAS WHERE IDLOTERIA ='" + idLote + "' ", null);
        String nom = "";
        if (c != null && c.moveToFirst()) {
            nom = c.getString(0);
        }
        c.deactivate();
        c.close();
        return nom;
    }

    /**
     * Looks up a lottery id by exact name through a bound parameter, and returns 0 when no row
     * matches.
     */
    private int getIdLote(String nomLote) {
        Cursor c = Conn.rawQuery("SELECT  IDLOTERIA  " +
                " FROM  LOTERIAS WHERE NOMBRE = ? ", new String[]{nomLote});
        int id = 0;
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }
        c.deactivate();
        c.close();
        return id;
    }

    /**
     * Left-pads with zeros. The bound is re-checked against the growing string on each pass, so
     * "7" becomes "007" and "123" becomes "0123".
     */
    private String complete(String cadena) {
        for (int i = 0; i < (5 - cadena.length()); i++)
            cadena = "0" + cadena;
        return cadena;
    }

    /**
     * Tells the user to select at least one lottery; pressing OK calls showlistLoteAct(false).
     */
    private void ShowMsgSelLote() {
        new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Info")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("Debe seleccionar al menos una loteria")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showlistLoteAct(false);
                    }

                }).show();
    }
    
    private void delJug() {
        // Deletes every row of TEMPJUGADAS, not only the pending rows with ID -1 that the print
        // queries read.
        Conn.execSQL("DELETE FROM TEMPJUGADAS   ");
    }

    /**
     * Always installs the R.xml.keyboard layout in keyboard_normal mode; pty is only written to
     * the log.
     */
    private void setKeyBoPerNUM(String pty){
        Log.e("SERVER ", " setKeyBoPerNUM: "+pty);
        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard, R.integer.keyboard_normal);
        mKeyboardView.setKeyboard(mKeyboard);
    }

    /**
     * Hides and disables the custom keyboard view and makes lyA and lyB visible again.
     */
    public void hideCustomKeyboard(EditText et) {
        Log.e("PER ", " hideCustomKeyboard ");
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        lyA.setVisibility(View.VISIBLE);
        lyB.setVisibility(View.VISIBLE);
    }


    /*
     * Builds a lottery ticket from a play-number field and an amount field filled by an on-screen
     * custom keyboard, and saves each accepted play into the local SQLite table TEMPJUGADAS as rows
     * with ID=-1. checkEnter runs the chain: lottery open, play length and type (the type id comes
     * from the tvTipJugada label), support of that type by every selected lottery through the LOTERIAS
     * flags, then amount greater than zero and a unit price from PRECJUGADAS. Play digits are split
     * into two-digit numbers and sorted ascending, so the same numbers typed in any order map to the
     * same stored play; a matching existing row prompts to add to its amount instead of inserting. The
     * fields tipo, precJug, tmpCant, jugada and opcJug carry results from one step to the next, so the
     * steps must run in that order. Conn is opened only when null and is closed before moving to
     * another activity.
     */
    /**
     * Reset to 0 each time showDlgTickaAnt opens the ticket-search dialog.
     */
    int rx;
    /**
     * Activity class that nextActivity starts; set by ProximaActivity just before navigating.
     */
    Class goClass;
    /**
     * Amount of the already stored matching play, filled by isJugExist and read by the add-more
     * dialog in insertDetTicket.
     */
    int tmpCant;
    /**
     * Comma-separated lottery ids; each entry gets its own row in guardar, and an empty value
     * makes validaPorCantiad ask the user to select a lottery.
     */
    String idsLoterias = "";
    /**
     * Split on ';' in insertDetTicket, which inserts one row per entry with that entry as
     * IDLOTESUP.
     */
    String lislotselsupa = "";//este campo solo se utiliza cuando no existe una  loteria especial seleccionada para pegar ticket especial


    /**
     * Shows and enables the custom keyboard, hides lyA and lyB to make room, and closes the system
     * soft keyboard for v's window; with a null v the system keyboard is left alone.
     */
    public void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        lyA.setVisibility(View.GONE);
        lyB.setVisibility(View.GONE);

        // Hide the standard keyboard initially
        if(v!=null) ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Turns typed digits into the stored play text: 4 or 6 digits are cut into two-digit numbers,
     * sorted ascending and re-padded to two digits each. Example: "5312" becomes "53 12", then
     * [53,12], sorted [12,53], and the result is "1253". A 2 or 3 digit play stays a single
     * number, so "123" is returned as "123".
     */
    private String getJugada(String _jugada) {
        DecimalFormat df = new DecimalFormat("00");
        String[] listJug = null;
        if (_jugada.length() == 4) {//SI ES PALE
            _jugada = _jugada.substring(0, 2) + " " + _jugada.substring(2, 4);
        } else if (_jugada.length() == 6) {//SI ES TRIPLETA
            _jugada = _jugada.substring(0, 2) + " " + _jugada.substring(2, 4) + " " + _jugada.substring(4, 6);
        }
        // Without spaces the split yields one element, the whole play as one number.
        listJug = _jugada.split(" ");

        int arr[] = null;
        String jugAux = "";
        try {
            arr = convertStringArraytoIntArray(listJug);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bubble sort, ascending, so the order in which the numbers were typed does not change the
        // stored play.
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = arr.length - 1; j > i; j--) {
                if (arr[j] < arr[j - 1]) {
                    int temp = arr[j - 1];
                    arr[j - 1] = arr[j];
                    arr[j] = temp;
                }
            }
        }
        // DecimalFormat "00" pads single digits back to two characters, so 5 becomes "05"; values
        // of three digits keep all of them.
        for (int i = 0; i < arr.length; i++)
            jugAux+=String.valueOf(df.format(Integer.parseInt(""+arr[i])));
        return jugAux;
    }

    /**
     * Parses every element with Integer.parseInt and logs it; a null array gives null, and a
     * non-numeric element throws NumberFormatException to the caller.
     */
    public static int[] convertStringArraytoIntArray(String[] input) throws Exception {
        int output[] = null;
        if (input != null) {
            output = new int[input.length];
            for (int i = 0; i < input.length; i++) {
                Log.e("***CHECK*** A: ", i + "ORDENADO: " + input[i]);
                output[i] = Integer.parseInt(input[i]);
            }
        }
        return output;
    }

    /**
     * Same ascending sort and two-digit padding as getJugada, but on an array already split by the
     * caller. Example: ["9","4"] returns "0409".
     */
    public String ordenarMenMay(String[] array) {
        DecimalFormat df = new DecimalFormat("00");
        String resp = "";
        int arr[] = null;
         try {
            arr = convertStringArraytoIntArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < arr.length - 1; i++)
            for (int j = arr.length - 1; j > i; j--)
                if (arr[j] < arr[j - 1]) {
                    int temp = arr[j - 1];
                    arr[j - 1] = arr[j];
                    arr[j] = temp;
                }
        for (int i = 0; i < arr.length; i++)
            resp+=df.format(Integer.parseInt(""+arr[i]));
        return resp;
    }

    /**
     * Sends a key's text to the amount field only when it has focus; in every other case the play
     * field receives it.
     */
    private void addTextJug(String tecla) {
        if (edtCantidad.isFocused()) {
            setCant(tecla);
        } else {
            setNum(tecla);
        }
    }

    /**
     * Appends and moves the cursor to the end, so the next key press keeps extending the value.
     */
    private void setCant(String valor) {
        edtCantidad.append(valor);
        edtCantidad.setSelection(edtCantidad.getText().length());
    }

    private void setNum(String valor) {
        edtJugada.append(valor);
        edtJugada.setSelection(edtJugada.getText().length());
    }

    /**
     * Empty amount shows a message and focuses the field; a positive amount loads the price for
     * the current tipo, which is the value an earlier JugValidador call left (checkEnter calls it
     * first), and then requires JugValidador to pass again. Zero or negative amount, or no price,
     * fails with a message.
     */
    private boolean CantValidador() {
        boolean isOk = true;
        if (edtCantidad.getText().toString().equals("")) {
            datosEqp.showMsg("Debe digitar la cantidad");
            isOk = false;
            edtCantidad.requestFocus();
        } else {
            if (modfecha.getTextFloatVal(edtCantidad.getText().toString()) > 0) {
                chkPrecJug(tipo);
                Log.e("PER G", "SALE: TPJ   " + tipo);
                Log.e("PER G", "VAL X CANT  " + tipo);
                // A price of -1 from chkPrecJug fails this check, so a type with no price row
                // cannot be saved.
                if (precJug > 0) {//si la jugada actual tiene precio, entonces se valida la jugada
                    isOk = false;
                    if (JugValidador()) isOk = true;
                } else {
                    datosEqp.showMsg("El precio de la Jugada no es válido");
                    isOk = false;
                }
            } else {
                datosEqp.showMsg("La cantidad digitada no es válida");
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Accepts only 2, 3, 4 or 6 characters, sets tipo from the type label text, then requires
     * every selected lottery to support that type. For pega 3 and pega 4 (types 5 and 6) opcJug
     * must also be set, otherwise the play is rejected.
     */
    private boolean JugValidador() {
        boolean isOk = true;
        if (edtJugada.getText().toString().equals("")) {
            datosEqp.showMsg("Debe digitar la jugada");
            isOk = false;
            edtJugada.requestFocus();
        } else {
            if (edtJugada.getText().length() != 2 && edtJugada.getText().length() != 3 &&
                    edtJugada.getText().length() != 4 && edtJugada.getText().length() != 6) {
                datosEqp.showMsg("El formato de la jugada no es válido.<br>" +
                        "QUINIELA: " +
                        "##<br>PALE: ####<br>" +
                        "TRIPLETA: ######<br>" +
                        "SUPER PALE: ####<br>" +
                        "PEGA 3: ### L/C<br>" +
                        "PEGA 4: #### L/C");
                isOk = false;
            } else {
                tipo = -1;
                Log.e("PER G", "ENTRA: TPJ   " + tipo);
                tipo = getidTpJ(tvTipJugada.getText().toString());
                if (tipo != -1) {
                    isOk = false;
                    if (isloteSopTpJug(tipo)) isOk = true;
                    else isOk = false;
                    if (isOk) {
                        Log.e("PER G", " isloteSopTpJug SI");
                        // Pega 3 and pega 4 need the line or combination choice, because it
                        // becomes part of the stored play text.
                        if (tipo == 5 || tipo == 6)
                            if (opcJug.equals("")) {
                                datosEqp.showMsg("Error, No se puede guardar esta jugada sin especificar si es (Lineal O Combinada)");
                                isOk = false;
                            }
                    }
                } else {
                    datosEqp.showMsg("Tipo de Jugada no es valida");
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    /**
     * Checks each id in idsLoterias against the flag for the given type; the loop does not stop
     * early, so every rejecting lottery shows its own message, and any single rejection makes the
     * result false. Type ids outside 1 to 6 pass unchecked.
     */
    private boolean isloteSopTpJug(int _tpjug) {
        boolean isO = true;
        String[] listLot = idsLoterias.split(",");

        for (int x = 0; x < listLot.length; x++) {
            if (_tpjug == 1) {//QUINIELA
                if (!isQuinSoplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            } else if (_tpjug == 2) {//PALE
                if (!isPalSoplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            } else if (_tpjug == 3) {//TRIPLETA
                if (!isTripSoplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            } else if (_tpjug == 4) {//SUPER PALE
                if (!isSupPalSoplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            } else if (_tpjug == 5) {//PEGA 3
                if (!isP3Soplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            } else if (_tpjug == 6) {//PEGA 4
                if (!isP4Soplote(modfecha.getTextInttVal(listLot[x]))) isO = false;
            }
        }
        return isO;
    }

    /**
     * Reads the VENP4 flag and NOMBRE for one lottery; only a flag of 1 returns true. A missing
     * lottery row returns false without a message.
     */
    private boolean isP4Soplote(int _idlot) {
        boolean isO = false;
        String sql = "SELECT " + "   VENP4" + ",NOMBRE" +
                "   FROM LOTERIAS" +
                " WHERE IDLOTERIA=" + _idlot + "  ";
        Log.e("PRINT", "SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA=" + _idlot + "  ");
        Cursor curD = Conn.rawQuery(sql, null);
        if (curD != null)
            if (curD.moveToFirst()) {
                if (curD.getInt(0) == 1) isO = true;
                else
                    datosEqp.showMsg("La Loteria (" + curD.getString(1) + ") no permite jugadas de Super Pales");
                closeCur(curD);
            }
        return isO;
    }

    /**
     * Same check as isP4Soplote but on the VENP3 flag.
     */
    private boolean isP3Soplote(int _idlot) {
        boolean isO = false;
        String sql = "SELECT " + "   VENP3" + ",NOMBRE" +
                "   FROM LOTERIAS" +
                " WHERE IDLOTERIA=" + _idlot + "  ";
        Log.e("PRINT", "SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA=" + _idlot + "  ");
        Cursor curD = Conn.rawQuery(sql, null);
        if (curD != null)
            if (curD.moveToFirst()) {
                if (curD.getInt(0) == 1) isO = true;
                else
                    datosEqp.showMsg("La Loteria (" + curD.getString(1) + ") no permite jugadas de Super Pales");
                closeCur(curD);
            }
        return isO;
    }

    /**
     * Stores the target so nextActivity, which reads goClass, can start it.
     */
    private void ProximaActivity(Class classAc) {
        goClass = classAc;
        nextActivity();
    }

    /**
     * True when getPackageInfo finds the given package name; NameNotFoundException means it is not
     * installed.
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Closes the database before leaving, starts goClass, and finishes this activity so back does
     * not return to it.
     */
    private void nextActivity() {
        ClosedbConn();
        Intent i = new Intent();
        i.setClass(CrearTicket.this, goClass);
        startActivity(i);
        finish();
    }

    /**
     * Does nothing when isLoteOpen is false. A bad play plays the invalid-key sound. With tgbFijar
     * checked the amount is reused and the play is saved at once; otherwise the first Enter in the
     * play field moves focus to the amount, and Enter from the amount field saves.
     */
    private void checkEnter(AudioManager audioManager) {
        if (isLoteOpen()) {
            Log.e("PER G", "VALIDA POR ENTER   " + tipo);
            if (JugValidador()) {
                Log.e("PER G", " JugValidador SI");
                if (tgbFijar.isChecked()) {
                    validaPorCantiad();
                } else {
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
                    if (edtJugada.isFocused()) {
                        edtCantidad.requestFocus();
                    } else {
                        validaPorCantiad();
                    }
                }
            } else {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_INVALID);
            }
        }
    }

    /**
     * Saves only after the amount and play checks pass and at least one lottery is selected, then
     * reloads the ticket list with askCargaList.
     */
    private void validaPorCantiad() {
        if (CantValidador()) {
            if (idsLoterias.equals("")) ShowMsgSelLote();
            else {
                guardar();
                new askCargaList().execute();
            }
        }
    }

    /**
     * Inserts the same play once per selected lottery, with the amount read as an integer through
     * getTextInttVal, then clears the fields.
     */
    private void guardar() {
        String[] listLot = idsLoterias.split(",");
        jugada = edtJugada.getText().toString();
        for (int i = 0; i < listLot.length; i++) {
            insertDetTicket(edtJugada.getText().toString(), modfecha.getTextInttVal(edtCantidad.getText().toString()), tipo,
                    modfecha.getTextInttVal(listLot[i]), precJug);
        }
        limpCampos();
    }

    /**
     * Normalizes the play with getJugada into the shared jugada field. If this lottery already has
     * the play in the open ticket, a dialog offers to add the new amount; otherwise new rows are
     * inserted. Example: stored 50, new 25, so the confirm sets CANTIDAD to 75 and IMPORTE to 75
     * times precJug. A negative type id only shows a message.
     */
    private void insertDetTicket(String _jugada, int canJug, int tiJu, int idlots, float prec) {
        Log.e("SERVER ", " LLEGA JUG : " + _jugada + " tipo: " + tiJu);
        jugada = getJugada(_jugada);
        Log.e("SERVER ", "CONV JUG : " + jugada);

        if (tiJu > -1) {
            if (isJugExist(jugada, idlots, tiJu)) {
                // The dialogs of several lotteries are answered later: each keeps its own play and amount.
                final String jugExist = jugada;
                final int cantExist = tmpCant;
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
                dlgAlert.setTitle(getString(R.string.app_name));
                dlgAlert.setMessage("1. Ya esta jugada " + jugada + " existe en este ticket en la (" + getNomLote(idlots) + ") de $( " + modfecha.getNumEnt(tmpCant) + " )" +
                        "\n\nDeseas agregarle $( " + modfecha.getNumEnt(canJug) + " ) mas para que sea un total de $( " + modfecha.getNumEnt(tmpCant + canJug) + " )?");
                dlgAlert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored pega 3 and pega 4 rows carry the opcJug suffix, so the UPDATE
                        // must match on the same text isJugExist searched for.
                        jugada = jugExist;
                        if (tiJu == 5 || tiJu == 6)
                            jugada += opcJug;
                        // ID=-1 marks rows of the ticket still being built, so finished tickets
                        // are never changed here.
                        String sql = "UPDATE  TEMPJUGADAS " +
                                " SET CANTIDAD=" + (cantExist + canJug) +
                                ",IMPORTE=" + ((cantExist + canJug) * precJug) + "" +
                                "  WHERE  JUGADA='" + jugada + "' AND IDLOTERIA=" + idlots +
                                " AND ID=-1 ";
                        Conn.execSQL(sql);
                        new askCargaList().execute();
                        new askCargaList().execute();
                        dialog.dismiss();
                    }
                });
                dlgAlert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlgAlert.create().show();
            } else {
                if (tiJu == 5 || tiJu == 6)
                    jugada += opcJug;
                //INSERTA EL DETALLE DE LA JUGADA EN SQLITE
                String sql = "";
                String idLotSuper = "-1";
                boolean isOk = true;
                // For super pale with isSupLotEsp set, the lottery must have a linked lottery in
                // LOTERIAS; "-1" means none, so no row is inserted and a message is shown.
                if (tiJu == 4)
                    if (isSupLotEsp) {//Si la loteria esta especificada el super pale, se pega solo en la loteraia seleccionada
                        idLotSuper = getidSupa(idlots);
                        if (idLotSuper.equals("-1")) {
                            datosEqp.showMsg("Atencion, La loteria(" + getNomLote(idlots) + "), no tiene loteria asociada para realizar super pale");
                            isOk = false;
                        }
                    }
                if (isSupLotEsp) {
                    if (isOk) {
                        sql = "INSERT INTO TEMPJUGADAS  (ID,JUGADA,CANTIDAD,IDJUGADA" +
                                " ,IDLOTERIA,PRECIO,IMPORTE,IDLOTESUP)" +
                                "VALUES(-1,'" + jugada + "'," + canJug + " ," + tiJu + " ,"
                                + idlots + " , " + prec + "  , " + (canJug * prec) + ", '" + idLotSuper + "' ) ";
                        Conn.execSQL(sql);
                    }
                } else {
                    // One row per entry. Example: "3;7" inserts two rows for the same play and
                    // lottery, with IDLOTESUP '3' and '7'.
                    String[] idlossup = lislotselsupa.split(";");
                    for (int x = 0; x < idlossup.length; x++) {
                        sql = "INSERT INTO TEMPJUGADAS  (ID,JUGADA,CANTIDAD,IDJUGADA" +
                                " ,IDLOTERIA,PRECIO,IMPORTE,IDLOTESUP)" +
                                "VALUES(-1,'" + jugada + "'," + canJug + " ," + tiJu + " ," + idlots + " , " + prec + "  , " + (canJug * prec) +
                                ", '" + idlossup[x] + "' ) ";
                        Conn.execSQL(sql);
                    }
                }
            }
        } else datosEqp.showMsg("El Tipo de Jugada no es valido");
    }

    /**
     * Returns the IDLOTESUP column as text, or "-1" when the lottery has no row.
     */
    private String getidSupa(int idlots) {
        String idLotsup = "-1";
        String sql = "SELECT " + "   IDLOTESUP" +
                "   FROM LOTERIAS" +
                " WHERE IDLOTERIA=" + idlots + "  ";
        Cursor curD = Conn.rawQuery(sql, null);
        if (curD != null)
            if (curD.moveToFirst()) idLotsup = curD.getString(0);
        curD.close();
        return idLotsup;
    }

    /**
     * Sets precJug from PRECJUGADAS for the given type, which shadows the tipo field, and also
     * returns it; with no row it stays -1 and a message tells the user the play cannot be made.
     */
    private float chkPrecJug(int tipo) {
        precJug = -1;
        String sql = "SELECT " +
                " PRECIO " +
                " FROM PRECJUGADAS " +
                " WHERE IDJUGADA= " + tipo + "  ";
        datosEqp.log(sql);
        Cursor curP = Conn.rawQuery(sql, null);
        if (curP != null)
            if (curP.moveToFirst()) {
                precJug = curP.getFloat(0);
                datosEqp.log("PREC= " + precJug + "  ");
            }
        curP.deactivate();
        curP.close();
        if (precJug == -1)
            datosEqp.showMsg("Este tipo de jugadas no tiene precio establecido, por lo tanto no se puede realizar");
        return precJug;
    }

    /**
     * Shows msgFinal in an info dialog whose OK button only closes it.
     */
    public void showMsgCall(final String msgFinal, final boolean isQ, final boolean isP, final boolean isT) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(msgFinal);
        alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Keeps the amount while tgbFijar is checked, so a series of plays can share one amount; the
     * play field is always cleared and refocused for the next entry.
     */
    private void limpCampos() {
        if (!tgbFijar.isChecked()) {
            edtCantidad.setText("");
        }
        edtJugada.setText("");
        edtJugada.requestFocus();
    }

    /**
     * Matches on the play text, with opcJug appended for types 5 and 6, and on the lottery, among
     * ID=-1 rows; the type is not part of the match. When a row is found its CANTIDAD goes into
     * tmpCant for the add-more dialog.
     */
    private boolean isJugExist(String _jug, int idlots, int tiJu) {
        String jugadaAux = _jug;
        boolean isOk = true;
        if (tiJu == 5 || tiJu == 6)//si es P3 O P4
            jugadaAux += opcJug;
        String sql = "SELECT " +
                "   JUGADA,CANTIDAD" +
                "  FROM TEMPJUGADAS " +
                " WHERE JUGADA='" + jugadaAux + "' AND ID=-1 AND IDLOTERIA=" + idlots;
        Cursor curD = Conn.rawQuery(sql, null);
        if (curD != null)
            if (curD.moveToFirst()) {
                tmpCant = curD.getInt(1);
            } else isOk = false;
        curD.deactivate();
        curD.close();
        return isOk;
    }

    /**
     * Saves a drawable into MediaStore to get a content Uri, then offers it as a PNG with text and
     * subject through the system chooser, granting read access to the Uri.
     */
    private void shareIntent() {
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_paypal);
        ContentResolver cr = this.getContentResolver();
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(cr, icon, "title", null));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "My Custom Text ");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject text");
        startActivity(Intent.createChooser(shareIntent, "Share this"));
    }

    /**
     * Backspace for the custom keyboard: removes the last character of the play field when it has
     * focus, otherwise of the amount field, and keeps the cursor at the end. An empty field is
     * left unchanged.
     */
    private void deleteText() {
        if (edtJugada.isFocused()) {
            if (edtJugada.getText().toString().length() > 0) {
                edtJugada.setText(edtJugada.getText().toString().substring(0, edtJugada.getText().length() - 1));
                edtJugada.setSelection(edtJugada.getText().length());
            }
        } else {
            if (edtCantidad.getText().toString().length() > 0) {
                edtCantidad.setText(edtCantidad.getText().toString().substring(0, edtCantidad.getText().length() - 1));
                edtCantidad.setSelection(edtCantidad.getText().length());
            }
        }
    }

    /**
     * Loads the keyboard layout using the keyboard_per_gc mode id; valTag is only logged.
     */
    private void setKeyBoPerC(String valTag) {
        Log.e("SERVER ", " setKeyBoPerC : " + valTag);
        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard, R.integer.keyboard_per_gc);
        mKeyboardView.setKeyboard(mKeyboard);
    }

    /**
     * Returns true when datosEqp reports internet available; otherwise it calls showSmsNoIntDisp
     * and returns false.
     */
    private boolean getIsInternet() {
        boolean isInter = false;
        if (datosEqp.isInternetHab()) {
            isInter = true;
        } else {
            datosEqp.showSmsNoIntDisp();
        }
        return isInter;
    }

    /**
     * Opens the database at the path in the dbpath string resource, only when Conn is still null.
     */
    private void OpendbConn() {
        if (Conn == null)
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the handle if it was opened; the reference itself is kept.
     */
    private void ClosedbConn() {
        if (Conn != null) Conn.close();
    }

    /**
     * The settings item is consumed without further action; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells the user all lotteries are closed; pressing OK clicks btnVolver, so the user leaves
     * this screen.
     */
    private void showMsgLoteClose() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle("Loterias Cerradas");
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage("Ya han cerrado todas las loterias, por favor regrese mañana");
        alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnVolver.performClick();
            }
        });
        alertDialog.show();
    }

    /**
     * Loads the highest IDTICKET into idTicket; with an empty SECUENCIAS table idTicket keeps its
     * previous value.
     */
    public void getLastSec() {
        String sql = "SELECT IDTICKET FROM SECUENCIAS ORDER BY IDTICKET DESC LIMIT 1";
        Cursor curS = Conn.rawQuery(sql, null);
        if (curS != null)
            if (curS.moveToFirst())
                idTicket = curS.getInt(0);
        curS.deactivate();
        curS.close();
    }

    /**
     * No WHERE clause, so every SECUENCIAS row is incremented; with the single row that
     * getLastSec reads, the ticket sequence moves up by one.
     */
    public void setLastSec() {
        String sql = "UPDATE SECUENCIAS" +
                "  SET  IDTICKET=IDTICKET+1 ";
        Conn.execSQL(sql);
    }

    /**
     * The first back press hides the custom keyboard and shows the layouts again; a back press
     * with the keyboard hidden clicks btnVolver. Returning true stops the default back handling
     * from finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mKeyboardView.isShown()) {
                mKeyboardView.setVisibility(View.GONE);
                lyA.setVisibility(View.VISIBLE);
                lyB.setVisibility(View.VISIBLE);
            } else btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shown only while isLoteOpen is true. Asks for a ticket number of at most 6 digits, prefilled
     * with the last ticket from datosEqp. An empty entry reopens the dialog with a message;
     * otherwise idTicket is set and askBuscTikAnt starts the search.
     */
    void showDlgTickaAnt() {
        rx = 0;
        if (isLoteOpen()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Numero de ticket a Buscar");
            LayoutInflater inflater = LayoutInflater.from(this);
            View amenuItemView = inflater.inflate(R.layout.dlginputbox, null);
            // Set up the input
            final EditText input = (EditText) amenuItemView.findViewById(R.id.edtNoTicket);
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(6), filter
            });
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(amenuItemView);

            if (!datosEqp.getLastTck().equals("")) {
                input.setText(datosEqp.getLastTck());
                input.setSelection(input.getText().length());
            }

            // Set up the buttons
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideSoftKeyboard(input);
                    dialog.dismiss();
                    // The dialog is dismissed first, so an empty entry opens a new one instead of
                    // keeping the old one on screen.
                    if (input.getText().toString().equals("")) {
                        showDlgTickaAnt();
                        datosEqp.showMsg("Aun no se ha digitado el numero del ticket, digitelo ahora.");
                    } else {
                        idTicket = modfecha.getTextInttVal(input.getText().toString());
                        new askBuscTikAnt().execute();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /*
     * Lets the user build a lottery ticket: choose lotteries still open at the current hour, turn
     * typed numbers into plays, copy stored plays to other lotteries, and share the finished ticket as
     * an image. A lottery query feeds a multi-choice dialog whose confirmed choice fills strLote2 and
     * idsLoterias2. The plays are then written through insertDetTicket, each call preceded by
     * chkPrecJug so that precJug holds the price read next. After each write batch, askCargaList runs
     * to reload the list. Padding helpers lay out fixed-width receipt text, and a listener edits or
     * deletes rows of TEMPJUGADAS in a review dialog.
     */


    /**
     * Asks for the lotteries that should receive the plays stored in TEMPJUGANT under
     * idLoteJugada, then copies each row to every chosen lottery. An active lottery is listed only while
     * its closing time for the current day type is later than modfecha.getHora(), compared as
     * text. If no lottery is open, isLoteClose is set and the dialog opens empty.
     */
    private void showPregSelLoteMonto(final String jugadaSel, final int montoSel, final int idLoteJugada) {
        ArrayList<String> nomLotes= new ArrayList<String>();
        ArrayList<String> idLotes= new ArrayList<String>();
        Cursor c = null;
        final boolean[] checkedLotes = new boolean[35];
            //HASTA 35 LOTERIAS
        if (isDomingo) {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERREDOM > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        } else if (isSabado) {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRESAB > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        } else {
            c = Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRELAV > '" + modfecha.getHora() + "' AND ACTIVA =1 ", null);
        }

        if (c != null) {
            //Moverse al primer registro:
            if (c.moveToFirst()) {
                int recorrer=0;
                while (!c.isAfterLast()) {
                    // Only the first row presets the selection and the button text, so the button
                    // shows a lottery even if the user closes the dialog with Cancelar.
                    if (recorrer==0) {
                        checkedLotes[recorrer] = false;
                        strLote2 = c.getString(0);
                        idsLoterias2 = c.getString(1);
                        btnLoterias.setText(strLote2);
                    } else {
                        checkedLotes[recorrer] = false;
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
        builder.setMultiChoiceItems(nomLote, checkedLotes, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //'which' es el indice de la loteria marcada o desmarcada
                checkedLotes[which] = isChecked;
            }
        });
        builder.setCancelable(false);
        builder.setTitle("Las jugadas del la (" + jugadaSel + ") jugar en: ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                strLote2 = "";
                idsLoterias2 = "";
                // checkedLotes is indexed in step with arrnomLote and arrIdLote. Only positions
                // the dialog toggled can be true, so the gets stay within the listed lotteries.
                for (int i = 0; i < checkedLotes.length; i++) {
                    if (checkedLotes[i]) {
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
                            AlertDialog.Builder alert = new AlertDialog.Builder(CrearTicket.this,R.style.AppCompatAlertDialogStyle);
                            alert.setTitle("Digite la cantidad a jugar\n(" + arrLotex[mj] + ")");
                            LayoutInflater li = LayoutInflater.from(CrearTicket.this);
                            final View dlgnNoTicket = li.inflate(R.layout.dlginputbox, null);
                            final EditText input = (EditText) dlgnNoTicket.findViewById(R.id.edtNoTicket);
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), filter});
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            alert.setView(dlgnNoTicket);
                            final int finalMj = mj;
                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
                            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                            // rx counts shown dialogs, not confirmed ones. By the time any OK is
                            // pressed, it already equals the number of lotteries.
                            rx++;
                        }
                    } else {
                        //JUGADA CON MULTIPLES CANTIDADES.
                        Cursor c= null;
                        Log.e("ENTRA "," NO CANT REQ");
                        for (int mj=0;mj<idLoteriax.length;mj++) {
                            Log.e("ENTRA "," LT SEL: "+idLoteriax[mj]);
                            // The same TEMPJUGANT rows are read once per chosen lottery. With
                            // three plays and two lotteries, six detail rows are inserted.
                            c = Conn.rawQuery("SELECT  IDJUGADA  ,JUGADA,CANTIDAD      FROM TEMPJUGANT    WHERE      IDLOTERIA=" + idLoteJugada + " ORDER BY  IDLOTERIA ASC  ", null);
                            if (c != null) {
                                    if (c.moveToFirst()) {
                                        cantReg = c.getCount();
                                        while (!c.isAfterLast()) {
                                            tipo = c.getInt(0);
                                            jugada = c.getString(1);
                                            chkPrecJug(tipo);
                                            insertDetTicket(jugada, c.getInt(2), tipo, modfecha.getTextInttVal(idLoteriax[mj]), precJug);
                                            c.moveToNext();//Moverse
                                        }
                                    }
                                }
                            c.deactivate();
                            c.close();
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
    public boolean isReadyComb(String str,boolean isQ,boolean isP,boolean isT){
        boolean isPar=true;
        if (str.length()>4) {//por ejemplo 22 33
                    if (str.replace(" ","").length() % 2 != 0) {
                        isPar=false;
                        datosEqp.showMsg("TAM: |"+str.replace(" ","")+"|");
                        showMsgCall("Al parecer hay un error en la digitacion de los numeros, por favor corrijalos e intente de nuevo Ej: 01 no 1 debe ser ##", isQ, isP, isT);

                    }
        }else{
            showMsgCall("Debe digitar al menos dos parejas de numeros Ej: 01 25", isQ,isP,isT);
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
    private  void combinar(String str,boolean isQ,boolean isP,boolean isT,int cantQ,int cantP,int cantT){
        if (isReadyComb(str,isQ,isP,isT)) {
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
                        if (isQ) {
                            SendInsert(numsArr[i], cantQ, 1);
                        }

                // Starting j at i + 1, and k at j + 1, makes each pair and triple appear once, in
                // input order.
                for (int j = i + 1; j < numsArr.length; j++) {
                    if (isP) {
                        if (i < numsArr.length - 1) {
                            System.out.println(j + " ======" + numsArr[i] + "-" + numsArr[j]);
                            SendInsert(numsArr[i] + numsArr[j], cantP, 2);
                        }
                    }
                    for (int k = j + 1; k < numsArr.length; k++) {
                        if (isT) {
                            if (j < numsArr.length - 1) {
                                SendInsert(numsArr[i] + numsArr[j] + numsArr[k], cantT, 3);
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
        AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);

        LayoutInflater li = LayoutInflater.from(this);
        final View dlgVewTicket = li.inflate(R.layout.dlgshowticket, null);

        final TextView tvmsg = (TextView) dlgVewTicket.findViewById(R.id.tvMensaje);
        tvmsg.setTypeface(Typeface.MONOSPACE);
        tvmsg.setTextSize(14);

        tvmsg.setText(Html.fromHtml("<center>"+msg+"</center>"));
        alert.setView(dlgVewTicket);

        alert.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                btnImprimir.performClick();
            }
        });
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Lists that combinar empties before each new combination run.
     */
    ArrayList<String> arlQuin= new ArrayList<String>();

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
    public void onClickApp(Bitmap bitmap, float monto) {
        final String fileName="Ticket-"+String.valueOf(idTicket)+".png";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);


        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            // For PNG the quality argument is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();
            Log.d("tag", "Saved FOTO");
            Intent i= new Intent();
            i.setPackage("com.whatsapp");
            i.setAction(Intent.ACTION_SEND);
            // The file is exposed through a content URI from the FileProvider with this authority.
            // The read-permission flag lets the receiving app open that URI.
            Uri imageUri = FileProvider.getUriForFile(this, "com.welrinia.lotteryventa.provider", file);
            i.putExtra(Intent.EXTRA_TEXT,settings.getString("nomb", "Banca Demo")+ "\n" + "Ticket-" + String.valueOf(idTicket)+"\n" + "Monto: " + modfecha.getNumDec(monto));
            i.putExtra(Intent.EXTRA_STREAM, imageUri);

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
    private Bitmap getBitmapFromViewUsingCanvas(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    protected Bitmap convertViewToBitmap(TextView view) {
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
    AlertDialog dialogLote2;

    /*
     * Activity code that turns pending plays stored in local SQLite tables into a ticket on a remote
     * server and shows the result. askCargaList reads TEMPJUGADAS rows into the list view and computes
     * the total and row count. askEnvTicket serializes every TEMPJUGADAS row into one request; on an
     * OK reply it stores the ticket id, series, date and time and starts askConfTicket, and it shows
     * dialogs for rejected plays or closed lotteries. askBuscTikAnt fetches the plays of the ticket in
     * idTicket into TEMPJUGANT and prompts once per lottery, and askCompress renders a text view to
     * an image and shares it. All tasks share Conn, datosEqp, modfecha, settings and ctx, which must
     * be set before any task is executed.
     */
    /**
     * Its fields are the state shared by the nested tasks and listeners. Background steps write
     * idTicket, total and cantReg, and the post-execute steps on the UI thread read them.
     */

    /**
     * Kept as a field so the cancel button created inside askEnvTicket's post-execute step can
     * dismiss the rejected-plays dialog later.
     */
    AlertDialog adJugRec;
    /**
     * Rows of the rejected-plays dialog, rebuilt from scratch for each JRE reply.
     */
    ArrayList<buscResCuota> resultsjre;
    /**
     * serie, fecha and hora come from fields 1 to 3 of an OK reply. fechored is sent as the dt
     * parameter of the ticket request.
     */
    String serie = "", fecha = "", hora = "", fechored = "";
    /**
     * Query-string suffix with amount, play count and ticket id, built just before askConfTicket
     * is started.
     */
    String dtconf = "";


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
     * Fetches the plays of ticket idTicket from the server, replaces TEMPJUGANT with them and asks
     * about each lottery found. A progress dialog is shown from onPreExecute until the result has
     * been handled.
     */
    public class askBuscTikAnt extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Cargando</font>"),
                    Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"),
                    false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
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
            if (dialog != null) {
                dialog.dismiss();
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
    public class askCompress extends AsyncTask<Void, Void, Void> {
        Uri bmpUri;
        TextView tvTitticket;

        public askCompress(TextView tvTrc) {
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
                responseText = transporte.enviarPost(datosEqp.getUrl() + "/rctck_v4_vlv.php", datosEqp.getdsp(), datosEqp.getIdEqp(), fechored, totals, jugadas, settings.getString("cdc", ""));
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


    /*
     * Activity that confirms a ticket with a server in the background, then records it, optionally
     * prints it and finishes by either sending it with EnvWhatApp or resetting the screen. Before
     * askConfTicket runs, the caller sets idTicket, dtconf, isimptick and isSendWhatapp, because the
     * task reads these fields. Print results come back through OnReadyListener, which can retry
     * printing or call ResetTodo. CountDownRunner calls doWork about once a second until its thread is
     * interrupted.
     */


    /**
     * The request runs in doInBackground, and the result is handled in onPostExecute on the UI
     * thread. The two methods share state through the responseText field.
     */
    public class askConfTicket extends AsyncTask<Void, Void, Void> {

        String responseText = "";
        private ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'></font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            Window window=dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.col_app_back_dialog);
            // Gives the progress dialog to the handler, so the handler can reach it while the
            // request is running.
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is closed first, so it never stays under the result or retry
            // dialog.
            if (dialog != null) dialog.dismiss();
            // An empty response counts as a failed send and shows the retry dialog instead.
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText,ctx);
                // Only the exact reply "OK" counts as success. Any other reply shows the server's
                // message, and the screen is not reset.
                if(clsResp.getResp().equals("OK")) {
                    datosEqp.Toast("Se ha creado el ticket.");
                    // The ticket is recorded before printing, so it stays recorded even if
                    // printing fails.
                    datosEqp.setLastTick(""+idTicket);

                    if(isimptick){
                        // Modo de impresion configurado en el equipo
                        if(datosEqp.getModPrint()==1){
                            PrintDpp();
                        }else if(datosEqp.getModPrint()==2){
                            Printv();
                        }else if(datosEqp.getModPrint()==3){
                            // Only mode 3 is wrapped. Its exception is shown and logged, and the
                            // flow still goes on to EnvWhatApp or ResetTodo.
                            try {
                                Print3();
                            } catch (Exception e) {
                                datosEqp.showMsg("ERR "+e.getMessage());
                                Log.e("AA", "LG ERR "+e.getMessage());
                            }
                        }
                    }

                    // Exactly one of these two runs. EnvWhatApp takes the place of the reset here.
                    if(isSendWhatapp){
                        EnvWhatApp();
                    }else{
                        ResetTodo();
                    }
                }else{
                    datosEqp.showMsg(clsResp.getMsg());
                }

            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                dialog.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // A new task instance is created because an AsyncTask can run only
                                // once. It reuses the current idTicket and dtconf.
                                new askConfTicket().execute();
                            }
                        });
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Transporte transporte = new Transporte();
            String strUrl;

            strUrl = datosEqp.getUrl() + "cftck_vlv.php?d=" + datosEqp.getdsp() + "&i=" + datosEqp.getIdEqp() + dtconf + "&c=" + settings.getString("cdc", "");

            // The URL passes through modfecha.getStrUrl before Transporte sends it.
            responseText = transporte.enviar(modfecha.getStrUrl(strUrl));

            // Logging happens only when the resource string showtraza equals "1".
            if(getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + strUrl);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class OnReadyListener implements Impresion_Ticket.InterfOutPrint {
        @Override
        public void outPrint(boolean isError, String msgError) {
            // Resets only on error. A successful print leaves the screen as it is.
            if(isError){
                ResetTodo();
            }
        }

        @Override
        public void failedConect(final StringBuffer text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Imprimir");
            builder.setMessage("Al parecer hubo un error al imprimir.\n\nDeseas Imprimir de nuevo?");
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clsImpresion.setImprimir(text, new CrearTicket.OnReadyListener());
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResetTodo();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }


}
