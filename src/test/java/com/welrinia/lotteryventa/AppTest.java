package com.welrinia.lotteryventa;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import bancaserver.BancaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the job tests: the server stand-in on the app's port, a fresh database and printer file. */
public abstract class AppTest {
    static BancaServer server;
    File printed;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BancaServer();
        server.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshState() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File db = new File(ctx.getString(R.string.dbpath));
        db.getParentFile().mkdirs();
        db.delete();
        printed = File.createTempFile("printer", ".txt");
        System.setProperty("printer.output", printed.getPath());
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "eqp-test");
        // The user has granted what the app asks for, so no permission request is left among the started activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_PRIVILEGED, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", ctx.getApplicationInfo().uid, ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void dropPrinted() {
        printed.delete();
        server.setClock(Clock.systemDefaultZone());
    }

    static SharedPreferences perfil() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("perfil", Context.MODE_PRIVATE);
    }

    static void install() {
        perfil().edit().putString("dsp", "B001").putString("cdc", "CDC1234").commit();
    }

    /** Installs the terminal and logs in as the app does, so the database and "perfil" hold the bank's data. */
    static void login() throws Exception {
        install();
        InicioSesion a = Robolectric.buildActivity(InicioSesion.class).setup().get();
        ((EditText) a.findViewById(R.id.edtUsuario)).setText("aa");
        ((EditText) a.findViewById(R.id.edtContrasena)).setText("aa");
        a.findViewById(R.id.btnEntrar).performClick();
        waitFor(() -> a.isFinishing());
        shadowOf(a).clearNextStartedActivities();
    }

    /** Clicks the button, checks that it starts the given screen, and starts that screen with its intent. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The server's clock stands at 12:00 of that day. */
    static void serverDay(LocalDate day) {
        ZoneId z = ZoneId.systemDefault();
        server.setClock(Clock.fixed(day.atTime(12, 0).atZone(z).toInstant(), z));
    }

    static String get(String page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/vlv/" + page).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sells and confirms a ticket on that day at 12:00 as CrearTicket's askEnvTicket and askConfTicket
     * call the server; plays are "lottery;type;play;quantity" (unit price 1). Returns {number, serial}.
     */
    static String[] sell(LocalDate day, String... plays) throws Exception {
        serverDay(day);
        List<String> j = new ArrayList<>();
        int monto = 0;
        for (String p : plays) {
            String quantity = p.substring(p.lastIndexOf(';') + 1);
            j.add(p + ";1;" + quantity + ";0");
            monto += Integer.parseInt(quantity);
        }
        String r = get("rctck_v4_vlv.php?d=B001&i=EQP-TEST&dt=" + day + "&t=" + j.size() + ";" + monto
                + "&j=" + String.join("!", j) + "&c=CDC1234");
        assertTrue(r, r.startsWith("OK|"));
        String[] t = r.substring(3).split(";");
        String c = get("cftck_vlv.php?d=B001&i=EQP-TEST&m=" + monto + "&j=" + j.size() + "&t=" + t[0] + "&c=CDC1234");
        assertEquals("OK|" + t[0], c);
        return new String[]{t[0], t[1]};
    }

    /** Bluetooth on, with one paired printer of that name. */
    static void pairPrinter(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** That printer paired, and chosen in the settings with that print mode. */
    static void printerReady(String name, int modprin) {
        pairPrinter(name);
        perfil().edit().putString("btdir", "00:11:22:33:44:55").putInt("modprin", modprin).commit();
    }

    /** Waits until the screen's "Cargando" progress dialog is gone. */
    static void loaded() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** The first column of the query's first row in the app's database, as a number. */
    static int count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    String printedText() throws Exception {
        return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * What print mode 3 has sent so far over its Bluetooth socket, commands included. Under
     * Robolectric every device gives the same socket, so this is the text of whichever device got it.
     */
    static String socketText() throws Exception {
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        InputStream sent = shadowOf(s).getOutputStreamSink();
        byte[] b = new byte[sent.available()];
        sent.read(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks talk to the server on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
