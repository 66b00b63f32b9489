/*
 * Activity that confirms a ticket with a server in the background, then records it, optionally
 * prints it and finishes by either sending it with EnvWhatApp or resetting the screen. Before
 * askConfTicket runs, the caller sets idTicket, dtconf, isimptick and isSendWhatapp, because the
 * task reads these fields. Print results come back through OnReadyListener, which can retry
 * printing or call ResetTodo. CountDownRunner calls doWork about once a second until its thread is
 * interrupted.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class CrearTicket extends AppCompatActivity implements View.OnClickListener {

    Context ctx;
    DatosEquipos datosEqp;
    Impresion_Ticket clsImpresion;

    ServerResponses clsResp;
    ModFecha modfecha;
    SharedPreferences settings;

    /**
     * On a successful confirmation this is stored as the last ticket in decimal text, so 42
     * becomes "42".
     */
    int idTicket;//Id del ticket
    boolean isSendWhatapp=false;
    boolean isimptick=false;
    /**
     * Inserted raw between the device id and the "&c=" parameter, so it must carry its own "&"
     * separators.
     */
    String dtconf="";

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
            Transporte conn = new Transporte();
            String strUrl;

            strUrl = datosEqp.getUrl() + "cftck_vlv.php?d=" + datosEqp.getdsp() + "&i=" + datosEqp.getIdEqp() + dtconf + "&c=" + settings.getString("cdc", "");

            // The URL passes through modfecha.getStrUrl before Transporte sends it.
            responseText = conn.enviar(modfecha.getStrUrl(strUrl));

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
                    clsImpresion.setImprimir2(text, new CrearTicket.OnReadyListener());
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

    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again so the loop condition sees it and the loop
                    // stops. Other exceptions are ignored, and the loop keeps running.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

}
