/*
 * Wraps a Context and the private "perfil" SharedPreferences so screens can read and store device
 * settings, check network, Wi-Fi and Bluetooth state, and show alert dialogs and toasts. Getters
 * read one key each with a fixed default, and setters commit through an editor at once. Printer
 * choice runs through selPrintSelected, which lists bonded Bluetooth devices and passes the picked
 * one to setBTdir. setBTdir writes the address under "btdir" and a print mode under "modprin",
 * which isPrintSel, isReadyImps and getModPrint read later. The dialog methods build on the stored
 * Context, so it has to be one that can show windows, such as an Activity.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;

public class DatosEquipos
{
    /**
     * Context given to the constructor; every resource, system service, preference and dialog call
     * in this class goes through it.
     */
    Context cxt;
    /**
     * Opened once in the constructor; EstablecerContrasena opens the same "perfil" file by name,
     * so both see the same keys.
     */
    private SharedPreferences settings;
    /**
     * Overwritten on each isInternetHab call; null when no network is active.
     */
    NetworkInfo infInternet;
    private String noRegApp;
    /**
     * Replaced with the default adapter on each getBlueTSupport or selPrintSelected call; null on
     * a device without Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the builder from the latest showSms or showSmsNoIntDisp call.
     */
    AlertDialog.Builder   dlg;

    /**
     * Callback that selPrintSelected calls with true once a printer has been picked and stored;
     * cancelling the list calls nothing.
     */
    public interface dEQPListener
    {
        void Salida(boolean ok);
    }

    public DatosEquipos(Context ctx)
    {
        cxt=ctx;
        settings = cxt.getSharedPreferences("perfil", Context.MODE_PRIVATE);
    }

    public String getUrl()
    {
        return cxt.getString(R.string.urlcon);
    }

    public String getUrlBase()
    {
        return cxt.getString(R.string.url);
    }

    public String getdsp() {
        return this.settings.getString("dsp", "");
    }
    public String getIdEqp()
    {
        // ANDROID_ID is returned upper-cased, so a stored value "9f3a" comes back as "9F3A".
        String sndid=Settings.Secure.getString(cxt.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return sndid.toUpperCase();
    }

    public String getSesion()
    {
        // Returns null, not an empty string, when no session is stored, so callers must check for
        // null.
        return this.settings.getString("sesion", null);
    }

    public String getPort()
    {
        // Same null default as getSesion when no port is stored.
        return this.settings.getString("port", null);
    }


    public String getZona() {
        return this.settings.getString("zon", "");
    }

    public String getNomEqp()
    {
        // "---000" is returned when no name is stored.
        return this.settings.getString("nomequ", "---000");
    }


    public static boolean isPackageInstalled(String packagename, PackageManager packageManager)
    {
        try
        {

            // Returns the enabled flag, so a package that is installed but disabled also gives
            // false.
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public String getNumReg()
    {
        // Also keeps the read value in noRegApp; null when "noregapp" was never written.
        noRegApp = this.settings.getString("noregapp",null);
        return noRegApp;
    }

    public CharSequence getVersion() {
        return cxt.getString(R.string.version);
    }


    public boolean isPrintSel()
    {
        // "btdir" defaults to "", so this is true only after setBTdir has stored a non-empty
        // address.
        if  (! getBTdir().equals(""))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected boolean isInternetHab()
    {
        ConnectivityManager connec = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check below
        // turns into false.
        infInternet=connec.getActiveNetworkInfo();
        if (infInternet!=null && infInternet.isConnected())
        {
            return true;
        }
        return false;
    }

    boolean checkWifiOnAndConnected()
    {
        WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled())
        { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A network id of -1 means Wi-Fi is on but not associated with any access point.
            if (wifiInfo.getNetworkId() == -1 )
            {
                return false;
            }
            else
            {
                return true; // Connected to an access point
            }
        }
        else
        {
            return false; // Wi-Fi adapter is OFF
        }
    }

    public BluetoothAdapter getBlueTSupport()
    {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter;
    }

    void showSms(String tittle, String men, int res)
    {
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle(tittle);
	    // Back or a touch outside won't close this dialog; only OK does, and the builder dismisses
	    // it after the empty listener runs.
	    dlg.setCancelable(false);
        dlg.setIcon(res);
        dlg.setMessage(men);

        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
        }
        });
        dlg.show();
    }

    public void showSms(String men)
    {
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle(cxt.getString(R.string.app_name));
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setMessage(men);

        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            }

        }).show();
    }



    public void showSmsNoIntDisp()
    {
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle(cxt.getString(R.string.app_name));
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setMessage("Ups, Lo sentimos al parecer no hay establecida una conexión a Internet ");
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).show();
    }

    public void blueTIsOff()
    {
        // Asks the user to turn Bluetooth on; the outcome isn't reported back here, so callers
        // learn of it only by calling isReadyImps again.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when cxt is not an Activity.
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(enableBtIntent);
    }


    /**
     * Checks in order that the device has Bluetooth, that it is on and that a printer address is
     * stored, and returns true only when all three hold. Each failure returns false after showing
     * a message, except Bluetooth being off, which instead opens the system request to enable it.
     */
    public boolean isReadyImps()
    {
        // getBlueTSupport fetches the default adapter anew on each call, here and on the next
        // check.
        if (getBlueTSupport() != null )
        {
            if (getBlueTSupport().isEnabled())
            {
                if ( isPrintSel())
                {
                    return true;
                }
                showMsg("No se ha seleccionado la impresora");
            }
            else
            {
                blueTIsOff();
            }
        }
        else
        {
            showMsg("Este dispositivo no soporta la conexion bluethoth");
        }
        return false;
    }

    public boolean getCerrAlSel()
    {
        // "cerrsel" reads false until setCerrAlSel stores a value.
        return this.settings.getBoolean("cerrsel", false);
    }

    public void showMsgEdt(String men)
    {
        // Shows men in the dlgtvlinbox layout with a Copiar button that puts the text on the
        // clipboard and a Cerrar button that cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(cxt.getString(R.string.app_name));

        LayoutInflater inflater = LayoutInflater.from(cxt);
        View layout = inflater.inflate(R.layout.dlgtvlinbox, null);

        final TextView input = (TextView) layout.findViewById(R.id.tvMensaje);
        input.setText(men);

        builder.setView(layout);

        builder.setPositiveButton("Copiar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Before Honeycomb only android.text.ClipboardManager exists; later versions store
                // a plain-text ClipData labelled "Mensaje".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    @SuppressWarnings("deprecation")
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(input.getText().toString());
                }
                else
                {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Mensaje", input.getText().toString());
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(cxt,  "Se ha Copiado este mensaje...", Toast.LENGTH_SHORT).show();
            }

        });
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

            }
        });

        builder.show();

    }

	public void showMsg(String men)
	{
        // Title, message and button text are built as HTML with font colours, and men is inserted
        // as is, so any tags it holds are rendered as markup.
        AlertDialog alert  = new AlertDialog.Builder(cxt).setTitle(Html.fromHtml("<font color='#ffffff' size='7' >"+cxt.getString(R.string.app_name)+"</font>"))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(Html.fromHtml("<center><font color='#fffa65' size='12' ><b>"+men+"</b></font></center>"))
		.setPositiveButton(Html.fromHtml("<font color='#ffffff' size='7' >OK</font>"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		}).create();
		
		alert.show();

		// AlertDialog.getButton returns null until the dialog has been shown, so this line and the
		// window background must stay after show().
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(cxt, R.color.col_text));

        alert.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
	}

    void showMsgx(String tittle, String men, int res)
    {
        // Same as showSms with its title and icon, but themed with AppCompatAlertDialogStyle and
        // left cancelable.
        new AlertDialog.Builder(cxt, R.style.AppCompatAlertDialogStyle)
                .setTitle(tittle)
                .setIcon(res)
                .setMessage(men)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).show();
    }


    public int getModPrint()
	{
		// Mode 1 is returned until setBTdir has stored one.
		return this.settings.getInt("modprin", 1);
	}

    public void setCerrAlSel(boolean cer)
    {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putBoolean("cerrsel", cer);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public String getBTdir()
	{
		return this.settings.getString("btdir", "");
	}
	
	/**
	 * Stores the printer address and picks the print mode from its name, case-insensitively: a
	 * name containing "dpp" gives 1, else one containing "inner" gives 3, else 2. For example
	 * "Inner-58" gives 3, "x DPP inner" gives 1 because "dpp" is tested first, and "Printer01"
	 * gives 2.
	 */
	public void setBTdir(String direccion, String nombre)
	{
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putString("btdir", direccion);
		
		if (nombre.toLowerCase().indexOf("dpp") > -1)
		{
			editor.putInt("modprin", 1);
		}
		else if (nombre.toLowerCase().indexOf("inner") > -1)
		{
			editor.putInt("modprin", 3);
		}
		else
		{
			editor.putInt("modprin", 2); 
		}
		editor.commit();
	}

	boolean isSDMounted()
	{
		// True only when external storage is mounted for reading and writing; a read-only mount
		// reports a different state and gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

    /**
     * Shows bonded devices in a pick list; choosing one stores it through setBTdir and calls
     * listenerpr.Salida(true). Without a Bluetooth adapter nothing is shown and the listener is
     * never called.
     */
    public void selPrintSelected(final dEQPListener listenerpr) {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(cxt, android.R.layout.select_dialog_item);
            for (BluetoothDevice it : pairedDevices) {
                // Each item is the name, a newline and the address; the click handler below splits
                // on that newline, so both must keep this format.
                arrayAdapter.add(it.getName() + "\n" + it.getAddress());

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
            builder.setIcon(R.mipmap.ic_impresor);
            builder.setTitle("Seleccione uno: ");
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Items are "name\naddress"
                    String strName = arrayAdapter.getItem(which);
                    String[] spl = strName.split("\n");
                    // spl[0] is the device name, used only to pick the print mode, and spl[1] is
                    // the address stored under "btdir".
                    String device = spl[1];
                    setBTdir(device, spl[0]);
                    listenerpr.Salida(true);
                }
            });
            builder.show();
        }

    }


	public String getSoporte()
	{
		return "LOTTERYVENTA/";
	}

    /**
     * Same as showMsgEdt(String) but with a title given by the caller.
     */
    public void showMsgEdt(String tittle,String men)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(tittle);

        LayoutInflater inflater = LayoutInflater.from(cxt);
        View layout = inflater.inflate(R.layout.dlgtvlinbox, null);

        final TextView input = (TextView) layout.findViewById(R.id.tvMensaje);
        input.setText(men);

        builder.setView(layout);

        builder.setPositiveButton("Copiar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    @SuppressWarnings("deprecation")
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(input.getText().toString());
                }
                else
                {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Mensaje", input.getText().toString());
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(cxt,  "Se ha Copiado este mensaje...", Toast.LENGTH_SHORT).show();
            }

        });
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

            }
        });

        builder.show();

    }



    public void Toast(String s)
    {
        android.widget.Toast.makeText(cxt, s, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void log(String s)
    {
        // Logs at error level under the tag "SERVER ", with s after " LOG : ".
        Log.e("SERVER ", " LOG : " + s);
    }

    public void setLastTick(String s) {
        SharedPreferences.Editor editor = this.settings.edit();
        // "lstick" holds the last value given here; getLastTck returns "" until it is set.
        editor.putString("lstick", s);
        editor.commit();
    }

    public String getLastTck() {
        return this.settings.getString("lstick", "");
    }

    public void showLog(String s)
    {
        Log.e("TRZ", s);
    }

    dEQPListener dteListener;

    public interface SalStringList
    {
        void SalidaStr(String a);
    }

    SalStringList salstringList;

    /**
     * Keeps the listener in dteListener.
     */
    public void setOnEventListener(dEQPListener listener) {
        dteListener = listener;
    }

    public boolean isran(String str)
    {
        try
        {
            // True only for integers 0 through 99: "5" and "099" pass, "100" and "-1" fail, and
            // text that isn't an integer returns false from the catch.
            if (Integer.parseInt(str) > -1 && Integer.parseInt(str) < 100)
            {
                return true;
            }
        } catch(NumberFormatException e){
            return false;
        }
        return false;
    }

    public boolean isNumeric(String str)
    {
        try
        {
            // Any string Integer.parseInt accepts counts, such as "-7" or "+3"; null, empty text,
            // decimals and values outside int range give false.
            Integer.parseInt(str);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public void showMsgEdtCallBack(String men, SalStringList salidaStringList)
    {
    }

}
