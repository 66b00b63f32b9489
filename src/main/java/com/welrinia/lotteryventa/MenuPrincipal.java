/*
 * Main menu screen of a lottery sales app, built on a local SQLite database opened from the path
 * in the dbpath string resource and kept in the shared Conn field. onCreate reads the "perfil"
 * preferences, opens the database, asks for storage access, fills the header from CONFIGURACION
 * and wires the menu buttons. Most buttons go through ProximaActivity, which closes Conn and
 * finishes this activity, so the database must be open before any query here and is not used after
 * leaving. A messages dialog lists MENSAJES rows, either read or unread depending on isNewMesage,
 * which isMensajes sets. Two background tasks call the server: one fetches a contact number and
 * opens a chat, the other replaces the LOTERIAS table.
 */
package com.welrinia.lotteryventa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each query method opens its own cursor on Conn and closes it before returning, so no cursor
 * outlives a call.
 */
public class MenuPrincipal extends AppCompatActivity {

    FrameLayout LtFRAME;
    Button btnVentas,btnTicket,btnPremios,btnReportes,btnConfiguracion,btnSugerencias,btnDesglose,btnContabilidad,
            btnSalir,btnPrediccion,btnNumInversos,btnSumaResultado,btnMultResultado,btnBasexLote,btnCombinaTerminal;
    TextView tvDisp,tvEsloBan,tvNomBan,tvDirBan,tvTitulo,tvMensajes;
    ScrollView scrollMenu;
    ImageButton imgbtnActMensaje,imageButton;
    ImageView imgwhat;
    SharedPreferences settings;
    /**
     * Built from the "uf12h" preference (default 0); its getHora value is the time isloteOpen
     * compares against closing times.
     */
    ModFecha modfecha;
    DatosEquipos datosEqp;
    /**
     * One handle shared by every query and every background task in this class; OpendbConn creates
     * it and ProximaActivity closes it.
     */
    SQLiteDatabase Conn=null;
    boolean adLoaded=false,
            isAdVideo=false;
    Class goClass;
    /**
     * Request code passed with PERMISSIONS_STORAGE to requestPermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * verifyStoragePermissions requests both entries together, even though it checks only the
     * write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    boolean book=false,isGetMensajes=false;
    boolean isNewMesage; //true == no leidos , false == todos leidos
    boolean isRenovacion; //true == para renovar , false == para comprar
    LinearLayout lydetview;
    Dialog dlgMensajes;
    ListView lvPagos;
    int puntos;
    /**
     * Request code for the all-files-access settings screen that onCreate opens on API 30 and
     * above.
     */
    private static final int REQUEST_CODE_MANAGE_STORAGE = 100;

