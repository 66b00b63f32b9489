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
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.Calendar;

/**
 * Also acts as the click listener for btnSuper, btnP3L, btnP3C, btnP4L and btnP4C, which onCreate
 * registers with this activity.
 */
public class CrearTicket extends AppCompatActivity implements View.OnClickListener{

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
    Calendar calendar;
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
    Button btnLoterias,btnCrearTicket,btnImprimir,btnImprimir2,btnVolver,btnFecha,btnMenu,btnMenuopc,btnP3L,btnP3C,
    btnP4L,btnSuper,btnP4C;
    TextView tvTotales,tvReg,tvTipJugada,tvTiempoRest,tvfalta;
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
    Context ctx;

    /**
     * Opened by OpendbConn in onCreate; the row dialogs run their UPDATE and DELETE statements
     * directly on it.
     */
    SQLiteDatabase Conn = null;

    // custom keyboard
    KeyboardView mKeyboardView;
    /**
     * Layout loaded from R.xml.keyboard; mKeyboardView shows it in place of the system keyboard.
     */
    Keyboard mKeyboard;

    /**
     * Cleared before the "Combinar Numeros" dialog opens so a new combination starts empty.
     */
    private String strNumsComb = "";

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
            if(day==1){
                isLunVie=false;
                isDomingo=true;
            }else if(day==7){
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

                    final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                    final TextView txt4 = (TextView) view.findViewById(R.id.txt4);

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
                public void onFocusChange(View view, boolean edtf) {
                    if(edtf){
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
                public void onFocusChange(View view, boolean edtf) {
                    if(edtf){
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
                        startActivityForResult(enableIntent, 2);

                        datosEqp.showMsg("EL Bluetooth del dispositivo esta apagado, enciendalo por favor  ");

                    }else if(cantReg==0){
                        datosEqp.showMsg("No se puede guardar "+settings.getString("vend","Vendedor Demo")+
                                ", debe crear al menos una jugada ");
                        btnCrearTicket.setEnabled(true);
                    }else if(datosEqp.getModPrint()==2 && (mService !=null && mService.getState() != 3)){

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
            // The thread runs CountDownRunner for as long as it is not interrupted.
            Thread myThread = new Thread(runnable);
            myThread.start();

        }catch (Exception e) {
            datosEqp.showMsg(" ERR 6: " + e.getMessage());
        }
    }

}
