package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: install the terminal, log in, update; from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InicioSesionTest extends AppTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist and can be
     * typed into at once.
     */
    private InicioSesion start() {
        return Robolectric.buildActivity(InicioSesion.class).setup().get();
    }

    private void type(InicioSesion a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns "" when no alert has been shown yet, so callers can test the text with contains()
     * without a null check. It is package-visible because MenuPrincipalTest reuses it.
     */
    static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /**
     * The dialog on screen before the click is remembered so the wait ends only on a new one.
     * ProgressDialog is itself an AlertDialog, so the spinner shown while the request runs is
     * skipped; otherwise its empty message would be returned.
     */
    private String waitMessage() throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return lastMessage();
    }

    @Test
    public void installStoresTheTerminal() throws Exception {
        InicioSesion a = start();
        type(a, R.id.edtNobanca, "1");
        type(a, R.id.edtPin, "cdc1234");
        a.findViewById(R.id.btnEntrar).performClick();
        // The screen finishes itself once the install request has succeeded, so this marks the
        // moment the preferences are written.
        waitFor(() -> a.isFinishing());
        // The typed banca 1 comes back stored as "B001", and the PIN "cdc1234" is stored
        // upper-cased.
        assertEquals("B001", perfil().getString("dsp", ""));
        assertEquals("CDC1234", perfil().getString("cdc", ""));
        // After installing, the login screen starts itself again, now in user/password mode.
        assertEquals(InicioSesion.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installRefusesEmptyBancaAndWrongPin() throws Exception {
        InicioSesion a = start();
        // With the banca field empty the refusal is shown at once, before any request, so
        // lastMessage() is read without waiting.
        a.findViewById(R.id.btnEntrar).performClick();
        assertTrue(lastMessage().contains("Digite el numero de la banca"));
        type(a, R.id.edtNobanca, "1");
        type(a, R.id.edtPin, "WRONG");
        a.findViewById(R.id.btnEntrar).performClick();
        // The wrong PIN is refused by the server, so the reply arrives asynchronously and must be
        // waited for.
        waitMessage();
        assertEquals("", perfil().getString("cdc", ""));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void loginLoadsTheDatabaseAndOpensTheMenu() throws Exception {
        // The terminal is installed first, so Entrar now logs in with a user and password instead
        // of installing.
        install();
        InicioSesion a = start();
        type(a, R.id.edtUsuario, "aa");
        type(a, R.id.edtContrasena, "aa");
        a.findViewById(R.id.btnEntrar).performClick();
        waitFor(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MenuPrincipal.class.getName(), next.getComponent().getClassName());
        // The database file path comes from the app's string resources, and it is opened read-only
        // only to inspect what the login loaded.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT NOMBRE_BAN FROM CONFIGURACION", null);
        assertTrue(c.moveToFirst());
        assertEquals("Banca Demo", c.getString(0));
        c.close();
        c = db.rawQuery("SELECT COUNT(*) FROM LOTERIAS WHERE ACTIVA=1", null);
        c.moveToFirst();
        assertEquals(4, c.getInt(0));
        c.close();
        db.close();
        assertEquals("Vendedor Demo", perfil().getString("vend", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        install();
        InicioSesion a = start();
        type(a, R.id.edtUsuario, "aa");
        type(a, R.id.edtContrasena, "zz");
        a.findViewById(R.id.btnEntrar).performClick();
        String msg = waitMessage();
        assertTrue(msg.length() > 0);
        // A refused password clears the password field but leaves the screen open.
        assertEquals("", ((EditText) a.findViewById(R.id.edtContrasena)).getText().toString());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void olderVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        install();
        server.setAppVersion("200");
        try {
            InicioSesion a = start();
            type(a, R.id.edtUsuario, "aa");
            type(a, R.id.edtContrasena, "aa");
            a.findViewById(R.id.btnEntrar).performClick();
            String msg = waitMessage();
            assertTrue(msg.contains("actualizacion"));
            // Earlier intents are cleared so the next one found is the one started by accepting
            // the update.
            shadowOf(a).clearNextStartedActivities();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The started intent opens the downloaded file as an Android package archive.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.setAppVersion("100");
        }
    }
}
