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
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.text.DecimalFormat;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {
    /**
     * Reset to 0 each time showDlgTickaAnt opens the ticket-search dialog.
     */
    int rx;
    /**
     * Activity class that nextActivity starts; set by ProximaActivity just before navigating.
     */
    Class goClass;
    DatosEquipos datosEqp;
    ModFecha modfecha;
    KeyboardView mKeyboardView;
    /**
     * Play-type id from getidTpJ, -1 when the label is not recognized; per isloteSopTpJug, 1 to 6
     * are quiniela, pale, tripleta, super pale, pega 3 and pega 4.
     */
    int tipo;
    /**
     * Amount of the already stored matching play, filled by isJugExist and read by the add-more
     * dialog in insertDetTicket.
     */
    int tmpCant;
    /**
     * Ticket number, read from SECUENCIAS by getLastSecx or typed into the search dialog.
     */
    int idTicket;
    /**
     * Unit price for the current play type as set by chkPrecJug; -1 when no price row exists, and
     * it multiplies the amount to give IMPORTE.
     */
    float precJug;
    /**
     * Comma-separated lottery ids; each entry gets its own row in guardar, and an empty value
     * makes validaPorCantiad ask the user to select a lottery.
     */
    String idsLoterias = "";
    String jugada = "";
    /**
     * Appended to the sorted play text before it is compared or stored, for types 5 and 6.
     */
    String opcJug = "";//este campo solo se usa cuando la jugada es TIPO "P3" o "P4"
    /**
     * Split on ';' in insertDetTicket, which inserts one row per entry with that entry as
     * IDLOTESUP.
     */
    String lislotselsupa = "";//este campo solo se utiliza cuando no existe una  loteria especial seleccionada para pegar ticket especial
    /**
     * When true, a single row per lottery is inserted and IDLOTESUP comes from getidSupa for super
     * pale, otherwise "-1"; when false, one row per lislotselsupa entry is inserted.
     */
    boolean isSupLotEsp;
    /**
     * Shared read-write database handle for every query in this class; null until OpendbConn runs.
     */
    SQLiteDatabase Conn = null;
    Button btnVolver;
    ToggleButton tgbFijar;

    EditText edtJugada, edtCantidad;
    TextView tvTipJugada;
    /**
     * Hidden while the custom keyboard shows and made visible again by the back key in onKeyDown.
     */
    LinearLayout lyA, lyB;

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
    public String ordenarMayMen(String[] array) {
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
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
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
            insertDetTicket(jugada, modfecha.getTextInttVal(edtCantidad.getText().toString()), tipo,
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
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CrearTicket.this, R.style.AppCompatAlertDialogStyle);
                dlgAlert.setTitle(getString(R.string.app_name));
                dlgAlert.setMessage("1. Ya esta jugada " + jugada + " existe en este ticket en la (" + getNomLote(idlots) + ") de $( " + modfecha.getNumEnt(tmpCant) + " )" +
                        "\n\nDeseas agregarle $( " + modfecha.getNumEnt(canJug) + " ) mas para que sea un total de $( " + modfecha.getNumEnt(tmpCant + canJug) + " )?");
                dlgAlert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored pega 3 and pega 4 rows carry the opcJug suffix, so the UPDATE
                        // must match on the same text isJugExist searched for.
                        if (tiJu == 5 || tiJu == 6)
                            jugada += opcJug;
                        // ID=-1 marks rows of the ticket still being built, so finished tickets
                        // are never changed here.
                        String sql = "UPDATE  TEMPJUGADAS " +
                                " SET CANTIDAD=" + (tmpCant + canJug) +
                                ",IMPORTE=" + ((tmpCant + canJug) * precJug) + "" +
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
    public void showMsgCall(final String msgFinal, final boolean eliminarJug, final boolean rcpTck, final boolean actLimJug) {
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
     * Returns true when datosEqp reports internet available; otherwise it calls getSmsNoIntDisp
     * and returns false.
     */
    private boolean getIsInternet() {
        boolean isInter = false;
        if (datosEqp.isInternetHab()) {
            isInter = true;
        } else {
            datosEqp.getSmsNoIntDisp();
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
    public void getLastSecx() {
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
     * getLastSecx reads, the ticket sequence moves up by one.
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
}
