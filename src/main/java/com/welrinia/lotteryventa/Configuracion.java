/*
 * Settings screen for the lottery sales app. On creation it loads integer flags from the "perfil"
 * preferences into checkboxes, and each checkbox click writes 1 or 0 back through one shared
 * editor. The navigation buttons open another screen and close this one. The print button asks
 * DatosEquipos for a printer choice, and its callback prints a greeting ticket by one of three
 * routes chosen by the stored print mode. For the Bluetooth route, onStart creates the service and
 * onResume starts it; connecting is done on demand, and mHandler prints and then stops the service
 * once it reports the connected state.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Configuracion extends AppCompatActivity {

     private static final int REQUEST_CAMER=4;
     /**
      * Charset name passed to PrinterCommand.POS_Print_Text when TEST encodes its text into bytes.
      */
     private static final String CHINESE = "GBK";

    Button btnVolver,btnDatos,btnSeguridad,btnPagos,btnNumeros,btnComision,btnImprimir,btnCambiarNombre,btnLoterias;
    CheckBox  chkCompTickMult,chkSonido,chkUseSeriePagar,chkImpJugColumna,chkImpSerneg,chkUseSerieAnular,chkPregCantCopiaTicke,chkUsarFormat12H;
    /**
     * Source of the printer Bluetooth address, the print mode, the server URL, the device id and
     * the device name used in the printing and request code below.
     */
    DatosEquipos datosEqp;
    Class goClass;
    SharedPreferences settings;
    /**
     * One editor shared by every checkbox listener and by askAgregaUsuario. Values put into it
     * are only written when commit() is called.
     */
    SharedPreferences.Editor editor;
    String NumTelefono,NomUsuario="";
    int sonido,ads;
    Impresion_Ticket clsImpresion;
    ModFecha modfecha;
    EditText input;

    private BluetoothService mService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * mHandler switches on these message codes. Only MESSAGE_STATE_CHANGE and
     * MESSAGE_UNABLE_CONNECT cause any action.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;


    boolean adLoaded=false,isAdVideo=false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        /*inicializando variables*/
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        // Reads the "ads" preference, with 1 used when the key is absent.
        ads=settings.getInt("ads",1);

        datosEqp=new DatosEquipos(this);

        // The 12-hour flag is read once here. Toggling chkUsarFormat12H later only writes the
        // preference and does not change this ModFecha instance.
        modfecha=new ModFecha(settings.getInt("uf12h",0));

        editor = settings.edit();

        // The print helper is built with the address and print mode current at creation, and
        // built again by dEQPListener.Salida once a printer has been chosen.
        clsImpresion=new Impresion_Ticket(this, datosEqp.getBTdir(),datosEqp.getModPrint());

        // Returns null on a device without Bluetooth. onStart checks for that before touching the
        // adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        chkSonido=(CheckBox)findViewById(R.id.chkSonido);
        chkUseSeriePagar=(CheckBox)findViewById(R.id.chkUseSeriePagar);
        chkUseSerieAnular=(CheckBox)findViewById(R.id.chkUseSerieAnular);
        chkPregCantCopiaTicke=(CheckBox)findViewById(R.id.chkPregCantCopiaTicke);
        chkImpJugColumna=(CheckBox)findViewById(R.id.chkImpJugColumna);
        chkImpSerneg=(CheckBox)findViewById(R.id.chkImpSerneg);
        chkCompTickMult=(CheckBox)findViewById(R.id.chkCompTickMult);
        chkUsarFormat12H=(CheckBox)findViewById(R.id.chkUsarFormat12H);

        // Each block below applies the same mapping: a stored value of exactly 1 checks the box
        // and any other value unchecks it. "sntf" defaults to 1, so it shows as checked when the
        // key is absent; every other key defaults to 0.
        if(settings.getInt("uf12h",0)==1){
            chkUsarFormat12H.setChecked(true);
        }else{
            chkUsarFormat12H.setChecked(false);
        }

        if(settings.getInt("sntf",1)==1){
            chkSonido.setChecked(true);
        }else{
            chkSonido.setChecked(false);
        }

        if(settings.getInt("ussp",0)==1){
            chkUseSeriePagar.setChecked(true);
        }else{
            chkUseSeriePagar.setChecked(false);
        }

        if(settings.getInt("ussa",0)==1){
            chkUseSerieAnular.setChecked(true);
        }else{
            chkUseSerieAnular.setChecked(false);
        }

        if(settings.getInt("precancoptick",0)==1){
            chkPregCantCopiaTicke.setChecked(true);
        }else{
            chkPregCantCopiaTicke.setChecked(false);
        }

        if(settings.getInt("impjugcol",0)==1){
            chkImpJugColumna.setChecked(true);
        }else{
            chkImpJugColumna.setChecked(false);
        }

        if(settings.getInt("impserneg",0)==1){
            chkImpSerneg.setChecked(true);
        }else{
            chkImpSerneg.setChecked(false);
        }

        if(settings.getInt("comptikmul",0)==1){
            chkCompTickMult.setChecked(true);
        }else{
            chkCompTickMult.setChecked(false);
        }

        btnDatos=(Button)findViewById(R.id.btnDatos);
        btnSeguridad=(Button)findViewById(R.id.btnSeguridad);
        btnPagos=(Button)findViewById(R.id.btnPagos);
        btnNumeros=(Button)findViewById(R.id.btnNumeros);
        btnComision=(Button)findViewById(R.id.btnComision);
        btnVolver=(Button)findViewById(R.id.btnVolver);
        btnImprimir=(Button)findViewById(R.id.btnImprimir);

        btnLoterias=(Button)findViewById(R.id.btnLoterias);
        btnCambiarNombre=(Button)findViewById(R.id.btnCambiarNombre);

        // Every listener reads isChecked() after the click has already toggled the box. It stores
        // 1 or 0 and calls commit(), which writes synchronously on the UI thread before returning.
        chkUsarFormat12H.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkUsarFormat12H.isChecked()){
                   editor.putInt("uf12h",1);
                    editor.commit();
                }else{
                   editor.putInt("uf12h",0);
                    editor.commit();
                }
            }});

        chkImpSerneg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkImpSerneg.isChecked()){
                    editor.putInt("impserneg",1);
                    editor.commit();
                }else{
                    editor.putInt("impserneg",0);
                    editor.commit();
                }
            }});

        chkImpJugColumna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkImpJugColumna.isChecked()){
                    editor.putInt("impjugcol",1);
                    editor.commit();
                }else{
                    editor.putInt("impjugcol",0);
                    editor.commit();
                }
            }});

        chkCompTickMult.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkCompTickMult.isChecked()){
                    editor.putInt("comptikmul",1);
                    editor.commit();
                }else{
                    editor.putInt("comptikmul",0);
                    editor.commit();
                }
            }});

        chkUseSeriePagar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkUseSeriePagar.isChecked()){
                    editor.putInt("ussp",1);
                    editor.commit();
                }else{
                    editor.putInt("ussp",0);
                    editor.commit();
                }
            }});



        chkUseSerieAnular.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkUseSerieAnular.isChecked()){
                    editor.putInt("ussa",1);
                    editor.commit();
                }else{
                    editor.putInt("ussa",0);
                    editor.commit();
                }
            }});


        chkPregCantCopiaTicke.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkPregCantCopiaTicke.isChecked()){
                    editor.putInt("precancoptick",1);
                    editor.commit();
                }else{
                    editor.putInt("precancoptick",0);
                    editor.commit();
                }
            }});

        // The sound box is hidden, so a user cannot click it and its listener cannot fire from the
        // UI. It is still loaded from "sntf" above.
        chkSonido.setVisibility(View.GONE);

        chkSonido.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chkSonido.isChecked()){
                    editor.putInt("sntf",1);
                    editor.commit();
                }else{
                    editor.putInt("sntf",0);
                    editor.commit();
                }
            }});




        // Each navigation button starts its target screen and then calls finish(). That keeps this
        // screen off the back stack, so Back on the target does not return here.
        btnLoterias.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goLoterias=new Intent();
                goLoterias.setClass(Configuracion.this,Loterias.class);
                startActivity(goLoterias);
                finish();
            }});


        btnSeguridad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goContra=new Intent();
                goContra.setClass(Configuracion.this,EstablecerContrasena.class);
                startActivity(goContra);
                finish();
            }});


        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goMenuPrincipal=new Intent();
                goMenuPrincipal.setClass(Configuracion.this,MenuPrincipal.class);
                startActivity(goMenuPrincipal);
                finish();
            }});



        btnNumeros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goCtrolnum=new Intent();
                goCtrolnum.setClass(Configuracion.this,ControlNumeros.class);
                startActivity(goCtrolnum);
                finish();
            }});


        btnComision.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goComision=new Intent();
                goComision.setClass(Configuracion.this,ControlComision.class);
                startActivity(goComision);
                finish();
            }});



        btnDatos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goDatos=new Intent();
                goDatos.setClass(Configuracion.this,Datos.class);
                startActivity(goDatos);
                finish();
            }});


        btnPagos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goPagos=new Intent();
                goPagos.setClass(Configuracion.this,Pagos.class);
                startActivity(goPagos);
                finish();
            }});


        btnCambiarNombre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NomUsuario=settings.getString("nomb","");
                NumTelefono=settings.getString("telf","");
                new askAgregaUsuario().execute();
            }});


        btnImprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Printing happens only in dEQPListener.Salida, after DatosEquipos calls back from
                // the printer selection.
                datosEqp.selPrintSelected(new dEQPListener());
            }});


    }





    private void TestImp3(){
        // The print socket is opened first and closed last. Every setDataCmd and printData call
        // between them goes over that socket.
        clsImpresion.setImprimirSocket();

        // Formatting commands are sent before the text they apply to. The app name goes out
        // centered, bold and with ZH applied; bold is then switched off and normal() resets the
        // style before the greeting.
        byte[] data=clsImpresion.center();
        clsImpresion.setDataCmd(data);

        data=clsImpresion.bold(true);
        clsImpresion.setDataCmd(data);

        data=clsImpresion.ZH();
        clsImpresion.setDataCmd(data);

        clsImpresion.printData(getString(R.string.app_name));


        data=clsImpresion.bold(false);
        clsImpresion.setDataCmd(data);

        data=clsImpresion.normal();
        clsImpresion.setDataCmd(data);


        clsImpresion.printData("Hola "+settings.getString("nomb","Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir");

        // The device name from DatosEquipos follows the greeting, then a blank line and the NL
        // command before the socket closes.
        clsImpresion.printData(datosEqp.getNomEqp());
        clsImpresion.printData("\n");

        data=clsImpresion.NL();
        clsImpresion.setDataCmd(data);

       clsImpresion.setCloseSocket();

    }



    private void TEST(){

        String msg,msgSaludo;

            /*IMPRIMIR NOMBRE APP*/

            msg=getString(R.string.app_name);
            // The app name is centered into 32 characters by CentrarEspacio before being encoded.
            // The two POS_Print_Text calls differ only in the fifth argument (2 here, 1 for the
            // greeting).
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(msg,32)+"\n", CHINESE, 0,0,2,0));


            // The greeting uses the stored "nomb" name, or "Usuari@" when none is saved. The extra
            // newlines append blank lines after it.
            msgSaludo="Hola "+settings.getString("nomb","Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir\n";

            msgSaludo+="\n";

            msgSaludo+="\n";
            SendDataByte(PrinterCommand.POS_Print_Text(msgSaludo+"\n", CHINESE, 0,0,1,0));


        // The service is stopped and dropped after a single test print. A later print through mode
        // 2 gets a new one from ConnectDevice.
        if (mService != null) {
            mService.stop();
            mService = null;
        }

    }

    private void SendDataByte(byte[] data) {

        // 3: estado conectado del servicio Bluetooth
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);

    }

    /**
     * Pads the word with spaces until its length equals range, alternating sides and starting on
     * the left. For example, "ABC" with range 8 gives faltante 5, producing "   ABC  " (three
     * spaces left, two right). A word already at or over range makes faltante zero or negative and
     * is returned unchanged.
     */
    public  String CentrarEspacio(String palabra,int range){

        int paso=0;
        int faltante=range-palabra.length();



        while(paso<faltante){
            if(paso%2==0){
                palabra=" "+palabra;
            }else{
                palabra=palabra+" ";

            }
            paso++;
        }

        return palabra;
    }











    /**
     * Builds a tagged template of {reset}, {center}, {b} and {br} markers and hands it to
     * Impresion_Ticket.setImprimir for the mode-1 printer. The two "{reset} {br}" lines add blank
     * lines at the end.
     */
    private void PrintDpp(){

        StringBuffer textData = new StringBuffer();

        textData.append("" +
                "{reset}{center}{b}"+getString(R.string.app_name)+"{/b}{br}"+
                "{reset}{center}Hola "+settings.getString("nomb","Usuari@")+". Gracias por usar Lottery Ventas, ya tu dispositivo esta configurado para imprimir{br}" +
                "{reset} {br}" +
                "{reset} {br}");

        clsImpresion.setImprimir(textData);
    }

    private void ConnectDevice(){
        // Connects only when the stored address is a valid Bluetooth address; otherwise nothing
        // happens and no message is shown. The result arrives later in mHandler, not here.
        if(BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            if (mService == null)
                BluetoothServiceInit();
            mService.connect(device);
        }
    }

    private void BluetoothServiceInit() {
        // Binds the service to mHandler, so its state reports come back on the thread that created
        // the handler.
        mService = new BluetoothService(this, mHandler);

    }

    /**
     * Created as a field during activity construction, so it uses the main looper and can show
     * toasts and run TEST directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // State 3 is the connected state also tested in SendDataByte. Reaching it
                        // triggers exactly one TEST print, and TEST then stops the service.
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Conectado",Toast.LENGTH_SHORT).show();

                            TEST();
                            break;

                    }
                    break;
                case MESSAGE_WRITE:

                    break;
                case MESSAGE_READ:

                    break;
                case MESSAGE_DEVICE_NAME:

                    break;
                case MESSAGE_TOAST:
                    break;
                case MESSAGE_CONNECTION_LOST:
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    // Failure to connect is only reported with a toast. The service is left as it
                    // is.
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // With no adapter, no service is ever created. When Bluetooth is off, the system enable
        // request is launched and no service is created on this call; a service is created only
        // when Bluetooth is already on and none exists yet.
        if( mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                if (mService == null)
                    BluetoothServiceInit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if (mService != null) mService.stop();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if (mService != null) {
            // The service is started only from state 0; any other state leaves it alone. This
            // method is synchronized on the activity.
            if (mService.getState() == BluetoothService.STATE_NONE) {
                // Start the Bluetooth services
                mService.start();
            }
        }

    }





    void showMsg(String _title, String _msg) {

        // Shows an information dialog whose OK button has an empty listener. The standard
        // AlertDialog behavior dismisses the dialog on that press.
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setTitle(_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is redirected to the Volver button, so it opens MenuPrincipal and finishes this
        // screen. Returning true stops the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            btnVolver.performClick();

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource. As a result, no item, including
        // action_settings, is added by this activity.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void ProximaActivity(Class activity){
        goClass=activity;
        nextActivity();
    }

    private void nextActivity(){

        ClosedbConn();
        Intent goNuevaActividad=new Intent();
        goNuevaActividad.setClass(Configuracion.this,goClass);
        startActivity(goNuevaActividad);
        finish();

    }

    private void ClosedbConn(){

    }

    /**
     * Sends the stored name and phone to the server's getusu.php and reports the result. A
     * progress dialog stays up from onPreExecute until onPostExecute.
     */
    public class askAgregaUsuario extends AsyncTask<Void,Void,Void>{
        ProgressDialog dialog=null;
        final DlgHandler handler=new DlgHandler();
        String responseText="";

        @Override
        protected void onPreExecute() {
            // The fourth argument is the indeterminate flag. The dialog is also passed to
            // DlgHandler so it can act on it.
            dialog = ProgressDialog.show(Configuracion.this, getString(R.string.app_name),getString(R.string.cargando), false);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(dialog!=null){
                dialog.dismiss();

            }

            // An empty response means nothing came back and leads to the SI/NO dialog below. Any
            // other text is parsed by ServerResponses.
            if(!responseText.equals("")){
                ServerResponses clsResp=new ServerResponses(responseText,Configuracion.this);

                if(clsResp.getResp().equals("OK")){

                    // On "OK", the name and phone are only staged in the shared editor; this
                    // method does not call commit(). The success message includes the id returned
                    // by the server.
                    editor.putString("nomb",NomUsuario);
                    editor.putString("telf",NumTelefono);


                    datosEqp.showMsg("El usuario "+clsResp.getIdRec()+" se ha agregado exitosamente");

                }else{
                    datosEqp.showMsg(clsResp.getMsg());
                }


            }else{

                AlertDialog.Builder alert = new AlertDialog.Builder(Configuracion.this);

                // The dialog cannot be cancelled by Back or an outside touch. Both buttons only
                // close it, because SI has an empty listener and NO cancels.
                alert.setTitle("Info").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();



                            }
                        });

                alert.show();

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The query carries the name, plus t (phone), e (device id) and v (app version).
            // getStrUrl is applied to that query here and then again to the whole URL before
            // sending.
            String URLString=datosEqp.getUrl()+"getusu.php?p="+
                    modfecha.getStrUrl(NomUsuario+"&t="+NumTelefono+"&e="+datosEqp.getIdEqp()+"&v="+getString(R.string.version));


            Transporte objConn = new Transporte();
            // Runs on the background thread. responseText is later read in onPostExecute on the UI
            // thread.
            responseText = objConn.enviar(modfecha.getStrUrl(URLString));

            // The URL and response are logged only when the showtraza string resource equals "1".
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI","[URLString]: "+URLString);
                Log.e("ERR INI","[responseText]: "+responseText);
            }

            return null;
        }
    }





    public class dEQPListener implements DatosEquipos.dEQPListener {

        /**
         * The Vsali flag is ignored. The route is chosen from the print mode read at callback
         * time: 1 uses the tagged-template printer, 2 connects over Bluetooth and prints once
         * connected, 3 uses the socket printer, and any other value prints nothing.
         */
        @Override
        public void Salida(boolean Vsali) {

            clsImpresion=new Impresion_Ticket(Configuracion.this, datosEqp.getBTdir(),datosEqp.getModPrint());

            if (datosEqp.getModPrint() == 1) {

                PrintDpp();

            } else if (datosEqp.getModPrint() == 2) {

                ConnectDevice();

            }else if (datosEqp.getModPrint() == 3) {

               TestImp3();

            }


        }
    }


}
