/*
 * Exercises EstablecerContrasena, reached from Configuracion's Seguridad button, in
 * user-and-password mode, in PIN mode, and when the protection is removed. The helpers fill the
 * fields directly, pick the mode radio button and the question spinner, then idle the main looper
 * so the screen's listeners run. save() clears Robolectric's record of alert dialogs before
 * clicking Guardar, so any dialog it reads comes from that click. Results come from the profile
 * keys ntip, nusu, npass, nppre and nrpre, and stored secrets are checked through
 * EstablecerContrasena.coincide rather than by comparing text.
 */
package com.welrinia.lotteryventa;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: password and security question, opened from Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class EstablecerContrasenaTest extends AppTest {

    private EstablecerContrasena open() throws Exception {
        // Reuses ConfiguracionTest's path from the main menu into Configuracion.
        Configuracion c = ConfiguracionTest.openFromMenu();
        return open(c, R.id.btnSeguridad, EstablecerContrasena.class);
    }

    private static void type(EstablecerContrasena a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(EstablecerContrasena a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Picks the protection mode and lets the screen draw the fields it shows. */
    private static void mode(EstablecerContrasena a, int radio) {
        ((RadioButton) a.findViewById(radio)).setChecked(true);
        // idleFor advances the clock by half a second, so handlers posted with a delay up to that
        // also run before the fields are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void question(EstablecerContrasena a, int position) {
        ((Spinner) a.findViewById(R.id.spPregunta)).setSelection(position);
        // Idling lets the spinner's selection listener run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Guardar and returns the message it shows ("" when none). */
    private static String save(EstablecerContrasena a) {
        // Without the reset a dialog from an earlier save would be read again; with no new dialog
        // save returns "".
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btnGuardar).performClick();
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void setsThePasswordAndTheSecurityQuestion() throws Exception {
        EstablecerContrasena a = open();
        mode(a, R.id.rbtnUsu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lypass).getVisibility());
        type(a, R.id.edtUsuario, "Pedro");
        type(a, R.id.edtContrasena, "Clave1");
        type(a, R.id.edtReContrasena, "Clave1");
        question(a, 2);
        type(a, R.id.edtRespuesta, "Firulais");

        assertEquals("", save(a));

        // ntip is 1 in user mode; the PIN test below stores 2 and removal stores 0.
        assertEquals(1, perfil().getInt("ntip", 0));
        // The user name is stored in lower case.
        assertEquals("pedro", perfil().getString("nusu", ""));
        // Only a salted hash of the password and of the answer (saved in lower case) is kept.
        String npass = perfil().getString("npass", "");
        // Checking "lave1" rules out the plain password in either case of its first letter.
        assertFalse(npass.contains("lave1"));
        assertTrue(EstablecerContrasena.coincide("Clave1", npass));
        // The password check is case-sensitive, unlike the answer.
        assertFalse(EstablecerContrasena.coincide("clave1", npass));
        assertEquals(2, perfil().getInt("nppre", 0));
        // The answer typed as "Firulais" matches in lower case.
        assertTrue(EstablecerContrasena.coincide("firulais", perfil().getString("nrpre", "")));
        assertTrue(a.isFinishing());
        // On success the screen finishes and starts Configuracion.
        assertEquals(Configuracion.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrMismatchedFieldsGiveTheCodesMessage() throws Exception {
        EstablecerContrasena a = open();
        // The trailing space is part of the screen's message.
        assertEquals("Debe seleccionar al menos un modo de proteccion ", save(a));

        mode(a, R.id.rbtnUsu);
        assertEquals("Digite el nombre de usuario", save(a));
        type(a, R.id.edtUsuario, "pedro");
        assertEquals("Digite la contraseña", save(a));
        type(a, R.id.edtContrasena, "uno");
        assertEquals("Digite la confirmacionde la contraseña", save(a));
        type(a, R.id.edtReContrasena, "dos");
        assertEquals("Las Contraseñas no coinciden", save(a));
        // A mismatch empties both password fields, so both are typed again.
        assertEquals("", text(a, R.id.edtContrasena));
        assertEquals("", text(a, R.id.edtReContrasena));

        type(a, R.id.edtContrasena, "uno");
        type(a, R.id.edtReContrasena, "uno");
        // The spinner's default position counts as no question chosen.
        assertEquals("Debe seleccionar la pregunta para recuperar la contraseña", save(a));
        question(a, 1);
        assertEquals("Debe escribir la respuesta a la pregunta", save(a));

        // None of the failed saves stored a protection mode.
        assertEquals(0, perfil().getInt("ntip", 0));
        assertFalse(a.isFinishing());
    }

    @Test
    public void pinModeSavesThePinAndQuitarRemovesTheProtection() throws Exception {
        EstablecerContrasena a = open();
        mode(a, R.id.rbtnPin);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lypin).getVisibility());
        // Quitar stays hidden while no protection is saved.
        assertEquals(View.GONE, a.findViewById(R.id.btnQuitar).getVisibility());
        question(a, 5);
        type(a, R.id.edtRespuesta, "Juan");
        assertEquals("Debe digitar el Pin", save(a));
        type(a, R.id.edtPin, "4321");

        assertEquals("", save(a));
        assertEquals(2, perfil().getInt("ntip", 0));
        assertTrue(EstablecerContrasena.coincide("4321", perfil().getString("npass", "")));
        assertEquals(5, perfil().getInt("nppre", 0));

        // A new instance reads the saved protection and offers Quitar.
        EstablecerContrasena again = Robolectric.buildActivity(EstablecerContrasena.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnQuitar).getVisibility());
        again.findViewById(R.id.btnQuitar).performClick();
        // The -1 default tells a stored 0 apart from a missing key.
        assertEquals(0, perfil().getInt("ntip", -1));
        assertTrue(again.isFinishing());
    }
}
