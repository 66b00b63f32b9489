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

    boolean PalOk;
    boolean TRipOK;
    boolean QuinOK;
    float monmaxtick;

    int  Hours;
    int  Mins;
    long Secs;
    int idTicket;
    int cantReg;
    float total;
    float precJug;
    int rx;
    int maxJuxTick;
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

    ToggleButton tgbFijar;

    int tipo;

    String strLote2 = "";
    String idsLoterias2 = "";
    String hcierreloteSel = "";
    String tempCOm = "";
    String strLote = "", idsLoterias = "", jugada = "", opcJug = "";
    String lislotselsupa = "";
    boolean isSendWhatapp = false;
    boolean isVerTicket = false;
    boolean isDomingo = false;
    boolean isSabado = false;
    boolean isLunVie = false;

    String serie = "";
    String fecha = "";
    String hora = "";
    String fechored = "";
    boolean isWhatsappInstalled = false;
    /**
     * Read by mHandler: when set, a connected state clicks btnImprimir again, and a toast message
     * calls RePrintSms.
     */
    boolean isPendingImp = false;
    boolean isimptick = false;
    boolean isSerNeg;
    boolean isImpCol;
    boolean isSupLotEsp;

    SQLiteDatabase Conn = null;
    SharedPreferences settings;

    EditText edtJugada;

    boolean isContEsp;
    ArrayList<String>arlQuin = new ArrayList<>();
    ArrayList<String>arlPale = new ArrayList<>();
    ArrayList<String>arlTrip = new ArrayList<>();

    //BLUETOOTH DATA
    private Printer mPrinter;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothService mService = null;
    private String mConnectedDeviceName = null;
    private String strNumsComb = "";

    boolean isLoteClose = false;

    /**
     * Printer link code written by mHandler: -1 before any event, 1 connected, 2 connecting, 3
     * connection lost, 4 unable to connect.
     */
    int PrintState =-1;

    /**
     * Must stay distinct from the other request codes (1, 2 and 3).
     */
    private static final int REQUEST_CAMER = 4;

    LinearLayout lyA;
    LinearLayout lyB;
    LinearLayout lyextjug;
    TextView tvTotales;
    AlertDialog adJugRec;

    Calendar calendar;

    ModFecha modfecha;

    int tmpCant;

    EditText edtCantidad;
    String dtconf= "";

    boolean adLoaded = false;
    boolean isAdVideo = false;
    /**
     * 24-hour pattern, so a quarter past two in the afternoon formats as 14:15:00.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    boolean isAppActive = true;


    String lislotdel;
    ListView lvJugadas,lvJugadasJre;
     ArrayList<buscResCuota> resultsjre;

    DatosEquipos datosEqp;

    SharedPreferences.Editor editor;

    ServerResponses clsResp;

    Impresion_Ticket clsImpresion;

    int contMennoCon;

    long mills;

    long millse;

    Class goClass;

    boolean isPrint;

//******************************** INSTANCIAR KEYBOARD ********************************************//
    KeyboardView mKeyboardView;
    Keyboard mKeyboard;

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

    AlertDialog alertx;

    AlertDialog dialogLote2,dialogLote3;

    // Receives state and event messages from the bluetooth printer service
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // State 3 is the connected state. A print that was waiting is fired
                        // through the button's own click path before the print button is enabled.
                        case 3:
                            if (isPendingImp) {
                                btnImprimir.performClick();
                            }
                            setbtnImp(true);
                            SaveMensaje("Conectado");
                            PrintState = 1;
                            break;
                        case 2:
                            PrintState = 2;
                            // Both here and in MESSAGE_DEVICE_NAME the name is read under the
                            // bundle key "DEVICE_NAME".
                            mConnectedDeviceName = msg.getData().getString("DEVICE_NAME");
                            SaveMensaje("CONNECTING " + mConnectedDeviceName);
                            break;
                        case 1:
                            SaveMensaje("LISTEN ");
                            break;
                        case 0:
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
            } else if (primaryCode != -5 && primaryCode != -4 && primaryCode != -42) {
                setNoti("Error, debe introducir el codigo del equipo", false);
            } else if (primaryCode == -43) {
                addTextJug("+");
            } else if (primaryCode == -45) {
                addTextJug("-");
            } else if (primaryCode == -42) {
                checkEnter(audioManager);
            } else if (primaryCode == -5) {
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

    protected void showSoftKeyboard(EditText mEtSearch) {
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
        return (Build.VERSION.SDK_INT > 22);
    }

    @TargetApi(23)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

}
