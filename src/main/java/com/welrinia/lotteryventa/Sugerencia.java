/*
 * Suggestions / contact screen (MenuPrincipal "Sugerencias", also reached from
 * MenuPrincipal.showMsgGetApp). The user types a message; "Enviar" asks getwhanum.php for the
 * contact number, as MenuPrincipal.askEnvWhat does, and opens a WhatsApp chat with that number and
 * the message. Volver and the back key return to MenuPrincipal, finishing this screen.
 */
package com.welrinia.lotteryventa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

public class Sugerencia extends AppCompatActivity {

    /**
     * Profile preferences; only "uf12h" is read here, defaulting to 0, which keeps 24-hour times
     * in ModFecha.
     */
    SharedPreferences settings;
    ModFecha modfecha;
    DatosEquipos datosEqp;
    Button btnEnviar,btnVolver;
    EditText edtSugerencia;
    /**
     * Destination written by ProximaActivity just before nextActivity reads it.
     */
    Class goClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sugerencia);
        settings = getSharedPreferences("perfil", MODE_PRIVATE);
        datosEqp=new DatosEquipos(this);
        modfecha=new ModFecha(settings.getInt("uf12h",0));

        edtSugerencia=(EditText)findViewById(R.id.edtSugerencia);
        btnEnviar=(Button)findViewById(R.id.btnEnviar);
        btnVolver=(Button)findViewById(R.id.btnVolver);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new task, because an AsyncTask runs only once.
                new askEnvWhat().execute();
            }
        });
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(MenuPrincipal.class);
            }
        });
    }

    /**
     * Same chat link as MenuPrincipal.openWhatsApp: phone number and URL-encoded message, limited
     * to the com.whatsapp package; a toast when WhatsApp is not there.
     */
    private void openWhatsApp(String numero ,String msg) {
        String strUrl="";
        try {
            PackageManager pm=getPackageManager();
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            // The number goes in unchanged, while the message is URL-encoded: "Hola mundo" becomes
            // "Hola+mundo" and each newline becomes "%0A".
            strUrl="https://api.whatsapp.com/send?phone="+numero+"&text="+ URLEncoder.encode(msg, "UTF-8")+"";
            // Restricting the intent to the com.whatsapp package keeps a browser from taking the
            // link.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(strUrl));
            // resolveActivity gives null when no installed app handles the intent, so a toast is
            // shown instead of starting an activity that does not exist.
            if (sendIntent.resolveActivity(pm) != null) startActivity(sendIntent);
            else Toast.makeText(this, "No tienes whatapp instalado", Toast.LENGTH_SHORT).show();
        }
        catch(Exception e){
            Log.e("ERROR WHATSAPP",e.toString());
            Toast.makeText(this, "Error Abriendo whatapp: No tienes whatapp instalado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for the contact number (getwhanum.php) and opens the chat with the typed
     * message. An empty reply offers a retry.
     */
    public class askEnvWhat extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        ServerResponses clsResp;
        final DlgHandler handler =new DlgHandler();
        @Override
        protected void onPreExecute() {
            // Disabling the button prevents a second request while one is running; it is
            // re-enabled at the end of onPostExecute on every outcome.
            btnEnviar.setEnabled(false);
            dialog = ProgressDialog.show(Sugerencia.this, getString(R.string.app_name),getString(R.string.cargando) , false);
            handler.setDialog(dialog);
        }
        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) dialog.dismiss();
            // Transporte returns "" for any failure or non-200 status, so an empty text means no
            // reply and leads to the retry dialog.
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,Sugerencia.this);
                // In an OK reply, MSG is the contact number. An ER reply shows TEXT, or MSG when
                // TEXT is empty. Text without "|" gives an empty status and falls through to
                // "Respuesta desconocida 555".
                if(clsResp.getResp().equals("OK")){
                    // The typed text is followed by a blank line and the signature, so "Hola"
                    // becomes "Hola\n\n*Lottery Ventas*".
                    openWhatsApp(clsResp.getMsgOnly(), edtSugerencia.getText().toString() + "\n\n*Lottery Ventas*");
                }
                else if(clsResp.getResp().equals("ER")) datosEqp.showMsg(clsResp.getMsg());
                else datosEqp.showMsg("Respuesta desconocida 555");
            }
            else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Sugerencia.this);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "SI" repeats the whole request with a new task, which
                                        // disables the button again.
                                        new askEnvWhat().execute();
                                    }
                                })
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
            // This runs even while the retry dialog is still open, so Enviar is usable again after
            // a failed request.
            btnEnviar.setEnabled(true);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Sends the device id, the app's version string and app=lv; building the URL here
            // keeps it off the UI thread together with the request.
            String URLString = datosEqp.getUrl() + "getwhanum.php?d=" + datosEqp.getIdEqp()+"&v="+getString(R.string.version)+"&app=lv";
            Transporte Tran = new Transporte();
            responseText = Tran.enviar(modfecha.getStrUrl(URLString));
            // The URL and the reply are logged only when the showtraza resource is "1".
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR SUG", "[URLString]: " + URLString);
                Log.e("ERR SUG", "[responseText]: " + responseText);
            }
            return null;
        }
    }

    /**
     * goClass is written immediately before nextActivity reads it, so nextActivity depends on
     * being called through this method.
     */
    private void ProximaActivity(Class activityclass){
        goClass = activityclass;
        nextActivity();
    }

    /**
     * finish() keeps this screen off the back stack, so each screen is left only by opening
     * another.
     */
    private void nextActivity() {
        Intent in = new Intent();
        in.setClass(Sugerencia.this, goClass);
        startActivity(in);
        Sugerencia.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like btnVolver and returns to MenuPrincipal.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Routing the back key through the button's listener keeps both exits identical;
            // returning true stops the default finish.
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
