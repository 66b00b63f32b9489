/*
 * Lets a user back in by checking the answer to a stored security question. When created, it reads
 * the question number "nppre" from the "perfil" preferences and shows the matching question text.
 * Guardar checks the typed answer, in lower case as it was saved, against the stored "nrpre" hash.
 * On a match it writes "ntip" as 0, opens MenuPrincipal and finishes. Cancelar and the Back key both return to InicioSesion.
 */
package com.welrinia.lotteryventa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RecuperarAcceso extends AppCompatActivity {
    Button btnCancelar, btnGuardar;
    RadioButton rbtnUsu, rbtnPin;
    EditText edtUsuario, edtContrasena, edtReContrasena, edtPin, edtRespuesta;
    TextView tvPreg;
    String srtPreg = "";
    LinearLayout lypass, lypin, lyRec;
    int posPre;
    DatosEquipos datosEqp;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_acceso);
        datosEqp = new DatosEquipos(this);
        settings = getSharedPreferences("perfil", MODE_PRIVATE);
        lypass = (LinearLayout) findViewById(R.id.lypass);
        lypin = (LinearLayout) findViewById(R.id.lypin);
        lyRec = (LinearLayout) findViewById(R.id.lyRec);
        rbtnUsu = (RadioButton) findViewById(R.id.rbtnUsu);
        rbtnPin = (RadioButton) findViewById(R.id.rbtnPin);
        btnGuardar = (Button) findViewById(R.id.btnGuardar);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        edtUsuario = (EditText) findViewById(R.id.edtUsuario);
        edtContrasena = (EditText) findViewById(R.id.edtContrasena);
        edtReContrasena = (EditText) findViewById(R.id.edtReContrasena);
        edtPin = (EditText) findViewById(R.id.edtPin);
        edtRespuesta = (EditText) findViewById(R.id.edtRespuesta);
        ArrayList<String> arrPre = new ArrayList<String>() ;
        ArrayList<String> arrIdPre = new ArrayList<String> () ;
        // "nppre" defaults to 0 when it is absent; any value outside 1..7 leaves tvPreg with
        // whatever text the layout gives it.
        int pregUser = settings.getInt("nppre", 0);
        tvPreg = (TextView) findViewById(R.id.tvPreg);
        // Each number picks one fixed question; for example, a stored 3 shows "Nombre de tu
        // abuela?".
        if(pregUser==1){
            tvPreg.setText("Pelicula Favorita?");
        }else if(pregUser==2){
            tvPreg.setText("Primera Mascota?");
        }else if(pregUser==3){
            tvPreg.setText("Nombre de tu abuela?");
        }else if(pregUser==4){
            tvPreg.setText("Animal Preferido?");
        }else if(pregUser==5){
            tvPreg.setText("Profesor favorito?");
        }else if(pregUser==6){
            tvPreg.setText("Lugar preferido?");
        }else if(pregUser==7) {
            tvPreg.setText("Lugar Primera Cita?");
        }
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The empty check runs first, so a blank field gets its own message and never reaches
            // the answer comparison.
            if (edtRespuesta.getText().toString().equals("")) {
                datosEqp.showMsg("Debe escribir la respuesta a la pregunta");
                edtRespuesta.requestFocus();
            }else if(!EstablecerContrasena.coincide(edtRespuesta.getText().toString().toLowerCase(), settings.getString("nrpre",""))){
                datosEqp.showMsg("La respuesta no es valida");
                edtRespuesta.setText("");
                edtRespuesta.requestFocus();
            } else {
                // commit() writes synchronously, so "ntip" is already stored as 0 before
                // MenuPrincipal is started.
                editor = settings.edit();
                editor.putInt("ntip", 0);
                editor.commit();
                // The Bundle is empty, so the intent carries no extras.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(RecuperarAcceso.this, MenuPrincipal.class);
                startActivity(intent);
                // finish() takes this screen off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(RecuperarAcceso.this, InicioSesion.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_establecer_contrasena, menu);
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
     * The first Back press is routed through Cancelar, so it leaves for InicioSesion the same way.
     * Repeated events from a held key fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    btnCancelar.performClick();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // Returning true on the first Menu press consumes it, so the key does nothing on
                // this screen.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
