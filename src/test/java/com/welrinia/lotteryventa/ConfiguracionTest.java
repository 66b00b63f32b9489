/*
 * Drives the settings screen after a real login against the local BancaServer. It checks four
 * things: the checkboxes write integer flags into the "perfil" preferences; the print button picks
 * a paired Bluetooth printer, stores its address and print mode, and sends a test page to the
 * printer output file; adding a user reaches the server's user list; and each settings button
 * opens its screen and returns. Most tests go through openFromMenu, so each starts logged in, on
 * the fresh database and printer file that AppTest's setup leaves. The helpers here read back the
 * intent a click started and wait for the next alert dialog.
 */
package com.welrinia.lotteryventa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import bancaserver.BancaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the settings screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest extends AppTest {

    /** Clicks the button and returns the intent of the screen it started. */
    static Intent click(Activity a, int button) {
        // Under Robolectric the click only records the start request, so the intent is read back
        // from the shadow; if the button started nothing, getNextStartedActivity gives null and
        // name then throws.
        a.findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String name(Intent i) {
        return i.getComponent().getClassName();
    }

    static String waitMessage() throws Exception {
        // The dialog shown before the click is kept so the wait ends only when a newer one
        // appears; the answer comes from a background task, so reading the latest dialog at once
        // could return the old one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Logs in and opens Configuracion from the main menu's button. */
    static Configuracion openFromMenu() throws Exception {
        // Login fills perfil and the database first, so MenuPrincipal, built afterwards, sees that
        // state.
        login();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        return open(m, R.id.btnConfiguracion, Configuracion.class);
    }

    @Test
    public void checkboxesShowAndKeepTheirFlagsInPerfil() throws Exception {
        // Written before the screen opens, so the checked states below must come from perfil;
        // impserneg is never written and is expected unchecked, while chkSonido is expected
        // checked with no key written here.
        perfil().edit().putInt("impjugcol", 1).commit();
        Configuracion c = openFromMenu();
        CheckBox columna = c.findViewById(R.id.chkImpJugColumna);
        CheckBox serneg = c.findViewById(R.id.chkImpSerneg);
        assertTrue(columna.isChecked());
        assertFalse(serneg.isChecked());
        assertTrue(((CheckBox) c.findViewById(R.id.chkSonido)).isChecked());

        // Each click is expected to write its flag at once: 1 when the box becomes checked, 0 when
        // it becomes unchecked, read below with -1 as the value for a missing key.
        serneg.performClick();
        columna.performClick();
        c.findViewById(R.id.chkUseSeriePagar).performClick();
        assertEquals(1, perfil().getInt("impserneg", -1));
        assertEquals(0, perfil().getInt("impjugcol", -1));
        assertEquals(1, perfil().getInt("ussp", -1));

        // A second instance built directly shows the flags come back from perfil, not from the
        // first screen's views.
        Configuracion again = Robolectric.buildActivity(Configuracion.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chkImpSerneg)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chkImpJugColumna)).isChecked());
    }

    @Test
    public void printerChoiceAndTestPrintReachThePrinter() throws Exception {
        // One bonded device named MTP-II; picking item 0 of the printer list is expected to store
        // its address and print mode 2, and the test page lands in the file named by
        // printer.output.
        pairPrinter("MTP-II");
        Configuracion c = openFromMenu();

        c.findViewById(R.id.btnImprimir).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> printedText().contains("Gracias por usar Lottery Ventas"));

        assertEquals("00:11:22:33:44:55", perfil().getString("btdir", ""));
        assertEquals(2, perfil().getInt("modprin", 0));
        assertTrue(printedText().contains(c.getString(R.string.app_name)));
        assertTrue(printedText().contains("Hola Banca Demo. Gracias por usar Lottery Ventas"));

        // A second test print on the same screen connects again.
        c.findViewById(R.id.btnImprimir).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Split with limit -1 keeps trailing empty pieces, so the count is occurrences plus one
        // even when the text ends with the phrase: 3 means exactly two test pages.
        waitFor(() -> printedText().split("Gracias por usar Lottery Ventas", -1).length == 3);
    }

    @Test
    public void dppPrinterPrintsTheTestAsTaggedText() throws Exception {
        pairPrinter("DPP-350");
        // The DPP-350 is already chosen with mode 1; the page is expected to keep mode 1 and start
        // with the app name, a newline and the greeting.
        perfil().edit().putString("btdir", "00:11:22:33:44:55").putInt("modprin", 1).commit();
        Configuracion c = openFromMenu();

        c.findViewById(R.id.btnImprimir).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> printedText().contains("Gracias por usar Lottery Ventas"));

        assertEquals(1, perfil().getInt("modprin", 0));
        assertTrue(printedText().startsWith(c.getString(R.string.app_name) + "\nHola Banca Demo."));
    }

    @Test
    public void choosingAPrinterOfAnotherKindPrintsTheTestOnIt() throws Exception {
        pairPrinter("DPP-350");
        // The stored address is not the one paired device, so the choice is expected to replace
        // both address and mode with those of the DPP-350, mode 1.
        perfil().edit().putString("btdir", "00:11:22:33:44:66").putInt("modprin", 2).commit(); // chosen before
        Configuracion c = openFromMenu();

        c.findViewById(R.id.btnImprimir).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> printedText().contains("Gracias por usar Lottery Ventas"));

        assertEquals("00:11:22:33:44:55", perfil().getString("btdir", ""));
        assertEquals(1, perfil().getInt("modprin", 0));
        assertTrue(printedText().startsWith(c.getString(R.string.app_name) + "\nHola Banca Demo."));
    }

    @Test
    public void addingAUserAsksTheServer() throws Exception {
        Configuracion c = openFromMenu();
        // Written after the screen opened, so the add button is expected to read name and phone
        // from perfil at click time.
        perfil().edit().putString("nomb", "Maria Perez").putString("telf", "809-555-0199").commit();

        c.findViewById(R.id.btnCambiarNombre).performClick();
        String msg = waitMessage();

        // The new user is the last entry of the server's list for B001, the bank install() sets
        // up; its id is part of the expected message.
        BancaServer.Usuario added = last(server.banca("B001").usuarios);
        assertEquals("Maria Perez", added.nombre);
        assertEquals("809-555-0199", added.telefono);
        assertEquals("El usuario " + added.id + " se ha agregado exitosamente", msg);
    }

    @Test
    public void addingAUserWithoutANameGivesTheServersMessage() throws Exception {
        Configuracion c = openFromMenu();
        // Count taken before the click: an empty name must leave the server's list as it was.
        int users = server.banca("B001").usuarios.size();
        perfil().edit().putString("nomb", "").commit();

        c.findViewById(R.id.btnCambiarNombre).performClick();

        assertEquals("Digite el nombre del usuario", waitMessage());
        assertEquals(users, server.banca("B001").usuarios.size());
    }

    @Test
    public void buttonsOpenTheSettingsScreensAndTheyComeBack() throws Exception {
        openFromMenu();
        int[] buttons = {R.id.btnLoterias, R.id.btnSeguridad, R.id.btnNumeros, R.id.btnComision, R.id.btnDatos, R.id.btnPagos};
        Class[] screens = {Loterias.class, EstablecerContrasena.class, ControlNumeros.class, ControlComision.class, Datos.class, Pagos.class};
        for (int k = 0; k < buttons.length; k++) {
            // A new Configuracion for each button, since opening a settings screen is expected to
            // finish the one that opened it.
            Configuracion c = Robolectric.buildActivity(Configuracion.class).setup().get();
            Activity screen = open(c, buttons[k], screens[k]);
            assertTrue(c.isFinishing());
            // EstablecerContrasena goes back through its cancel button; the other screens use
            // btnVolver.
            int back = screens[k] == EstablecerContrasena.class ? R.id.btnCancelar : R.id.btnVolver;
            assertEquals(Configuracion.class.getName(), name(click(screen, back)));
        }
        Configuracion c = Robolectric.buildActivity(Configuracion.class).setup().get();
        // The Volver button of Configuracion itself leads to the main menu.
        assertEquals(MenuPrincipal.class.getName(), name(click(c, R.id.btnVolver)));
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    static <T> T last(java.util.List<T> l) {
        return l.get(l.size() - 1);
    }
}
