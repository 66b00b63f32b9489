/*
 * Downloads an update package and opens the system installer for it. update starts an askDescargar
 * task. Its onPreExecute may show a progress dialog, and its doInBackground streams the HTTP body
 * into app storage, recording either the finished file or an error text. Then onPostExecute, back
 * on the UI thread, dismisses the dialog and either launches the installer or reports the error
 * through DatosEquipos.showMsg. The task fields archivo and error carry the outcome from the
 * background thread to onPostExecute.
 */
package com.welrinia.lotteryventa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Updates the app when the server says so (InicioSesion's "VNV" reply): downloads the new version
 * (lotteryventa.apk under vlv/app/ of the app's server) into the app's external files folder on a
 * background thread, then hands it to the system installer. On failure it shows a message.
 */
public class Actualizar
{
    Context ctx;
    ModFecha modfecha;
    DatosEquipos datosEqp;
    /**
     * When false, no progress dialog is shown, but the download and the final message still
     * happen.
     */
    boolean isMostrarDlg;

    public Actualizar(Context cxt, ModFecha modf, DatosEquipos dEqp, boolean mostrarDlg)
    {
        ctx=cxt;
        modfecha=modf;
        datosEqp=dEqp;
        isMostrarDlg=mostrarDlg;
    }

    public void update()
    {
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once.
        new askDescargar().execute();
    }

    public class askDescargar extends AsyncTask<Void, Void, Void> {
        String URLString="";
        File archivo=null;
        /**
         * Holds the text placed in the failure message; an exception without a message gives
         * "null", since ""+null is that string.
         */
        String error="";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            if(isMostrarDlg) {
                dialog = ProgressDialog.show(ctx,
                        Html.fromHtml("<font color='#ffffff'>Actualizando el sistema</font>")
                        , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                        , false
                );
                dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
                handler.setDialog(dialog);
            }
        }

        @Override
        protected Void doInBackground(Void... values) {
            URLString=datosEqp.getUrlBase()+"vlv/app/lotteryventa.apk";
            HttpURLConnection conn=null;
            try {
                File carpeta=ctx.getExternalFilesDir(null);
                // getExternalFilesDir returns null when external storage is unavailable, so the
                // app's internal files folder is used instead.
                if(carpeta==null) carpeta=ctx.getFilesDir();
                carpeta.mkdirs();
                // The fixed name means each download overwrites the previous one.
                File destino=new File(carpeta,"lotteryventa.apk");
                conn=(HttpURLConnection) new URL(modfecha.getStrUrl(URLString)).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                // For example, a 404 reply sets error to "HTTP 404" and leaves archivo null, so
                // the user sees "No se pudo descargar la actualizacion (HTTP 404)".
                if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
                    error="HTTP "+conn.getResponseCode();
                    return null;
                }
                InputStream in=conn.getInputStream();
                FileOutputStream out=new FileOutputStream(destino);
                byte[] buffer=new byte[8192];
                int leidos;
                long total=0;
                while((leidos=in.read(buffer))!=-1){
                    out.write(buffer,0,leidos);
                    total+=leidos;
                }
                out.close();
                in.close();
                // An empty body counts as a failure and the zero-length file is removed, so the
                // installer is never offered an empty package.
                if(total==0){
                    error="archivo vacio";
                    destino.delete();
                }else archivo=destino;
            } catch (Exception e) {
                error=""+e.getMessage();
                Log.e("Actualizar", "update: "+e.getMessage());
            } finally {
                // Runs on every path, including the early return after a non-200 status.
                if(conn!=null) conn.disconnect();
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            if(dialog!=null){
                dialog.dismiss();
            }
            if(archivo!=null){
                try {
                    // The authority string must be the one the app's FileProvider is registered
                    // under; otherwise getUriForFile throws and the catch below reports it.
                    Uri uri=FileProvider.getUriForFile(ctx, "com.welrinia.lotteryventa.provider", archivo);
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Without this grant the installer could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Log.e("Actualizar", "instalar: "+e.getMessage());
                    datosEqp.showMsg("No se pudo abrir el instalador de la actualizacion");
                }
            }else{
                datosEqp.showMsg("No se pudo descargar la actualizacion ("+error+")");
            }
        }
    }
}
