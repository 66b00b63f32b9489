package com.welrinia.lotteryventa;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import bancaserver.BancaServer;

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

    String printedText() throws Exception {
        return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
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