    /**
     * Asks for both storage permissions when write access is not yet granted; when it is granted,
     * this does nothing.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);
        // Opened in private mode; later methods read the same "perfil" file for keys such as
        // "nomb", "vend" and "sntf".
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        datosEqp=new DatosEquipos(this);
        modfecha=new ModFecha(settings.getInt("uf12h",0));
        // Must run before showdatban and before any button handler, since every one of them
        // queries Conn.
        OpendbConn();
        ImageView imgLogo=(ImageView)findViewById(R.id.imageView1);
        // The app_id string resource picks the logo: "1" uses the mipmap icon, any other value
        // uses the second drawable.
        if(getString(R.string.app_id).equals("1"))imgLogo.setImageResource(R.mipmap.ic_logo);
        else imgLogo.setImageResource(R.drawable.ic_logo2);
        LtFRAME=(FrameLayout)findViewById(R.id.LtFRAME);
        imageButton=(ImageButton)findViewById(R.id.imageButton);
        imgbtnActMensaje=(ImageButton)findViewById(R.id.imgbtnActMensaje);
        imgwhat=(ImageView) findViewById(R.id.imgwhat);
        tvTitulo=(TextView)findViewById(R.id.tvTitulo);
        tvTitulo.setVisibility(View.GONE);
        btnVentas=(Button) findViewById(R.id.btnVentas);
        btnTicket=(Button) findViewById(R.id.btnTicket);
        btnPremios=(Button)findViewById(R.id.btnPremios);
        btnReportes=(Button)findViewById(R.id.btnReportes);
        btnConfiguracion=(Button)findViewById(R.id.btnConfiguracion);
        btnSugerencias=(Button)findViewById(R.id.btnSugerencias);
        btnSalir=(Button)findViewById(R.id.btnSalir);
        btnContabilidad=(Button)findViewById(R.id.btnContabilidad);
        btnDesglose=(Button)findViewById(R.id.btnDesglose);
        btnSalir=(Button)findViewById(R.id.btnSalir);
        // Runs before the API 30 check below, so the runtime dialog can be shown even when the
        // settings screen is also opened.
        verifyStoragePermissions(this);
        // Without all-files access the user is sent to the system settings page for this package.
        // The return skips the rest of onCreate, so on this pass the listeners below are not
        // attached and showdatban does not run; onActivityResult creates the screen again once
        // access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30+
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
                return;
            } else {
                Log.d("Permission", "All files access granted");
            }
        }
        imgbtnActMensaje=(ImageButton) findViewById(R.id.imgbtnActMensaje);
        imageButton=(ImageButton) findViewById(R.id.imageButton);

        tvMensajes=(TextView)findViewById(R.id.tvMensajes);
        tvNomBan=(TextView)findViewById(R.id.tvNomBan);tvEsloBan=(TextView)findViewById(R.id.tvEsloBan);
        tvDirBan=(TextView)findViewById(R.id.tvDirBan);tvDisp=(TextView)findViewById(R.id.tvDisp);


        btnVentas.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                // Selling is allowed only while at least one lottery still has a closing time
                // later than the current time for today's weekday; otherwise a message is shown
                // and the screen stays open.
                if(isloteOpen())ProximaActivity(CrearTicket.class);
                else datosEqp.showMsg("Lo sentimos NO SE PUEDE VENDER, ya han cerrado todas las loterias disponibles.<br><br>Ya espere a ma\u00f1ana....");
            }

        });

        btnTicket.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                // Both tables are emptied before the ticket list opens, so it starts without
                // leftover rows from an earlier sale.
                Conn.execSQL(" DELETE FROM TEMPJUGADAS");
                Conn.execSQL(" DELETE FROM TICKET");
                ProximaActivity(ListadoTicket.class);
            }

        });

        btnPremios.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                ProximaActivity(Premios.class);
            }
        });

        btnReportes.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                ProximaActivity(Reportes.class);
            }
        });

        btnConfiguracion.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                ProximaActivity(Configuracion.class);
            }
        });

        btnSugerencias.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                ProximaActivity(Sugerencia.class);
            }
        });

        imgbtnActMensaje.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new askEnvWhat().execute();
            }
        });

        btnSalir.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                // The back key also ends up here, through onKeyDown.
                finish();
            }
        });

       showdatban();
    }

    /**
     * Fills the header from the first CONFIGURACION row: name, slogan and address in that column
     * order. If the table is empty the views keep their layout text. The device label comes from
     * DatosEquipos rather than from the database.
     */
    private void showdatban(){
        Cursor c;
        c=Conn.rawQuery("SELECT NOMBRE_BAN,ESLOGAN,DIRECCION  FROM  CONFIGURACION  ", null);
        if  (c != null) {
            if (c.moveToFirst()) {
                setData(tvNomBan,c.getString(0));
                setData(tvEsloBan,c.getString(1));
                setData(tvDirBan,c.getString(2));
            }
        }
        c.deactivate();
        c.close();
        tvDisp.setText(datosEqp.getdsp());
    }

