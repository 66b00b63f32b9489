/*
 * Runs the sign-in screen, which either registers the device with a bank or signs a user in,
 * depending on whether the "perfil" preference "cdc" is set. On create it builds or migrates the
 * local SQLite schema (creardb, then addtables, keyed on the "vdb" preference), asks for
 * permissions, deletes old report files and picks one of the two modes. With no cdc, Entrar runs
 * askInsTer, which on an "OK" reply stores dsp and cdc and restarts this activity in login mode.
 * With a cdc, Entrar runs askIniSes, which on "OK" reloads the CONFIGURACION, LOTERIAS and
 * PRECJUGADAS tables from the reply and opens MenuPrincipal. Both tasks work through the
 * activity's fields (settings, datosEqp, modfecha, Conn and the edit texts) and re-enable
 * btnEntrar when they finish.
 */
package com.welrinia.lotteryventa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class InicioSesion extends AppCompatActivity {

    /**
     * Identifier for the permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Permissions required to read and write external storage.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Location and Bluetooth permissions, asked for by checkPermissions only after write storage
     * is granted, and sent with the same request code as the storage group.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_PRIVILEGED};

    /**
     * Asks for at most one permission group per call. Storage comes first, and the
     * location/Bluetooth group is considered only when write storage is already granted, so on a
     * first launch the second group is asked for on a later call.
     */
    private void checkPermissions() {
        // Check for permissions
        int permissionWrite = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only BLUETOOTH_SCAN is checked, and it decides whether the whole PERMISSIONS_LOCATION
        // group is requested.
        int permissionLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_SCAN);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }else {
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    TextView tvDisp, tvConfDisp;
    EditText edtUsuario,edtContrasena,edtPin, edtNobanca;
    Button btnEntrar,btnCancelar, btnRecuperar;
    Context ctx;
    int errAcceso,isPass;
    /**
     * The "perfil" preferences. This class reads and writes cdc, dsp, nomusu, vdb and the
     * configuration strings here, and reads ntip and uf12h.
     */
    SharedPreferences settings;
    DatosEquipos datosEqp;
    ModFecha modfecha;
    /**
     * Shared database handle. creardb or OpendbConn opens it, askIniSes.onPostExecute writes
     * through it, and GoEntrar and onDestroy close it.
     */
    SQLiteDatabase Conn=null;
    CheckBox chkGuardarusuario;
    /**
     * The most recent parsed server reply, replaced in onPostExecute by whichever task last
     * finished.
     */
    ServerResponses clsResp;
    TextView tvp;
    /**
     * lypin is shown in configuration mode (no cdc stored), and lyusu is shown in login mode.
     */
    LinearLayout lypin,lyusu;
    ImageView imvFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // creardb runs before any listener is attached, so Conn is already open when a login reply
        // has to be written to the tables.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_sesion);
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        ctx=this;

        datosEqp=new DatosEquipos(InicioSesion.this);
        modfecha=new ModFecha(settings.getInt("uf12h", 0));
        chkGuardarusuario=(CheckBox)findViewById(R.id.chkGuardarusuario);
        btnEntrar=(Button)findViewById(R.id.btnEntrar);
        btnCancelar=(Button)findViewById(R.id.btnCancelar);
        btnRecuperar=(Button)findViewById(R.id.btnRecuperar);
        edtUsuario=(EditText)findViewById(R.id.edtUsuario);
        edtContrasena=(EditText)findViewById(R.id.edtContrasena);
        edtPin=(EditText)findViewById(R.id.edtPin);
        edtNobanca=(EditText)findViewById(R.id.edtNobanca);
        tvp= (TextView) findViewById(R.id.tvp);
        tvConfDisp=(TextView)findViewById(R.id.tvConfDisp);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        lypin=(LinearLayout) findViewById(R.id.lypin);
        lyusu=(LinearLayout) findViewById(R.id.lyusu);
        imvFront=(ImageView)findViewById(R.id.imvFront);
        ImageView imageView1=(ImageView) findViewById(R.id.imageView1);
        // The app_id string resource picks the logo: "1" uses mipmap ic_logo, and any other value
        // uses drawable ic_logo2.
        if(getString(R.string.app_id).equals("1")){
            imageView1.setImageResource(R.mipmap.ic_logo);
        }else{
            imageView1.setImageResource(R.drawable.ic_logo2);
        }
        creardb();
        // Starts in login mode. The cdc check below may switch the screen to configuration mode.
        lypin.setVisibility(View.GONE);
        imvFront.setVisibility(View.GONE);
        lyusu.setVisibility(View.VISIBLE);
        tvConfDisp.setVisibility(View.GONE);
        tvDisp=(TextView)findViewById(R.id.tvDisp);
        checkPermissions();
        verifyStoragePermissions(InicioSesion.this);
        // Tapping the version label starts an update through Actualizar, whether or not the device
        // is configured.
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Actualizar actualizar=new Actualizar(ctx, modfecha,datosEqp,true);
                actualizar.update();
            }
        });
        // When the showtraza resource is "1", the configuration fields are prefilled, and the user
        // and password fields are prefilled further down.
        if(getString(R.string.showtraza).equals("1")){
            edtPin.setText("CDC_PLACEHOLDER");
            edtNobanca.setText("1");
        }
        // An empty cdc means the device is not registered yet. The screen then shows the bank
        // number and code fields, labels the button "Configurar" and hides the device label.
        // Otherwise tvDisp shows the value from datosEqp.getdsp().
        if(settings.getString("cdc","").equals("")){
            lyusu.setVisibility(View.GONE);
            lypin.setVisibility(View.VISIBLE);
            tvConfDisp.setVisibility(View.VISIBLE);
            btnEntrar.setText("Configurar");
            tvDisp.setVisibility(View.GONE);
        }
        else{
            tvDisp.setText(datosEqp.getdsp());
        }

        if(getString(R.string.showtraza).equals("1")){
            edtUsuario.setText("aa");
            edtContrasena.setText("aa");
        }
        btnRecuperar.setVisibility(View.GONE);
        // The recover-access button appears only when the "ntip" preference is non-zero.
        if(settings.getInt("ntip", 0)!=0) btnRecuperar.setVisibility(View.VISIBLE);
        //DELETE OLD REPORT FILES
        File downloadsDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS);
        // Deletes files in the public Downloads folder whose names start with "Rep_" and end in
        // ".pdf", ".PDF" or ".xls". The checks are case-sensitive, so "Rep_a.pdf" is deleted,
        // while "rep_a.pdf" and "Rep_a.XLS" are kept. Every entry is logged, including the ones
        // kept.
        if (downloadsDir.exists()) {
            String[] fileNames =downloadsDir.list();
            // list() can return null when the folder cannot be read, and this check stops the loop
            // from failing in that case.
            if(((fileNames != null) && (fileNames.length > 0))){
                for (int i = 0; i < fileNames.length; i++) {
                    File f=new File(downloadsDir.getPath()+"/"+fileNames[i]);
                    Log.v("DEL:", f.getPath());
                    if(fileNames[i].startsWith("Rep_")) {
                        if (fileNames[i].endsWith(".pdf") || fileNames[i].endsWith(".PDF") || fileNames[i].endsWith(".xls")) {
                            f.delete();
                        }
                    }
                }
            }
        }
        // A saved username checks the box, fills in the user field, clears the password and puts
        // the cursor there, so only the password has to be typed.
        if(!settings.getString("nomusu","").equals("")){
            chkGuardarusuario.setChecked(true);
            edtUsuario.setText(settings.getString("nomusu",""));
            edtContrasena.setText("");
            edtContrasena.requestFocus();
        }
        btnRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means returning from RecuperarAcceso does not come back to this
                // instance.
                startActivity(new Intent(InicioSesion.this, RecuperarAcceso.class));
                finish();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two literal usernames are handled before the normal flow. ".000." writes a fixed
                // cdc and commits it. The cdc check below reads the same preferences, so that
                // click then goes on into login-mode validation. ".id." replaces the user field
                // with the device id from getIdEqp, and that id is then validated as the username.
                if(edtUsuario.getText().toString().equals(".000.")){
                    SharedPreferences.Editor editor = getSharedPreferences("perfil", Context.MODE_PRIVATE).edit();
                    editor.putString("cdc","CDC_PLACEHOLDER");
                    editor.commit();
                    datosEqp.showMsg("CODIGO  CDC CAMBIADO");
                } else if(edtUsuario.getText().toString().equals(".id.")){
                    edtUsuario.setText("");
                    edtUsuario.setText(datosEqp.getIdEqp());
                }
                if(settings.getString("cdc","").equals("")){
                    // A bank number that is blank or "0" after trimming is rejected, so " 0 "
                    // fails. "00" passes this check.
                    if(edtNobanca.getText().toString().trim().equals("") || edtNobanca.getText().toString().trim().equals("0")){
                        edtNobanca.requestFocus();
                        edtNobanca.setText("");datosEqp.showMsg("Digite el numero de la banca");
                    }
                    else if(edtPin.getText().toString().trim().equals("")){
                        edtPin.requestFocus();datosEqp.showMsg("Digite su codigo");
                    }
                    else
                    {
                        askInsTer taskVal = new askInsTer();
                        taskVal.execute((Void[]) null);

                    }

                }else {
                    // In login mode, internet availability is checked before the fields, and no
                    // task starts without it.
                    if (datosEqp.isInternetHab()) {
                        if (edtUsuario.getText().toString().trim().equals("")) {
                            edtUsuario.requestFocus();
                            datosEqp.showMsg("Digite el usuario");
                        } else if (edtContrasena.getText().toString().trim().equals("")) {
                            datosEqp.showMsg("Digite la contraseña");
                            edtContrasena.requestFocus();
                        } else {
                            // The button stays disabled while askIniSes runs, so a second click
                            // cannot start a parallel login, and onPostExecute re-enables it.
                            btnEntrar.setEnabled(false);
                            askIniSes taskVal = new askIniSes();
                            taskVal.execute((Void[]) null);
                        }
                    } else
                        datosEqp.showSmsNoIntDisp();
                }
            }
        });
        tvp.setVisibility(View.GONE);
    }
    /**
     * Formats a bank number as "B" followed by the number padded with zeros to three digits: 7
     * becomes "B007", 42 becomes "B042", 123 becomes "B123" and 1234 becomes "B1234". A negative
     * value such as -5 takes the first branch and gives "B00-5". The same format is used in the
     * install request and in the stored "dsp" value, so the two match.
     */
    private String formest(int prest){
        if(prest<10)
            return "B00" + prest;
        else if(prest<100)
            return "B0" + prest;
        else if(prest<1000)
            return "B" + prest;
        else
            return "B" + prest;

    }
    /**
     * Draws the text in black at size 30, centred and wrapped at textWidth, on a bitmap filled
     * with textBackColor. The bitmap's height is the wrapped layout's height, so longer text gives
     * a taller image.
     */
    public Bitmap drawText(String text, int textWidth, int textBackColor) {
        TextPaint textPaint = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30);
        // Static layout which will be drawn on canvas
        StaticLayout sl = new StaticLayout(
                text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false); // width which will be assigned to StaticLayout

        // Create bitmap and canvas to draw to
        Bitmap bmp = Bitmap.createBitmap(textWidth, sl.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmp);

        // Draw background
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textBackColor);
        c.drawPaint(paint);

        // Draw text
        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();
        return bmp;
    }
    /**
     * Copies a view's drawing cache into a separate bitmap. The view's cache flag and cache
     * background colour are set for the capture and restored afterwards.
     */
    private Bitmap getViewBitmap(View v)
    {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        // Forcing the cache background to 0 (transparent), and dropping any cache built with
        // another colour, makes the capture use a transparent background.
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0)
        {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // No cache can be built, for example for a view of zero size, so no image is returned.
        if (cacheBitmap == null)
        {
            return null;
        }

        // The copy is needed because destroyDrawingCache below frees the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Measures the view with exact screen-sized specs and draws it over a white background. The
     * result always has the display's full width and height, whatever the content's own size.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width,height;
        DisplayMetrics dm = getResources().getDisplayMetrics();

        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(dm.heightPixels,View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        width = v.getMeasuredWidth();
        height = v.getMeasuredHeight();

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Paint bgpaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        bgpaint.setStyle(Paint.Style.FILL);
        bgpaint.setColor(Color.WHITE);
        c.drawPaint(bgpaint); // sets background color white

        v.draw(c);
        return b;
    }

    /**
     * Zero-pads the hour using modfecha.getTextInttVal of the first part. If that gives 7 for
     * "7:30:00", the result is "07:30:00", while "12:30:00" and strings with no colon come back
     * unchanged. A padded result needs three colon-separated parts, which callers ensure by
     * appending ":00" to an "H:MM" value.
     */
    private String setTime24Fortmat(String time) {
        String[] partes;
        if(time.indexOf(":")>-1) {
            partes= time.split(":");
            if(modfecha.getTextInttVal(partes[0])<10)
                time="0"+modfecha.getTextInttVal(partes[0])+":"+partes[1]+":"+partes[2];
        }
        return time;
    }


    /**
     * Measures the view at its natural size and returns a mutable ARGB_8888 copy of its drawing
     * cache. Any exception, such as a null cache, is logged and gives null.
     */
    protected Bitmap convertViewToBitmap(View view) {
        try {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec); view.layout(0, 0, view.getMeasuredWidth(),view.getMeasuredHeight()); Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888); Canvas c = new Canvas(b); c.translate(-view.getScrollX(), -view.getScrollY()); view.draw(c); view.setDrawingCacheEnabled(true); Bitmap cacheBmp = view.getDrawingCache(); Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true); view.destroyDrawingCache();
            return viewBmp;
        } catch (Exception ex) {
            Log.e("SERVER ", " ERROR CONVIRTIENDO IMA: '" + ex.getMessage() + "' ");
            return null;
        }
    }

    /**
     * Only checks whether "ticket-1.png" exists at the root of external storage, logging its path
     * if it does and showing a message if it does not.
     */
    public void onClickApp( Bitmap icon) {
        String path =Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path, "/" + "ticket-" + 1 + ".png");

        if (file.exists()) {
            Log.d("IMA SEG",  " SE CREO LA IMAGEN..." + file.getAbsolutePath());
        } else {
            datosEqp.showMsg("IMAGEN NO ENCONTRADA");
        }

    }
    /**
     * Closes the database before leaving, because MenuPrincipal receives only the isIni=true flag
     * and no handle. Finishing keeps the back key from returning to the login screen.
     */
    private void GoEntrar()
    {
        ClosedbConn();
        Bundle bn=new Bundle();
        Intent in=new Intent();
        bn.putBoolean("isIni",true);
        in.putExtras(bn);
        in.setClass(InicioSesion.this,MenuPrincipal.class);
        startActivity(in);
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inicio_sesion, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action, and other items go to the default
     * handling.
     */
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
     * Static so any activity can use it. It checks only the write permission, and if that is
     * missing it asks for both storage permissions.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back press, not auto-repeats, goes through the Cancel button so both paths
        // share one exit action. The Menu key also closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            btnCancelar.performClick();
            return true; // consumed.
        }else if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * A missing database file is created with the eight base tables and marked as version 1, then
     * migrated by addtables. An existing file goes straight to addtables. On a new install the
     * tables are created, vdb becomes 1, and addtables then applies the version 2 and 3 steps,
     * leaving vdb at 3.
     */
    private void creardb() {
        File database=new File(getString(R.string.dbpath));
        if (database.exists() == false) {
            // The handle opened here stays in Conn, so OpendbConn in addtables reuses it instead
            // of opening a second one.
            Conn = openOrCreateDatabase(getString(R.string.dbpath), SQLiteDatabase.OPEN_READWRITE , null);
            Conn.execSQL("CREATE TABLE CONFIGURACION (ID INT,NOMBRE_BAN TEXT,ESLOGAN TEXT,DIRECCION TEXT,TELEFONO TEXT,PIERECIBO TEXT "
                    + " ,REQSERIEANUL INT,REQSERIEPAG INT,PERMGUARDAR INT,PERMIMPRIMIR INT,PERMENVWHAT INT,PERMCOMBNUM INT,PERMANULTCK INT,PERMPAGARTCK INT"
                    + ",IMPTCKVER INT ,ISSUPLOTEESP INT , CANTJUGXTICKET INT,LIMMAXTICKET INT );");
            Conn.execSQL("CREATE TABLE LOTERIAS (ID INT,IDLOTERIA INT,NOMBRE TEXT,ABREVIATURA TEXT,CIERRELAV TEXT,CIERRESAB TEXT "
                    + " ,CIERREDOM TEXT,VENQUINIELA INT, VENPALE INT, VENTRIPLETA INT, VENSUPERPALE INT, VENP3 INT, VENP4 INT"
                    + ",DIASVENTLAV  INT, DIASVENTSAB INT, DIASVENTDOM INT,ORDEN INT,COLOR TEXT,ESORTEO INT,IDLOTESUP TEXT );");
            Conn.execSQL("CREATE TABLE TEMPJUGADAS (ID INT,JUGADA TEXT, CANTIDAD INT,PRECIO REAL, IMPORTE REAL,IDJUGADA INT,IDLOTERIA INT, ORDEN INT , PREMIO REAL,IDLOTESUP TEXT );");
            Conn.execSQL("CREATE TABLE PRECJUGADAS (ID INT,IDJUGADA INT,PRECIO INT,ABREV TEXT);");
            Conn.execSQL("CREATE TABLE TICKET (ID INT,NUMERO INT,FECHA DATE, HORA TEXT, MONTO REAL,CANTJUG INT,ESTADO INT,PREMIO REAL,PAGADO INT,ANULADOPOR TEXT,FECHAANUl TEXT, HORAANUL TEXT,PAGADOPOR TEXT,FECHAPAG TEXT,HORAPAG TEXT,REGISTRADOPOR TEXT);");
            Conn.execSQL("CREATE TABLE GANADORES (IDGANADORES INT,IDLOTERIA INT,PRIMERA TEXT,SEGUNDA TEXT,TERCERA TEXT);");
            Conn.execSQL("CREATE TABLE REPXNUM (ID INT,JUGADA TEXT,IMPORTE TEXT );");
            Conn.execSQL("CREATE TABLE TEMPJUGANT (ID INT,JUGADA TEXT, CANTIDAD INT ,IDJUGADA INT,IDLOTERIA INT, ORDEN INT  );");
            SharedPreferences settings = getSharedPreferences("perfil",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // vdb is stored as an int. A new database file starts at version 1, also when an
            // earlier file's version is still stored, so addtables brings it up to date.
            int vdb = settings.getInt("vdb", 0);
            if (vdb != 1) {
                //SIGNIFICA QUE ES UNA INSTALACION NUEVA DE SISTEMA  EMPIEZA CON VERSION DE DB
                editor.putInt("vdb",1);
                editor.commit();
            }
            addtables();
        }else
            addtables();
    }

    /**
     * Applies schema steps in order, keyed on the "vdb" preference. The version is read once, so a
     * single call runs every pending step: from version 1, both the version 2 and version 3 blocks
     * run. Each step writes its new version only after its statements have run. A new schema
     * change goes in an if (cdbvers < 4) block after the last one.
     */
    private void addtables() {
        OpendbConn();
        SharedPreferences settings = getSharedPreferences("perfil",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        //DataBase version management
        int cdbvers=settings.getInt("vdb", 1);
        Log.e("PRESAN:","DB VERS. "+cdbvers);
        if(cdbvers<2) {
            Conn.execSQL("ALTER TABLE REPXNUM ADD  TIPO INT;");
            editor.putInt("vdb", 2);
            editor.commit();
        }
        if(cdbvers<3) {
            // The version 3 step adds six tables and the HCIERRE, HCIERREDOM and HCIERRESAB
            // columns, which askIniSes fills after loading lotteries.
            Conn.execSQL("CREATE TABLE COMISION (ID INT,COMISXVENTA REAL,COMISXGANACIA REAL);");
            Conn.execSQL("CREATE TABLE CRLGENERALNUM (ID INT,IDLOTERIA INT,JUGADA TEXT,CONTROL INT,VENDIDO INT,DISPONIBLE INT,IDTIPO INT);");
            Conn.execSQL("CREATE TABLE CRLESPECIFICONUM (ID INT,IDLOTERIA INT,JUGADA TEXT,CONTROL INT,VENDIDO INT,DISPONIBLE INT,IDTIPO INT);");
            Conn.execSQL("CREATE TABLE LOTEDISPOREJA (ID INT,IDLOTERIA INT);");
            Conn.execSQL("CREATE TABLE MENSAJES (ID INT,FECHA TEXT,HORA TEXT,MENSAJE TEXT,LEIDO INT,TIPO INT);");
            Conn.execSQL("CREATE TABLE PAGOS (ID INT,PRIMERA INT,SEGUNDA INT,TERCERA INT,PALE1 INT,PALE2 INT,TRIPLETA1 INT,TRIPLETA2 INT);");
            Conn.execSQL("ALTER TABLE LOTERIAS ADD ACTIVA INT DEFAULT 1;");
            Conn.execSQL("ALTER TABLE LOTERIAS ADD HCIERRE TEXT;");
            Conn.execSQL("ALTER TABLE LOTERIAS ADD HCIERREDOM TEXT;");
            Conn.execSQL("ALTER TABLE LOTERIAS ADD HCIERRESAB TEXT;");
            editor.putInt("vdb", 3);
            editor.commit();
        }
    }
    private void OpendbConn()
    {
        // Opens the file only when no handle is held, so calling it repeatedly does not open extra
        // connections.
        if(Conn==null)
            Conn 	 = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
    }
    private void ClosedbConn()
    {
        // The field keeps pointing to the closed handle. Both GoEntrar and onDestroy call this.
        if(Conn!=null)
            Conn.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClosedbConn();
    }
    /**
     * Background task that registers the device with the bank number and code the user entered.
     * Its reply decides whether cdc is stored.
     */
    public class askInsTer extends AsyncTask<Void, Void, Void> {
        String responseText="";
        String URLString="";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Configurando banca</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    ,false
            );
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            // The dialog is also handed to a DlgHandler created with the task.
            handler.setDialog(dialog);
        }

        /**
         * Runs on the UI thread once the request returns. An empty reply offers a retry that
         * starts a fresh task, because an AsyncTask instance can run only once.
         */
        protected void onPostExecute(Void v) {
            if(dialog!=null){
                dialog.dismiss();
            }
            if(!responseText.equals(""))
            {
                clsResp=new ServerResponses(responseText,ctx);
                // On "OK", the padded bank number and the upper-cased code are stored. Bank "7"
                // with code "ab12" stores dsp "B007" and cdc "AB12". The activity then restarts,
                // so onCreate sees the cdc and shows login mode.
                if(clsResp.getResp().equals("OK"))
                {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("dsp",formest(modfecha.getTextInttVal(edtNobanca.getText().toString())));
                    editor.putString("cdc",edtPin.getText().toString().toUpperCase());//EN MAYUSCULA
                    editor.commit();

                    Intent i = new Intent();
                    i.setClass(InicioSesion.this, InicioSesion.class);
                    startActivity(i);
                    finish();
                }else {
                    // A "VNV" message offers a system update. Any other message is shown as is,
                    // and the password field is cleared in both cases.
                    if(clsResp.getMsg().equals("VNV")) {
                        AlertDialog msgUpdate = new AlertDialog.Builder(ctx)
                                .setTitle(Html.fromHtml("<font color='#ffffff'>Info</font>"))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(Html.fromHtml("<font color='#fffa65'>Hay una actualizacion del sistema.  Actualizar Ahora.</font>"))
                                .setPositiveButton(Html.fromHtml("<font color='#ffffff'>OK</font>"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (datosEqp.isInternetHab()){
                                            Actualizar actualizar=new Actualizar(ctx, modfecha,datosEqp,true);
                                            actualizar.update();
                                        }
                                        else
                                            datosEqp.showMsg("No hay conexion a Internet");
                                    }
                                }).create();
                        msgUpdate.show();
                        msgUpdate.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
                    } else {
                        datosEqp.showMsg(clsResp.getMsg());
                    }
                    edtContrasena.setText("");
                }
            }else
            {
                AlertDialog.Builder alertConfirm = new AlertDialog.Builder(ctx);
                alertConfirm.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener( ) {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }})
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                askInsTer taskVal = new askInsTer();
                                taskVal.execute((Void[]) null);
                            }
                        });
                alertConfirm.show();
            }
            btnEntrar.setEnabled(true);
        }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected Void doInBackground(Void... values) {
               // Builds the install request from the padded bank number (d), the device id (i) and
               // the upper-cased code (c). The code is upper-cased the same way as the stored cdc,
               // so the server sees the value that will later be sent at login. The URL goes
               // through modfecha.getStrUrl before Transporte sends it.
               URLString = datosEqp.getUrl()+"install_vlv.php?d=" + formest(modfecha.getTextInttVal(edtNobanca.getText().toString())) + "&i=" + datosEqp.getIdEqp()
                        + "&c=" + edtPin.getText().toString().toUpperCase();//ENVIAR EN MAYUSCULA
                Transporte tr = new Transporte();
                responseText = tr.enviar(modfecha.getStrUrl(URLString));
                if (getString(R.string.showtraza).equals("1")) {
                    Log.e("ERR INI", "[URLString]: " + URLString);
                    Log.e("ERR INI", "[responseText]: " + responseText);
                }
                return null;
            }
        }
    /**
     * Background task that signs the user in. On an "OK" reply it replaces the local
     * configuration, lottery and price tables with the server's data before opening the main menu.
     */
    public class askIniSes extends AsyncTask<Void, Void, Void> {
        String responseText="";
        String URLString="";
        ProgressDialog dialog = null;

        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(ctx,
                    Html.fromHtml("<font color='#ffffff'>Entrando al Sistema</font>")
                    , Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>")
                    ,false
            );
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        /**
         * The reply has "&ntilde;" replaced by "n" before parsing. The payload from getMsgOnly is
         * split on "$" into sections: 0 holds configuration fields separated by ";", 1 holds
         * "!"-separated lottery records, 2 holds "!"-separated price records, and 3 holds a single
         * value. Fewer than four sections, or short records, throw an index exception.
         */
        protected void onPostExecute(Void v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!responseText.equals("")) {
                String  InsCurSql="";
                clsResp = new ServerResponses(responseText.replace("&ntilde;", "n"),ctx);
                if (clsResp.getResp().equals("OK")) {
                    // The three tables are emptied first, so after a successful login they hold
                    // only the rows from this reply.
                    Conn.execSQL("DELETE FROM CONFIGURACION"); Conn.execSQL("DELETE FROM LOTERIAS");  Conn.execSQL("DELETE FROM PRECJUGADAS");
                    String[] spMsg = clsResp.getMsgOnly().split("\\$");
                    String[] splitresp = spMsg[0].split(";");
                    //DAT CFG INI
                    InsCurSql="INSERT INTO CONFIGURACION ( NOMBRE_BAN ,ESLOGAN        ,DIRECCION"
                            + " ,TELEFONO ,PIERECIBO"
                            + "           			  ,REQSERIEANUL ,REQSERIEPAG ,PERMGUARDAR ,PERMIMPRIMIR ,PERMENVWHAT ,PERMCOMBNUM ,PERMANULTCK ,PERMPAGARTCK "
                            + "                  	  ,IMPTCKVER ,ISSUPLOTEESP, CANTJUGXTICKET  ,LIMMAXTICKET )"
                            + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? );";
                    // Fields 0 to 12 fill NOMBRE_BAN through PERMPAGARTCK, field 13 fills
                    // IMPTCKVER, section 3 fills ISSUPLOTEESP, and fields 14 and 15 fill
                    // CANTJUGXTICKET and LIMMAXTICKET. ID is not set, and section 0 needs at least
                    // 17 fields because field 16 is read below.
                    Conn.execSQL(InsCurSql, new Object[]{
                            splitresp[0], splitresp[1], splitresp[2], splitresp[3], splitresp[4], splitresp[5], splitresp[6],
                            splitresp[7], splitresp[8], splitresp[9], splitresp[10], splitresp[11], splitresp[12],
                            splitresp[13], spMsg[3], splitresp[14], splitresp[15]});
                    // Fields 0 to 4 and 16 are also kept in preferences. The username is saved
                    // only when the box is checked, otherwise it is cleared so the next launch
                    // does not fill it in.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("nomb", splitresp[0]);
                    editor.putString("eslog", splitresp[1]);
                    editor.putString("dir", splitresp[2]);
                    editor.putString("telf", splitresp[3]);
                    editor.putString("msg", splitresp[4]);
                    editor.putString("vend", splitresp[16]);
                    if(chkGuardarusuario.isChecked()) editor.putString("nomusu", edtUsuario.getText().toString());
                    else                              editor.putString("nomusu","");
                    editor.commit();
                    //DAT CFG FIN
                    //DAT LOT INI
                    String[] splitLot = spMsg[1].split("!");
                    for (int i = 0; i < splitLot.length; i++) {
                        // Each lottery record needs at least 20 fields. Field 6 is skipped, and
                        // fields 3, 4 and 5 become CIERRELAV, CIERRESAB and CIERREDOM with ":00"
                        // appended and the hour padded, so "7:30" is stored as "07:30:00".
                        // String.split drops trailing empty fields, which shortens the array when
                        // the last fields are blank. ID is the 0-based position in the reply.
                        String[] campos = splitLot[i].split(";");
                        String InserIni = "INSERT INTO LOTERIAS (";
                        String colum = "ID      ,IDLOTERIA            ,NOMBRE   ,ABREVIATURA            ,CIERRELAV      ,CIERRESAB          "
                                + ",CIERREDOM         ,VENQUINIELA , VENPALE , VENTRIPLETA , VENSUPERPALE , VENP3 , VENP4 "
                                + ",DIASVENTLAV  , DIASVENTSAB , DIASVENTDOM ,ORDEN ,COLOR ,ESORTEO,IDLOTESUP )";
                        String values = "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?   )";
                        String ColumsallValuesSql = InserIni + colum + values + ";";
                        Conn.execSQL(ColumsallValuesSql, new Object[]{
                                i, campos[0], campos[1], campos[2],
                                setTime24Fortmat(campos[3] + ":00"), setTime24Fortmat(campos[4] + ":00"),
                                setTime24Fortmat(campos[5] + ":00"), campos[7], campos[8],
                                campos[9], campos[10], campos[11], campos[12], campos[13], campos[14],
                                campos[15], campos[16], campos[17],
                                campos[18], campos[19]});
                    }
                    // Copies the weekday, Sunday and Saturday closing times into the HCIERRE
                    // columns added by the version 3 schema step, for every lottery row.
                    Conn.execSQL("UPDATE LOTERIAS SET HCIERRE=CIERRELAV, HCIERREDOM=CIERREDOM, HCIERRESAB=CIERRESAB");
                    //DAT LOT FIN
                    //PREJUGADAS INI
                    String[] splitPre = spMsg[2].split("!");
                    for (int i = 0; i < splitPre.length; i++) {
                        // Each price record supplies IDJUGADA, PRECIO and ABREV in that order, and
                        // ID is the record's 0-based position.
                        String[] campos = splitPre[i].split(";");
                        InsCurSql = "INSERT INTO PRECJUGADAS ("
                                + "  ID  ,IDJUGADA  ,PRECIO  ,ABREV )"
                                + "VALUES(?,?,?,?            );";
                        Conn.execSQL(InsCurSql, new Object[]{i, campos[0], campos[1], campos[2]});
                    }
                    //PREJUGADAS FIN
                    GoEntrar();
                } else {
                    // The non-OK handling matches askInsTer, and the "VNV" case also repeats the
                    // storage permission request.
                    if(clsResp.getMsg().equals("VNV")) {
                        AlertDialog msgUpdate = new AlertDialog.Builder(ctx)
                                .setTitle(Html.fromHtml("<font color='#ffffff'>Info</font>"))
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(Html.fromHtml("<font color='#fffa65'>Hay una actualizacion del sistema.  Actualizar Ahora.</font>"))
                                .setPositiveButton(Html.fromHtml("<font color='#ffffff'>OK</font>"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!datosEqp.isInternetHab()){
                                            datosEqp.showMsg("No hay conexion a Internet");
                                        } else new Actualizar(ctx, modfecha, datosEqp, true).update();
                                    }
                                }).create();
                        msgUpdate.show();
                        msgUpdate.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
                        verifyStoragePermissions(InicioSesion.this);
                    } else {
                        datosEqp.showMsg(clsResp.getMsg());
                    }
                    edtContrasena.setText("");
                }

            } else {
                AlertDialog.Builder alertConfirm = new AlertDialog.Builder(ctx);
                alertConfirm.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();

                            }
                        })
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                askIniSes taskVal = new askIniSes();
                                taskVal.execute((Void[]) null);
                            }
                        });
                alertConfirm.show();

            }
            // Runs after every outcome, including after GoEntrar has started closing the activity.
            btnEntrar.setEnabled(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(Void... values) {
            // Sends the stored dsp and cdc with the device id, the trimmed user and password, and
            // the app version with "V" removed, so "V12" is sent as v=12. The values are appended
            // without URL encoding before going through modfecha.getStrUrl.
            URLString = datosEqp.getUrl() + "inicio_vlv.php?d=" + datosEqp.getdsp() + "&i=" + datosEqp.getIdEqp() + "&u=" + edtUsuario.getText().toString().trim() + "&p=" + edtContrasena.getText().toString().trim()+"&v="+getString(R.string.intversion).replace("V","").trim()
                    + "&c="+settings.getString("cdc","");
            Transporte tr = new Transporte();
            responseText = tr.enviar(modfecha.getStrUrl(URLString));
            if (getString(R.string.showtraza).equals("1")) {
                // Password is masked in the trace
                Log.e("ERR INI", "[URLString]: " + URLString.replace("&p=" + edtContrasena.getText().toString().trim(), "&p=***"));
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }

}
