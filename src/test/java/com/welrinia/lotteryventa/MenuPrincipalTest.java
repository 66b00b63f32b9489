/*
 * Tests the main menu after a login. The screen shows the banca's name, each button opens its
 * screen, selling is blocked while every lottery is closed, all-files access can be granted
 * through the settings, and contact and suggestions reach a chat app registered in the package
 * manager. A further test covers recovering access from the login screen with a security question.
 * opened() is the common helper: it clicks a button and reports which screen was started, ignoring
 * permission-request intents.
 */
package com.welrinia.lotteryventa;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the main menu after a login; jobs 21 and 22: recovering access and the contact screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest extends AppTest {

    private static MenuPrincipal menu() {
        return Robolectric.buildActivity(MenuPrincipal.class).setup().get();
    }

    /**
     * Intents without a component are skipped until a screen intent is found. The method returns
     * null when the click started none, which is how refusals are detected. It is package-visible
     * for use by other tests.
     */
    static String opened(android.app.Activity a, int button) {
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(button).performClick();
        Intent next;
        do next = shadowOf(a).getNextStartedActivity(); // skips the permission requests
        while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void closeAllLotteriesAt(String hora) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        // All three closing times of every lottery are set alike. "00:00" leaves nothing open,
        // while "24:00" keeps every lottery open all day.
        db.execSQL("UPDATE LOTERIAS SET CIERRELAV=?, CIERRESAB=?, CIERREDOM=?", new Object[]{hora, hora, hora});
        db.close();
    }

    /** A chat app that answers the app's https chat links, as WhatsApp does on a phone. */
    private static void installWhatsApp() {
        // The activity is added to Robolectric's package manager with a filter for https VIEW
        // intents, so the app's chat intent resolves to it.
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    @Test
    public void menuShowsTheBanksDataAndOpensEachScreen() throws Exception {
        login();
        MenuPrincipal m = menu();
        assertEquals("Banca Demo", ((TextView) m.findViewById(R.id.tvNomBan)).getText().toString());
        // Opening a screen finishes the menu, so each following button is tried on a fresh menu.
        assertEquals(ListadoTicket.class.getName(), opened(m, R.id.btnTicket));
        assertTrue(m.isFinishing());
        assertEquals(Premios.class.getName(), opened(menu(), R.id.btnPremios));
        assertEquals(Reportes.class.getName(), opened(menu(), R.id.btnReportes));
        assertEquals(Configuracion.class.getName(), opened(menu(), R.id.btnConfiguracion));
        assertEquals(Sugerencia.class.getName(), opened(menu(), R.id.btnSugerencias));
    }

    @Test
    public void menuWorksOnceAllFilesAccessIsGrantedInTheSettings() throws Exception {
        login();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(android.content.Context.APP_OPS_SERVICE);
        String op = "android:manage_external_storage";
        // With the all-files-access operation set to MODE_ERRORED, the menu sends the user to the
        // system settings screen when it starts.
        shadowOf(ops).setMode(op, ctx.getApplicationInfo().uid, ctx.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MenuPrincipal> c = Robolectric.buildActivity(MenuPrincipal.class).setup();
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        shadowOf(ops).setMode(op, ctx.getApplicationInfo().uid, ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is granted before the settings screen's result is delivered. Idling the looper
        // lets the menu's reaction run before its views are checked.
        shadowOf(c.get()).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Banca Demo", ((TextView) c.get().findViewById(R.id.tvNomBan)).getText().toString());
        assertEquals(Configuracion.class.getName(), opened(c.get(), R.id.btnConfiguracion));
    }

    @Test
    public void ventasOpensOnlyWhileALotteryIsOpen() throws Exception {
        login();
        closeAllLotteriesAt("00:00");
        MenuPrincipal m = menu();
        assertNull(opened(m, R.id.btnVentas));
        // Refusing to sell shows an alert instead of starting a screen.
        assertTrue(InicioSesionTest.lastMessage().contains("NO SE PUEDE VENDER"));
        closeAllLotteriesAt("24:00");
        assertEquals(CrearTicket.class.getName(), opened(menu(), R.id.btnVentas));
    }

    @Test
    public void contactOpensTheChatWithTheServersNumber() throws Exception {
        login();
        installWhatsApp();
        MenuPrincipal m = menu();
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.imgbtnActMensaje).performClick();
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Uri chat = shadowOf(m).getNextStartedActivity().getData();
        // The phone number in the chat link comes from the server's data.
        assertEquals("18095550100", chat.getQueryParameter("phone"));
        assertTrue(chat.getQueryParameter("text").contains("Lottery Ventas"));
    }

    @Test
    public void suggestionGoesToTheServersNumber() throws Exception {
        login();
        installWhatsApp();
        Sugerencia s = Robolectric.buildActivity(Sugerencia.class).setup().get();
        ((EditText) s.findViewById(R.id.edtSugerencia)).setText("Agreguen loto pool");
        shadowOf(s).clearNextStartedActivities();
        s.findViewById(R.id.btnEnviar).performClick();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent chat = shadowOf(s).getNextStartedActivity();
        // The suggestion is addressed directly to the chat app's package, and its text starts with
        // what the user typed.
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("18095550100", chat.getData().getQueryParameter("phone"));
        assertTrue(chat.getData().getQueryParameter("text").startsWith("Agreguen loto pool"));
        assertEquals(MenuPrincipal.class.getName(), opened(s, R.id.btnVolver));
    }

    @Test
    public void recoverAccessNeedsTheRightAnswer() throws Exception {
        install();
        // The stored answer is kept only as a hash. ntip is set to 1, and nppre 2 is expected to
        // show the question "Primera Mascota?".
        perfil().edit().putInt("ntip", 1).putInt("nppre", 2).putString("nrpre", EstablecerContrasena.hash("firulais")).commit();
        InicioSesion start = Robolectric.buildActivity(InicioSesion.class).setup().get();
        // With these values stored, the login screen shows its recover button.
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnRecuperar).getVisibility());
        assertEquals(RecuperarAcceso.class.getName(), opened(start, R.id.btnRecuperar));
        RecuperarAcceso r = Robolectric.buildActivity(RecuperarAcceso.class).setup().get();
        assertEquals("Primera Mascota?", ((TextView) r.findViewById(R.id.tvPreg)).getText().toString());
        EditText respuesta = r.findViewById(R.id.edtRespuesta);
        // An empty answer starts nothing and shows a message.
        assertNull(opened(r, R.id.btnGuardar));
        assertEquals("Debe escribir la respuesta a la pregunta", InicioSesionTest.lastMessage());
        respuesta.setText("manchas");
        assertNull(opened(r, R.id.btnGuardar));
        assertEquals("La respuesta no es valida", InicioSesionTest.lastMessage());
        // A wrong answer leaves ntip unchanged at 1.
        assertEquals(1, perfil().getInt("ntip", -1));
        // "Firulais" differs from the hashed "firulais" only in case, and it is accepted.
        respuesta.setText("Firulais");
        assertEquals(MenuPrincipal.class.getName(), opened(r, R.id.btnGuardar));
        // Correct recovery opens the menu and sets ntip back to 0.
        assertEquals(0, perfil().getInt("ntip", -1));
    }
}
