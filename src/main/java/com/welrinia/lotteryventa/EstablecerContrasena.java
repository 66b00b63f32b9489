/*
 * Activity that sets how the app is protected: either a user name with password or a PIN, each
 * with a recovery question and answer, all stored in the "perfil" preferences. "ntip" records the
 * mode, 0 for none, 1 for user and password and 2 for PIN, next to "nusu", "npass", "nppre" and
 * "nrpre". Passwords, PINs and answers go through hash, which keeps a salted PBKDF2 "salt:hash"
 * string, and coincide checks typed text against such a string. A successful save, Quitar,
 * Cancelar and the back key all leave through Salir, which opens Configuracion and finishes this
 * screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EstablecerContrasena extends AppCompatActivity {
    Button btnGuardar;
    Button btnCancelar;
    Button btnQuitar;

    EditText edtUsuario;
    EditText edtContrasena;
    EditText edtReContrasena;
    EditText edtPin;
    EditText edtRespuesta;

    RadioButton rbtnUsu;
    RadioButton rbtnPin;
    RadioGroup  rdgGrupo;

    LinearLayout lypass;
    LinearLayout lypin;
    LinearLayout lyRec;

    Spinner spPregunta;
    DatosEquipos                datosEqp;
    SharedPreferences.Editor    editor;

    /**
     * Position of the chosen question in listPreg, stored as "nppre"; 0 is the placeholder.
     */
    int posPre;

    /**
     * Text of the chosen question; while it equals the placeholder text, saving is refused.
     */
    String srtPreg="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establecer_contrasena);

        spPregunta = (Spinner) findViewById(R.id.spPregunta);

        datosEqp = new DatosEquipos(this);

        SharedPreferences settings;
        settings = getSharedPreferences("perfil", MODE_PRIVATE);
        // "ntip" 0 means no protection is stored, so there is nothing for Quitar to remove and it
        // is hidden.
        int ntip = settings.getInt("ntip", 0);

        lypass= (LinearLayout) findViewById(R.id.lypass);
        lypin= (LinearLayout) findViewById(R.id.lypin);
        lyRec  =(LinearLayout) findViewById(R.id.lyRec);

        rbtnUsu=(RadioButton) findViewById(R.id.rbtnUsu);
        rbtnPin=(RadioButton) findViewById(R.id.rbtnPin);

        btnGuardar=(Button) findViewById(R.id.btnGuardar);
        btnCancelar=(Button) findViewById(R.id.btnCancelar);
        btnQuitar=(Button) findViewById(R.id.btnQuitar);

        if ( ntip == 0)
        {
            btnQuitar.setVisibility(View.GONE);
        }


        edtUsuario=(EditText) findViewById(R.id.edtUsuario);
        edtContrasena=(EditText) findViewById(R.id.edtContrasena);
        edtReContrasena=(EditText) findViewById(R.id.edtReContrasena);
        edtPin=(EditText) findViewById(R.id.edtPin);
        edtRespuesta=(EditText) findViewById(R.id.edtRespuesta);

        List<String> listPreg = new ArrayList<String>();
        List<String> idpre = new ArrayList<String>();
        idpre.add("0");
        // Positions in listPreg are what "nppre" stores, so the order of these entries must stay
        // fixed for a saved index to keep pointing at the same question.
        listPreg.add("Seleccione una pregunta");

        idpre.add("1");
        listPreg.add("Pelicula Favorita?");

        idpre.add("2");
        listPreg.add("Primera Mascota?");

        idpre.add("3");
        listPreg.add("Nombre de tu abuela?");

        idpre.add("4");
        listPreg.add("Animal Preferido?");

        idpre.add("5");
        listPreg.add("Profesor favorito?");

        idpre.add("6");
        listPreg.add("Lugar preferido?");

        idpre.add("7");
        listPreg.add("Lugar Primera Cita?");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_items, listPreg);
        spPregunta.setAdapter(dataAdapter);
        rdgGrupo=(RadioGroup) findViewById(R.id.rdgGrupo);


        spPregunta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l)

            {
                // The Spinner also reports its initial position 0 once laid out, so srtPreg starts
                // as the placeholder text.
                srtPreg=spPregunta.getItemAtPosition(i).toString();
                posPre=i;
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The recovery fields show in both modes; only the password or PIN section swaps.
                if (checkedId == R.id.rbtnUsu)
                {
                    lypass.setVisibility(View.VISIBLE);
                    lypin.setVisibility(View.GONE);
                    lyRec.setVisibility(View.VISIBLE);
                }
                else if (checkedId == R.id.rbtnPin)
                {
                    lypass.setVisibility(View.GONE);
                    lypin.setVisibility(View.VISIBLE);
                    lyRec.setVisibility(View.VISIBLE);
                }

            }
        });


        btnQuitar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPreferences settings;
                settings = getSharedPreferences("perfil", MODE_PRIVATE);
                editor = settings.edit();
                // Only "ntip" is reset to 0; the other keys stay in the file.
                editor.putInt("ntip", 0);
                editor.commit();
                Salir();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Fields are checked in screen order and only the first problem is reported, so
                // the user fixes one thing per tap.
                if (!rbtnUsu.isChecked() && !rbtnPin.isChecked())
                {
                    datosEqp.showMsg("Debe seleccionar al menos un modo de proteccion ");
                }
                else if (rbtnUsu.isChecked())
                {
                    if (edtUsuario.getText().toString().equals(""))
                    {
                        edtUsuario.requestFocus();
                        datosEqp.showMsg("Digite el nombre de usuario");
                    }
                    else if (edtContrasena.getText().toString().equals(""))
                    {
                        edtContrasena.requestFocus();
                        datosEqp.showMsg("Digite la contraseña");
                    }
                    else if (edtReContrasena.getText().toString().equals(""))
                    {
                        datosEqp.showMsg("Digite la confirmacionde la contraseña");
                        edtReContrasena.requestFocus();
                    }

                    else if (!edtContrasena.getText().toString().equals(edtReContrasena.getText().toString()))
                    {
                        // A mismatch clears both password fields so both are typed again.
                        datosEqp.showMsg("Las Contraseñas no coinciden");
                        edtContrasena.setText("");
                        edtReContrasena.setText("");
                    }
                    else if ( srtPreg.equals("Seleccione una pregunta"))
                    {
                        datosEqp.showMsg("Debe seleccionar la pregunta para recuperar la contraseña");
                    }
                    else if ( edtRespuesta.getText().toString().equals("") )
                    {
                        datosEqp.showMsg("Debe escribir la respuesta a la pregunta");
                        edtRespuesta.requestFocus();
                    }
                    else
                    {
                        SharedPreferences settings;
                        settings = getSharedPreferences("perfil", MODE_PRIVATE);
                        editor = settings.edit();
                        editor.putInt("ntip", 1);
                        // The user name is stored lower-cased, and so is the answer before hashing
                        // into "nrpre", so a check with coincide must lower-case the typed answer
                        // too or it will not match.
                        editor.putString("nusu", edtUsuario.getText().toString().toLowerCase());
                        // Each hash call draws a new salt, so saving the same password twice
                        // stores different strings.
                        editor.putString("npass", hash(edtContrasena.getText().toString()));
                        editor.putInt("nppre", posPre);
                        editor.putString("nrpre", hash(edtRespuesta.getText().toString().toLowerCase()));
                        editor.commit();
                        Salir();

                    }
                }
                else if (rbtnPin.isChecked())
                {
                    if (edtPin.getText().toString().equals("") )
                    {
                        datosEqp.showMsg("Debe digitar el Pin");
                        edtPin.requestFocus();
                    }
                    else if ( srtPreg.equals("Seleccione una pregunta"))
                    {
                        datosEqp.showMsg("Debe seleccionar la pregunta para recuperar la contraseña");
                    }
                    else if ( edtRespuesta.getText().toString().equals("") )
                    {
                        datosEqp.showMsg("Debe escribir la respuesta a la pregunta");
                        edtRespuesta.requestFocus();
                    }
                    else
                    {
                        SharedPreferences settings;
                        settings = getSharedPreferences("perfil", MODE_PRIVATE);
                        editor = settings.edit();
                        editor.putInt("ntip", 2);
                        // The PIN goes under the same "npass" key as a password; "nusu" isn't
                        // written here, so any earlier value stays.
                        editor.putString("npass", hash(edtPin.getText().toString()));
                        editor.putInt("nppre", posPre);
                        editor.putString("nrpre", hash(edtRespuesta.getText().toString().toLowerCase()));
                        editor.commit();
                        Salir();
                    }
                }

            }
        });

        btnCancelar.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Salir();
            }
        });
    }

    private void Salir()
    {
        // Starts Configuracion with an empty bundle and finishes this Activity, so back from there
        // won't return here.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(EstablecerContrasena.this, Configuracion.class);
        startActivity(intent);
        this.finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_establecer_contrasena, menu);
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

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts as Cancelar and leaves through Salir; repeated key events are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            btnCancelar.performClick() ;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            // Menu key is consumed
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /** Salted PBKDF2 of a password, PIN or answer, kept as "salt:hash" instead of the text itself. */
    static String hash(String valor) {
        // Sixteen random bytes from SecureRandom form the salt, so equal inputs give different
        // results.
        byte[] sal = new byte[16];
        new SecureRandom().nextBytes(sal);
        return hash(valor, sal);
    }

    static String hash(String valor, byte[] sal) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes. Base64
            // without line breaks turns the 16-byte salt into 24 characters and the key into 44,
            // so the result is 24 + 1 + 44 = 69 characters. Base64 never uses ':', so the
            // separator splits cleanly.
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(valor.toCharArray(), sal, 10000, 256)).getEncoded();
            return Base64.encodeToString(sal, Base64.NO_WRAP) + ":" + Base64.encodeToString(h, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Raised when the platform lacks the algorithm or rejects the key spec; it is rethrown
            // unchecked so callers don't have to declare it.
            throw new IllegalStateException(e);
        }
    }

    /** True when valor is the text that guardado, a value of hash, was made from. */
    static boolean coincide(String valor, String guardado) {
        // A stored value that doesn't split into two parts on ':' returns false at once. Otherwise
        // valor is re-derived with the stored salt and the whole "salt:hash" string is compared,
        // so any change in case or spacing gives false. A salt part that isn't valid Base64 makes
        // decode throw IllegalArgumentException.
        String[] partes = guardado.split(":");
        return partes.length == 2 && hash(valor, Base64.decode(partes[0], Base64.NO_WRAP)).equals(guardado);
    }
}
