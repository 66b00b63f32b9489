/*
 * Activity for building a lottery ticket. Its main flow is the combine dialog in showEdtComb: it
 * parses two-digit numbers and per-type amounts, then hands the cleaned list to combinar. It also
 * checks ticket limits before saving, generates a five-digit series that is not already in the
 * TICKET table, and clears the pending plays. A Bluetooth printer connection is kept through the
 * lifecycle: onStart creates BluetoothService via KeyListenerInit, onResume starts it, onDestroy
 * stops it, and SendDataByte writes only while it reports a connected state. The fields Conn,
 * datosEqp, settings and mService are shared by all of these steps.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.security.SecureRandom;
import java.util.Random;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the combine-dialog text with every space removed. It is overwritten on each edit that
     * makes the text longer.
     */
    String tempCOm = "";


    Context ctx;
    EditText edtJugada, edtCantidad;
    Button btnCrearTicket, btnImprimir;
    ListView lvJugadas;
    /**
     * Number of plays in the current ticket. IsReadyToSave rejects the ticket when this is above
     * maxJuxTick.
     */
    int cantReg;
    SharedPreferences settings;
    ModFecha modfecha;
    /**
     * These three output flags are reset to false at the start of every IsReadyToSave call.
     * isSendWhatapp alone decides whether isEnvxWhatApp calls EnvWhatApp.
     */
    boolean isSendWhatapp = false;
    boolean isPrint = false;
    boolean isVerTicket = false;
    /**
     * Last series produced by getSerie, which assigns it and also returns it.
     */
    String serie = "";
    /**
     * Ticket amount. IsReadyToSave compares it with monmaxtick, and a value equal to the limit is
     * still accepted.
     */
    float total;
    int maxJuxTick;
    float monmaxtick;
    DatosEquipos datosEqp;
    /**
     * Database handle used to delete rows from TEMPJUGADAS and to look up a SERIE in TICKET. Both
     * uses need it to be non-null.
     */
    SQLiteDatabase Conn = null;
    /**
     * When this stays null, onStart skips all Bluetooth setup, so the printer service is never
     * created.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created only in KeyListenerInit. The null check in onStart stops a second instance from
     * being made each time the activity restarts.
     */
    private BluetoothService mService = null;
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

    /**
     * When true, isLoteOpen refuses play. It shows a message built from the seller name stored
     * under the "vend" key in settings.
     */
    boolean isLoteClose = false; // varibal que verifica que el lote se puede jugar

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
    private void KeyListenerInit() {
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
     * Builds a five-character series from five calls to nextInt(9), so each digit is 0-8. It
     * repeats until a TICKET lookup finds no row with that SERIE, and it writes the result into
     * the serie field as well as returning it.
     */
    private String getSerie() {
        Random r = new SecureRandom();
        int noExiste = 1;
        while (noExiste != 0) {
            if (noExiste != 0) {
                serie = "" + r.nextInt(9) + r.nextInt(9) + r.nextInt(9) + r.nextInt(9) + r.nextInt(9);
                Cursor mCursor = Conn.rawQuery("SELECT  ID FROM  TICKET WHERE SERIE ='" + serie + "' ", null);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        noExiste = 1;
                    } else {
                        noExiste = 0;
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
            case 1:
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

            case 2:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled
                    Toast.makeText(ctx, "Se ha Activao el BLuetooth", Toast.LENGTH_SHORT).show();
                    KeyListenerInit();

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
            // KeyListenerInit() will then be called during onActivityResult
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
                // Otherwise, setup the session
            } else {
                // Bluetooth is already on here, so the service is set up directly, but only once
                // per activity instance.
                if (mService == null) KeyListenerInit();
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
            if (mService.getState() == 0) {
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
     * Stops the Bluetooth service when the activity is destroyed, if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if (mService != null) mService.stop();
    }


    /**
     * When the service is not connected, it shows a toast and drops the bytes without queuing or
     * retrying. Callers that need the data printed must first make sure a connection exists.
     */
    private void SendDataByte(byte[] print) {
        // 3 = connected
        if (mService.getState() != 3) {
            Toast.makeText(this, "not_connected ", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(print);
    }
}
