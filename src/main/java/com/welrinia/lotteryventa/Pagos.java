/*
 * Manages a PAGOS table of seven payout amounts in a local SQLite database: primera, segunda,
 * tercera, pale 1 and 2, and tripleta 1 and 2. onCreate opens the shared Conn connection, wires
 * the listeners and then calls cargaPagos to fill the list. guardar inserts a validated row and
 * the long-press dialog deletes one; both call cargaPagos afterwards so the list matches the
 * table. Tapping a row saves its ID under "idpag" in the "perfil" preferences and leaves. The
 * Volver button and the back key both leave through nextActivity, which closes Conn before
 * finishing.
 */
package com.welrinia.lotteryventa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Pagos extends AppCompatActivity {
    SQLiteDatabase Conn = null;
    /**
     * Shared input filter installed on all seven amount fields by cargaPagos. Returning "" drops
     * the typed text, and returning null keeps it unchanged.
     */
    public static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String value = "-~#^|$%*!@/()'" + "\"" + ":;,?{}=!$^';,?×÷<>{}%~`¡¿:);):D:(:'(:O" + " ABCDEFGHIJKL" + "ÑOPQRSTUVYXWZ" + "abcddefghijkl" + "ñopqrstuvxywz";
            // The test is whether the whole typed chunk occurs inside value. A single key press
            // such as "a" is found in the list and rejected, while "5" is not found and is kept.
            // Pasted text of several characters is only rejected when that exact sequence appears
            // in value.
            if (source != null && value.contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    ListView lvPagos;
    ArrayList<HashMap<String, String>> list;
    HashMap<String, String> temp;
    SimpleAdapter adapter;
    Class goClass;
    Button btnVolver, btnGuardar;
    EditText edtPQ1, edtPQ2, edtPQ3, edtPP1, edtPP2, edtPT1, edtPT2;
    LinearLayout lydetpagos;
    /**
     * Matched by position with from, so p1 to p7 fill txt1 to txt7 and the row ID fills txt8. The
     * click handlers read the ID back from txt8.
     */
    int[] to = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8};
    String[] from = {"p1", "p2", "p3", "p4", "p5", "p6", "p7", "id"};
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    DatosEquipos datosEqp;
    ModFecha modfecha;
    boolean adLoaded = false;
    boolean isAdVideo = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos);

        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        datosEqp = new DatosEquipos(this);
        // ModFecha is built from the "uf12h" preference, defaulting to 0. It then converts field
        // text to int (getTextInttVal) and stored ints back to display text (getNumEnt) throughout
        // the class.
        modfecha = new ModFecha(settings.getInt("uf12h", 0));

        // Conn must be open before cargaPagos runs at the end of onCreate and before any click can
        // write to PAGOS.
        OpendbConn();
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnGuardar = (Button) findViewById(R.id.btnGuardar);
        edtPQ1 = (EditText) findViewById(R.id.edtPQ1);
        edtPQ2 = (EditText) findViewById(R.id.edtPQ2);
        edtPQ3 = (EditText) findViewById(R.id.edtPQ3);
        edtPP1 = (EditText) findViewById(R.id.edtPP1);
        edtPP2 = (EditText) findViewById(R.id.edtPP2);
        edtPT1 = (EditText) findViewById(R.id.edtPT1);
        edtPT2 = (EditText) findViewById(R.id.edtPT2);

        lydetpagos = (LinearLayout) findViewById(R.id.lydetpagos);
        lvPagos = (ListView) findViewById(R.id.lvPagos);


        lvPagos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();

            }
        });

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProximaActivity(Configuracion.class);
            }
        });

        lvPagos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row's ID from the hidden txt8 cell rather than from the position, so
                // the value matches the database key.
                TextView txt8 = (TextView) view.findViewById(R.id.txt8);
                SharedPreferences shared = getSharedPreferences("perfil",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("idpag", modfecha.getTextInttVal(txt8.getText().toString()));
                editor.commit();
                // Leaves through the same path as the Volver button, so the connection is closed
                // before Configuracion starts.
                btnVolver.performClick();

            }
        });

        lvPagos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> AdpView, View view, int i, long l) {
                // Declared final because the dialog listeners below read these views later, after
                // this method has returned.
                final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                final TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                final TextView txt3 = (TextView) view.findViewById(R.id.txt3);
                final TextView txt8 = (TextView) view.findViewById(R.id.txt8);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Pagos.this);
                builder.setTitle("Info")
                        .setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("En realidad desea eliminar este pago?\n\n Primera: " + txt1.getText().toString()
                        + "\nSegunda: " + txt2.getText().toString()
                        + "\n  Tercera: " + txt3.getText().toString());
                //Cancelar
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes by the ID shown in txt8, then reloads the list. The list is not
                        // updated in place.
                        Conn.delete("PAGOS", "ID=?", new String[]{txt8.getText().toString()});
                        cargaPagos();
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });

        cargaPagos();
    }


    /**
     * Opens the database only when Conn is null, so calling this again keeps the current
     * connection.
     */
    private void OpendbConn() {
        if (Conn == null)
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void ClosedbConn() {
        if (Conn != null)
            Conn.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClosedbConn();
    }

    /**
     * Checks one field and reports at most one problem. The campo number from 1 to 7 only picks
     * the message; any other number shows nothing but the result is still false.
     */
    private boolean validar(final EditText edt, int campo) {
        if (edt.getText().toString().equals("")) {
            if (campo == 1)
                showMsg("Debe completar el pago en primera");
            else if (campo == 2)
                showMsg("Debe completar el pago en segunda");
            else if (campo == 3)
                showMsg("Debe completar el pago en tercera");
            else if (campo == 4)
                showMsg("Debe completar el pago del pale en 1");
            else if (campo == 5)
                showMsg("Debe completar el pago del pale en 2");
            else if (campo == 6)
                showMsg("Debe completar el pago de la tripleta en 1");
            else if (campo == 7)
                showMsg("Debe completar el pago de la tripleta en 2");

            // Focus moves to the empty field so the user can type into it straight away.
            edt.requestFocus();
            return false;
        }
        // The text is not empty but converts to less than 1, for example "0". The field is cleared
        // so the next attempt starts fresh.
        if (modfecha.getTextInttVal(edt.getText().toString()) < 1) {
            if (campo == 1)
                showMsg("El pago en primera no puede ser menor que 1");
            else if (campo == 2)
                showMsg("El pago en segunda no puede ser menor que 1");
            else if (campo == 3)
                showMsg("El pago en tercera no puede ser menor que 1");
            else if (campo == 4)
                showMsg("El pago de pale en 1, no puede ser menor que 1");
            else if (campo == 5)
                showMsg("El pago de pale en 2, no puede ser menor que 1");
            else if (campo == 6)
                showMsg("El pago de tripleta en 1, no puede ser menor que 1");
            else if (campo == 7)
                showMsg("El pago de tripleta en 2, no puede ser menor que 1");
            edt.setText("");
            edt.requestFocus();
            return false;
        }
        return true;
    }

    public void showMsg(String msg) {
        (new android.app.AlertDialog.Builder(this))
                .setTitle("Info")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void guardar() {
        // The && chain stops at the first invalid field, so the user sees one message at a time,
        // in form order.
        if (validar(edtPQ1, 1) && validar(edtPQ2, 2) && validar(edtPQ3, 3) && validar(edtPP1, 4) && validar(edtPP2, 5) && validar(edtPT1, 6) && validar(edtPT2, 7)) {
            int id = 0;
            // Takes the highest existing ID. The new row uses that plus one, so a last ID of 7
            // gives 8, and an empty table leaves id at 0 and inserts ID 1.
            Cursor cursor = Conn.rawQuery(" SELECT ID   FROM PAGOS ORDER BY ID DESC LIMIT 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.deactivate();
            cursor.close();
            // Builds the statement by joining the converted int values into the SQL text, one per
            // column, in the order the INSERT column list names them.
            Conn.execSQL("INSERT INTO PAGOS (ID,PRIMERA,SEGUNDA,TERCERA,PALE1,PALE2, TRIPLETA1, TRIPLETA2)Values(" // Aqui se Insertan los Datos a la base de Datos
                    + (id + 1) + ","
                    + modfecha.getTextInttVal(edtPQ1.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPQ2.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPQ3.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPP1.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPP2.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPT1.getText().toString()) + ","
                    + modfecha.getTextInttVal(edtPT2.getText().toString()) + "    "
                    + ");");
            // Clears the form only after the insert and sends focus back to the first field for
            // the next entry.
            edtPQ1.setText("");
            edtPQ2.setText("");
            edtPQ3.setText("");
            edtPP1.setText("");
            edtPP2.setText("");
            edtPT1.setText("");
            edtPT2.setText("");
            edtPQ1.requestFocus();
            Toast.makeText(Pagos.this, "Se ha agregado", Toast.LENGTH_SHORT).show();
            cargaPagos();
        }
    }


    /**
     * Rebuilds the whole list from PAGOS each time and replaces the adapter. Any earlier list or
     * adapter is discarded.
     */
    void cargaPagos() {
        list = new ArrayList<HashMap<String, String>>();
        // No ORDER BY, so the rows appear in whatever order SQLite returns them.
        Cursor cursor = Conn.rawQuery(" SELECT ID,PRIMERA,SEGUNDA,TERCERA,PALE1,PALE2,TRIPLETA1,TRIPLETA2  FROM PAGOS  ", null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                temp = new HashMap<String, String>();
                // The ID is kept as plain digits, because the click handlers read it back from
                // txt8.
                temp.put("id", "" + cursor.getInt(0));
                // Amount columns 1 to 7 are turned into display strings by getNumEnt and stored
                // under p1 to p7.
                temp.put("p1", modfecha.getNumEnt(cursor.getInt(1)));
                temp.put("p2", modfecha.getNumEnt(cursor.getInt(2)));
                temp.put("p3", modfecha.getNumEnt(cursor.getInt(3)));
                temp.put("p4", modfecha.getNumEnt(cursor.getInt(4)));
                temp.put("p5", modfecha.getNumEnt(cursor.getInt(5)));
                temp.put("p6", modfecha.getNumEnt(cursor.getInt(6)));
                temp.put("p7", modfecha.getNumEnt(cursor.getInt(7)));
                list.add(temp);
                cursor.moveToNext();
            }
        }
        // Runs after the loop whether or not any rows came back.
        cursor.deactivate();
        cursor.close();

        adapter = new SimpleAdapter(this, list, R.layout.lypagosdet, from, to);
        lvPagos.setAdapter(adapter);

        // The filters are set again on every reload. Each call replaces the field's filter array
        // with the single shared filter.
        edtPQ1.setFilters(new InputFilter[]{filter});
        edtPQ2.setFilters(new InputFilter[]{filter});
        edtPQ3.setFilters(new InputFilter[]{filter});
        edtPP1.setFilters(new InputFilter[]{filter});
        edtPP2.setFilters(new InputFilter[]{filter});
        edtPT1.setFilters(new InputFilter[]{filter});
        edtPT2.setFilters(new InputFilter[]{filter});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the target in goClass, which nextActivity then reads.
     */
    private void ProximaActivity(Class activityclass) {
        goClass = activityclass;
        nextActivity();
    }

    private void nextActivity() {

        // Closes Conn before the next screen opens.
        ClosedbConn();
        Intent in = new Intent();
        in.setClass(this, goClass);
        startActivity(in);
        // finish removes this screen from the back stack, so returning from the next screen does
        // not come back here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through btnVolver so that it also closes the
        // database and opens Configuracion. Returning true consumes the key press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