    /**
     * Shows a value or hides its view: null or "" sets the view to GONE, any other text is shown.
     * For example, an empty ESLOGAN column hides tvEsloBan.
     */
    private void setData(TextView tv , String strdat){
        if(strdat!=null){
            if(!strdat.equals(""))tv.setText(strdat);
            else tv.setVisibility(View.GONE);
        }
        else tv.setVisibility(View.GONE);
    }
    /**
     * Returns true as soon as the query has at least one row, meaning at least one lottery has
     * ACTIVA = 1.
     */
    private boolean isloteActivax(){
        Cursor c;
        boolean isLoteAct=false;
        c=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE   ACTIVA =1", null);
        if (c != null) {
            if (c.moveToFirst()) {
                isLoteAct=true;
            }
        }
        c.deactivate();
        c.close();
        return isLoteAct;
    }
    /**
     * Picks the closing-time column by weekday: CIERREDOM on Sunday, CIERRESAB on Saturday and
     * CIERRELAV on any other day. It returns true if any lottery's closing time is greater than
     * modfecha.getHora(). The comparison is between strings, so both sides need the same
     * zero-padded form. For example, "15:00" > "14:30" holds, so on a Wednesday at "14:30" a
     * lottery closing at "15:00" keeps selling open.
     */
    private boolean isloteOpen(){
        Cursor c=null;
        int iDiaSemana;
        boolean isLoteAct=false;
        iDiaSemana= Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean isLaborable=false;
        switch (iDiaSemana) {
            case Calendar.SUNDAY:
                c=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERREDOM > '"+modfecha.getHora() +"' ", null);
                break;
            case Calendar.SATURDAY:
                c=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRESAB > '"+modfecha.getHora()  +"'  ", null);

                break;
            default:
                // Weekdays are handled after the switch through this flag rather than in the
                // default branch.
                isLaborable=true;
                break;
        }
        if (isLaborable) c=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA  FROM  LOTERIAS  WHERE CIERRELAV > '"+modfecha.getHora()  +"'  ", null);

        if (c != null) {
            if (c.moveToFirst()) {
                isLoteAct=true;
            }
        }
        c.deactivate();
        c.close();
        return isLoteAct;
    }
    /**
     * Builds a chat link carrying the phone number and the URL-encoded message, limits the intent
     * to the com.whatsapp package, and starts it only if some activity resolves it. If none does,
     * a toast is shown. Any exception, such as one thrown by the encoder, is logged and reported
     * with a toast instead of crashing.
     */
    private void openWhatsApp(String numero ,String msg) {
        String strUrl="";
        try {
            PackageManager pm=getPackageManager();
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            strUrl="https://api.whatsapp.com/send?phone="+numero+"&text="+ URLEncoder.encode(msg, "UTF-8")+"";
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(strUrl));
            if (sendIntent.resolveActivity(pm) != null) startActivity(sendIntent);
            else Toast.makeText(this, "No tienes whatapp instalado", Toast.LENGTH_SHORT).show();
        }
        catch(Exception e){
            Log.e("ERROR WHATSAPP",e.toString());
            Toast.makeText(this, "Error Abriendo whatapp: No tienes whatapp instalado", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Offers contact after the trial ticket limit is reached. "SI" clicks btnSugerencias, which
     * opens Sugerencia and finishes this activity.
     */
    private void showMsgGetApp(int iAdd){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Lo sentimos, ya alcanzaste el maximo numero de ticket permitido, en el modo de prueba.\nSi deseas adquirirla version completa comunicate con nosotros y enviamos tu whatapp."+
        "\n\nDESEAS COMUNICARTE CON NOSOTROS AHORA?");
        builder.setPositiveButton("SI",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnSugerencias.performClick();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * Closes Conn first because this activity finishes right after starting the next screen, and
     * nothing here reopens the handle. The next screen is started with an explicit class intent
     * and no extras.
     */
    private void ProximaActivity(Class clase){
        ClosedbConn();
        Intent intent= new Intent();
        intent.setClass(MenuPrincipal.this, clase);
        startActivity(intent);
        finish();
    }

    private void setSerConfx(String dat1,String dat2,String dat3,String dat4,String dat5,String dat6){
        SharedPreferences.Editor caja = settings.edit();int itmp;
        itmp=modfecha.getTextInttVal(dat1);
        itmp=modfecha.getTextInttVal(dat2);
        itmp=modfecha.getTextInttVal(dat3);
        itmp=modfecha.getTextInttVal(dat4);
        itmp=modfecha.getTextInttVal(dat6);
        caja.commit();
    }
    /**
     * True when LOTERIAS has at least one row, whatever its ACTIVA value.
     */
    boolean isLote(){
        Cursor c;

        boolean nodata=true;
        c=Conn.rawQuery("SELECT IDLOTERIA FROM  LOTERIAS  ", null);

        if  (c != null) {
            if (c.moveToFirst()) nodata=false;
        }
        c.deactivate();
        c.close();
        return !nodata;
    }
    /**
     * Opens only when Conn is null, so repeated calls reuse the same handle. The path comes from a
     * string resource and the file is opened read-write without create.
     */
    private void OpendbConn(){
        if(Conn==null)Conn=SQLiteDatabase.openDatabase(getString(R.string.dbpath), null,android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    }
    private void ClosedbConn(){
        if(Conn!=null)Conn.close();
    }

    /**
     * Builds the messages dialog. A long press asks for confirmation and then deletes the row
     * whose ID is in the hidden txt4 view. A tap shows the message, using the type in txt5 to
     * choose the viewer, and marks the row as read. The header count is parsed back from
     * tvMensajes, which isMensajes fills.
     */
    void showMensajes(){
        dlgMensajes = new Dialog(this);
        dlgMensajes.setTitle("Listado de mensajes");
        dlgMensajes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgMensajes.setContentView(R.layout.lymensajes);
        dlgMensajes.setCancelable(true);
        lvPagos=(ListView) dlgMensajes.findViewById(R.id.lvPagos);
        lvPagos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt1=(TextView)view.findViewById(R.id.txt1);
                final TextView  txt4=(TextView)view.findViewById(R.id.txt4);
                AlertDialog.Builder builder = new AlertDialog.Builder(MenuPrincipal.this);
                builder.setTitle("Info").setIcon(android.R.drawable.ic_dialog_info);
                // The greeting uses the "nomb" preference, or "Usuari@" when it is not set.
                builder.setMessage(settings.getString("nomb","Usuari@")+", realmente desea eliminar este mensaje?");
                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // The list is reloaded after the delete so the removed row
                                        // disappears at once.
                                        Conn.execSQL( "DELETE FROM  MENSAJES  WHERE ID="+txt4.getText().toString()+"  ");
                                        cargaMensaje();
                                    }
                                });
                builder.show();
                return true;
            }
        });
        lvPagos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView  txt1=(TextView)view.findViewById(R.id.txt1);
                TextView  txt4=(TextView)view.findViewById(R.id.txt4);
                TextView  txt5=(TextView)view.findViewById(R.id.txt5);
                // Types "0", "1" and an empty type use the plain viewer, "2" uses the editable
                // viewer, and any other type shows nothing but is still marked as read.
                if (txt5.getText().toString().equals("1") || txt5.getText().toString().equals("0") || txt5.getText().toString().equals("")) datosEqp.showMsg(txt1.getText().toString());
                else if(txt5.getText().toString().equals("2")) datosEqp.showMsgEdt(txt1.getText().toString());
                // After the row is marked read, isMensajes refreshes the badge and isNewMesage,
                // but the visible list is not reloaded here.
                Conn.execSQL( "UPDATE  MENSAJES SET  LEIDO=1 WHERE ID="+txt4.getText().toString()+"  ");
                isMensajes();
            }
        });

        TextView tvUsuario=(TextView) dlgMensajes.findViewById(R.id.tvUsuario);
        // This local copy shadows the field; both read the same "perfil" file.
        SharedPreferences settings= getSharedPreferences("perfil", MODE_PRIVATE);
        String strVend=settings.getString("vend", "Vendedor Demo");
        // The unread count shown in the dialog header is the number isMensajes last wrote into
        // tvMensajes.
        int  cantNoLeidos=modfecha.getTextInttVal(tvMensajes.getText().toString());
        tvUsuario.setText(strVend+", usted tiene ("+cantNoLeidos+") mensajes sin leer");

        TextView tvTotalPremiado=(TextView) dlgMensajes.findViewById(R.id.tvTotalPremiado);
        Button btnCancelar=(Button) dlgMensajes.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                dlgMensajes.dismiss();
            }
        });
        cargaMensaje();
        dlgMensajes.show();
    }
    /**
     * Loads unread rows (LEIDO=0) when isNewMesage is true and read rows otherwise, newest ID
     * first. Each row becomes a map that the SimpleAdapter binds into lylistsms.
     */
    private void cargaMensaje(){
        Cursor c;
        // to and from run in parallel: key from[i] fills view to[i]. So "p1" (the message)
        // goes to txt1, "id" to txt4 and "tp" (the type) to txt5, which the click handlers read
        // back.
        int[] to = {
                R.id.txt1,R.id.txt2,R.id.txt3,R.id.txt4,R.id.txt5};
        String[] from={"p1","p2","p3","id","tp"};
        List<Map<String,String>> resultados = new ArrayList<Map<String,String>>();
        if (isNewMesage) c=Conn.rawQuery(" SELECT ID,FECHA,HORA,MENSAJE,TIPO  FROM MENSAJES WHERE LEIDO=0  ORDER BY ID DESC", null);
        else c=Conn.rawQuery(" SELECT ID,FECHA,HORA,MENSAJE,TIPO  FROM MENSAJES WHERE LEIDO=1   ORDER BY ID DESC ", null);
        if  (c != null) {
            if (c.moveToFirst()) {
                do {
                    float fs=c.getFloat(2);
                    Map<String,String> mapMensaje=new HashMap<String,String>();
                    mapMensaje.put("id",""+c.getInt(0));

                    // The FECHA column is turned into display form by ModFecha.getFecEsp before
                    // binding.
                    mapMensaje.put("p2", modfecha.getFecEsp(c.getString(1)));
                    mapMensaje.put("p3",c.getString(2));

                    mapMensaje.put("p1", c.getString(3));

                    mapMensaje.put("tp", c.getString(4));

                    resultados.add(mapMensaje);
                } while(c.moveToNext());
            }
        }
        c.deactivate();
        c.close();
        ListAdapter adaptador = new SimpleAdapter(
                MenuPrincipal.this, resultados,
                R.layout.lylistsms,
                from, to
        );
        lvPagos.setAdapter(adaptador);

    }

    /**
     * The result comes straight from DatosEquipos.isInternetHab.
     */
    private boolean getIsInternet(){
        if(datosEqp.isInternetHab())return true;
        else {
            datosEqp.showSmsNoIntDisp();
            return false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MANAGE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClosedbConn();
    }

    /**
     * Routes the back key through the exit button so both paths finish the same way, and consumes
     * the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnSalir.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores a batch from a "!"-separated string. Each record holds message;fecha;hora;tipo, so
     * every record needs at least four ";" fields or the index access fails. IDs continue from the
     * current highest ID. For example, with an empty table, "A;f;h;1!B;f;h;2" inserts IDs 1 and 2,
     * both unread.
     */
    private void guardaMensaje(String msgs){
        Cursor c;
        int iidmax=0;
        c=Conn.rawQuery(" SELECT ID  FROM  MENSAJES ORDER BY ID DESC LIMIT 1", null);
        if  (c != null) {
            if (c.moveToFirst()) iidmax=c.getInt(0);
        }
        c.deactivate();
        c.close();
        iidmax++;
        String[] msgArr=msgs.split("!");
        SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
        String[] campos;boolean isPlaysonido=false;
        for(int i=0; i<msgArr.length;i++) {
            campos=msgArr[i].split(";");
            // "%nombre%" in the text is replaced with the "nomb" preference before insert; the
            // "oreja" check below looks at the raw text.
            Conn.execSQL( "INSERT INTO MENSAJES (ID,FECHA,HORA,MENSAJE,LEIDO,TIPO)VALUES (?,?,?,?,0,?);",
                    new Object[]{iidmax, campos[1], campos[2], campos[0].replace("%nombre%", settings.getString("nomb","Usuari@")), campos[3]});
            // The check ignores case, so a single matching message anywhere in the batch switches
            // the sound to the ringtone.
            if(campos[0].toLowerCase().indexOf("oreja")>-1)isPlaysonido=true;
            iidmax++;
        }
        // Sound plays only while the "sntf" preference is 1, which is also its default.
        if(settings.getInt("sntf",1)==1){
            Uri notification;
            if(isPlaysonido)notification= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            else notification= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }

    }
    /**
     * Counts unread rows, shows the count and the active icon when there are any, and clears both
     * otherwise. It also sets isNewMesage, which decides which rows cargaMensaje loads.
     */
    private void isMensajes() {
        Cursor c;
        c=Conn.rawQuery("SELECT  ID  FROM MENSAJES WHERE LEIDO=0 ", null);
        if  (c != null) {
            if ((c.moveToFirst()))
            {
                tvMensajes.setText("" + c.getCount());
                imageButton.setImageResource(R.mipmap.ic_sms);
                isNewMesage=true;
            }
            else {
                tvMensajes.setText("");
                imageButton.setImageResource(R.mipmap.ic_menoff);
                isNewMesage=false;
            }
        }
        c.deactivate();
        c.close();
    }

    private void checkActive(){
    }

    private void onPermissionDenied(){
    }

    private void onPermissionGranted(){
    }


    /**
     * sCol is a hex colour without "#", inserted into HTML font tags for the title, message and
     * buttons. colorRol is an ARGB int used for the window background. "Enviar" sets isRenovacion
     * so that askEnvWhat sends the renewal text.
     */
    public void showMsg(final String text, int colorRol, final String sCol) {
        String msg="<font color='#"+sCol+"'>"+text+"</font>";

        Dialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<font color='#"+sCol+"'>"+getString(R.string.app_name)+"</font>"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(Html.fromHtml("<font color='#"+sCol+"'>Enviar</font>"), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        isRenovacion =true;
                        new askEnvWhat().execute();
                    }
                }).setNegativeButton(Html.fromHtml("<font color='#"+sCol+"'>No</font>"), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })

                .create();
        ColorDrawable cd = new ColorDrawable(colorRol);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.show();
    }
    /**
     * PackageManager throws NameNotFoundException for a package that is not installed, and that
     * exception is what turns the result false.
     */
    boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Launches the installed package through its launch intent. When the package is missing, a
     * dialog offers to open its store page through startOpenWebPage.
     */
    void lauchApp( String appName,final  String uri ) {
        if (appInstalledOrNot(uri)) {
            //This intent will help you to launch if the package is already installed
            Intent LaunchIntent = getPackageManager()
                    .getLaunchIntentForPackage(uri);
            startActivity(LaunchIntent);
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage("Para acceder a "+appName+" primero debes instalarla, deseas instalarla ahora?"  )
                    .setPositiveButton("SI",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startOpenWebPage("https://play.google.com/store/apps/details?id=" + uri);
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
    }

    public boolean startOpenWebPage(String url) {
        boolean flg= false;
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        Uri uri = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
            flg=true;
        } catch (Exception e) {
            if(url.startsWith("http://"))flg=startOpenWebPage(url.replace("http://","https://"));
        }
        return flg;
    }

    /**
     * Asks the server for a contact number and opens a chat with it. The message button stays
     * disabled from onPreExecute until onPostExecute ends, which limits overlapping requests.
     */
    public class askEnvWhat extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        ServerResponses clsResp;
        /**
         * The progress dialog is handed to DlgHandler in onPreExecute.
         */
        final DlgHandler handler =new DlgHandler();
        @Override
        protected void onPreExecute() {
            imgbtnActMensaje.setEnabled(false);
            dialog = ProgressDialog.show(MenuPrincipal.this, getString(R.string.app_name),getString(R.string.cargando) , false);
            handler.setDialog(dialog);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) dialog.dismiss();
            // An empty responseText means Transporte returned nothing, and leads to the retry
            // dialog below.
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,MenuPrincipal.this);
                // On "OK" the message part is used as the phone number, and isRenovacion chooses
                // between the renewal text and the purchase text.
                if(clsResp.getResp().equals("OK")){
                    if (isRenovacion) openWhatsApp(clsResp.getMsgOnly(), "Hola como estas?\nQuiero hacer la *renovacion* de la aplicacion" + "\n\n*Lottery Ventas*");
                    else openWhatsApp(clsResp.getMsgOnly(), "Hola como estas?\nMe *interesa* la aplicacion para vender loterias" + "\n\n*Lottery Ventas*");
                }
                else if(clsResp.getResp().equals("ER")) datosEqp.showMsg(clsResp.getMsg());
                else datosEqp.showMsg("Respuesta desconocida 555");
            }
            else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MenuPrincipal.this);
                builder.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A retry starts a new task instance, since an AsyncTask
                                        // can run only once.
                                        imgbtnActMensaje.setEnabled(false);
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
            // Runs on every completion, including the empty-response path, so the button is
            // enabled again while the retry dialog is open.
            imgbtnActMensaje.setEnabled(true);
        }
        @Override
        protected Void doInBackground(Void... params) {

            // The query carries the device id from DatosEquipos, the version string resource and
            // app=lv. ModFecha.getStrUrl processes the URL before it is sent.
            String URLString = datosEqp.getUrl() + "getwhanum.php?d=" + datosEqp.getIdEqp()+"&v="+getString(R.string.version)+"&app=lv";
            Transporte Tran = new Transporte();
            responseText = Tran.enviar(modfecha.getStrUrl(URLString));
            // Request and response are logged only when the showtraza string resource is "1".
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }

    /**
     * Downloads the lottery list and rewrites LOTERIAS with it. Its retry dialog works the same
     * way as askEnvWhat's.
     */
    public class askBuscaLote extends AsyncTask<Void, Void, Void> {
        ServerResponses clsResp;
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler =new DlgHandler();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(MenuPrincipal.this, getString(R.string.app_name),getString(R.string.cargando) , false);
            handler.setDialog(dialog);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) dialog.dismiss();
            if (!responseText.equals("")) {
                clsResp=new ServerResponses(responseText,MenuPrincipal.this);
                if(clsResp.getResp().equals("OK")){
                    // An empty where clause makes SQLiteDatabase.delete remove every row, so the
                    // table ends up holding only the rows received.
                    Conn.delete("LOTERIAS", "", null);
                    // Records are separated by "!" and fields by ";", empty ones included. Each record
                    // needs seven fields, taken in insert order: id, abbreviation, name, closing time,
                    // order, Sunday closing and Saturday closing.
                    String[] strLotesArr=clsResp.getMsgOnly().split("!");
                    List<String> arrTemp=new ArrayList<String>();
                    String[] saLoterias;
                    for(int i=0;i<strLotesArr.length;i++){
                        saLoterias=strLotesArr[i].split(";", -1);
                        Conn.execSQL( "INSERT INTO  LOTERIAS (IDLOTERIA,ABREVIATURA,NOMBRE,HCIERRE,ORDEN,HCIERREDOM,HCIERRESAB)VALUES (?,?,?,?,?,?,?);",
                                new Object[]{saLoterias[0], saLoterias[1], saLoterias[2], saLoterias[3], saLoterias[4], saLoterias[5], saLoterias[6]});
                    }
                    // isloteOpen reads the CIERRE* columns.
                    Conn.execSQL("UPDATE LOTERIAS SET CIERRELAV=HCIERRE, CIERREDOM=HCIERREDOM, CIERRESAB=HCIERRESAB");
                }
                else datosEqp.showMsg(clsResp.getMsg());
            }
            else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MenuPrincipal.this);
                builder.setTitle(getString(R.string.app_name)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new askBuscaLote().execute();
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
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The request carries the current date from ModFecha.getFecActIng and a fixed i=0.
            String URLString = datosEqp.getUrl() + "getlote.php?p="+modfecha.getFecActIng()+"&i=0";
            Transporte Tran = new Transporte();
            responseText = Tran.enviar(modfecha.getStrUrl(URLString));
            if(getString(R.string.showtraza).equals("1")){
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }
}
