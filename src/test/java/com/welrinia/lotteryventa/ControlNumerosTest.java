/*
 * Exercises ControlNumeros, which keeps general controls in CRLGENERALNUM and specific ones in
 * CRLESPECIFICONUM. Each test types into the screen's fields, presses its buttons and confirms its
 * dialogs, then checks both the rendered rows and the tables. The list reloads in the background,
 * so every change is followed by waitList or waitFor before rows are read. rows queries through
 * the screen's own Conn, so it sees what the screen wrote. Spinner position 0 is expected to list
 * general controls and position 1 specific ones.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: number limits per lottery in the local database, from Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class ControlNumerosTest extends AppTest {

    private ControlNumeros start() throws Exception {
        login();
        Configuracion conf = Robolectric.buildActivity(Configuracion.class).setup().get();
        ControlNumeros a = open(conf, R.id.btnNumeros, ControlNumeros.class);
        // The list starts empty because AppTest deletes the database before each test.
        waitList(a, 0);
        return a;
    }

    /** Waits until the list task has shown this many controls. */
    private void waitList(ControlNumeros a, int n) throws Exception {
        // Both the count label, such as "2 #", and the adapter must show n, so rows are not read
        // while only one of them has caught up.
        waitFor(() -> (n + " #").equals(((TextView) a.findViewById(R.id.tvCantReg)).getText().toString())
                && a.listControles.getAdapter() != null && a.listControles.getAdapter().getCount() == n);
    }

    private void create(ControlNumeros a, String numero, String limite) {
        // A null number leaves the field untouched, which the general case needs since it has no
        // play to type.
        if (numero != null) ((EditText) a.findViewById(R.id.edtNumero)).setText(numero);
        ((EditText) a.findViewById(R.id.edtLimite)).setText(limite);
        a.findViewById(R.id.btnCrear).performClick();
    }

    private View row(ControlNumeros a, int pos) {
        // Builds the row view straight from the adapter, without layout, so its text views can be
        // read.
        return a.listControles.getAdapter().getView(pos, null, a.listControles);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses SI on the confirmation the screen has just shown. */
    private static void confirm() {
        // The confirmation is a support-library AlertDialog, not an android.app.AlertDialog, so it
        // is fetched as the latest Dialog; idling the main looper then runs the work the SI button
        // posted.
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    private static String rows(ControlNumeros a, String sql) {
        // Each row's first column followed by ';', such as "1;2;3;4;"; an empty result gives the
        // empty string.
        Cursor c = a.Conn.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(0)).append(';');
        c.close();
        return s.toString();
    }

    @Test
    public void createsListsCopiesAndDeletesLimits() throws Exception {
        ControlNumeros a = start();
        // General control for the first lottery: the "##" mask of a quiniela with a limit of 500.
        create(a, null, "500");
        // With no number typed, lottery 1 is expected to get the general mask "##", limit 500,
        // type Quiniela.
        waitList(a, 1);
        View r = row(a, 0);
        assertEquals("##", text(r, R.id.txt1));
        assertEquals("500", text(r, R.id.txt2));
        assertEquals("Quiniela", text(r, R.id.txt6));
        // Specific control: the pale 35-12 is stored in order as 1235.
        a.spControl.setSelection(1);
        // Position 1 lists the specific controls, none yet.
        waitList(a, 0);
        create(a, "3512", "200");
        waitList(a, 1);
        assertEquals("12-35", text(row(a, 0), R.id.txt1));
        assertEquals("Pale", text(row(a, 0), R.id.txt6));
        // Lottery 1, play 1235, limit 200: the pair typed as 35-12 is stored smaller number first
        // and shown as 12-35.
        assertEquals("1:1235:200;", rows(a, "SELECT IDLOTERIA||':'||JUGADA||':'||CONTROL FROM CRLESPECIFICONUM"));
        // Copy the specific control to the other three lotteries.
        a.findViewById(R.id.btnAplicarControl).performClick();
        // After SI the control is copied to lotteries 2, 3 and 4, so four rows hold play 1235.
        confirm();
        assertEquals("Se han aplicado los controles a todas las loterias", lastMessage());
        assertEquals("1;2;3;4;", rows(a, "SELECT IDLOTERIA FROM CRLESPECIFICONUM WHERE JUGADA='1235' ORDER BY IDLOTERIA"));
        // Tapping the row deletes that control of the selected lottery only.
        a.listControles.performItemClick(row(a, 0), 0, 0);
        // Confirming the tap removes only lottery 1's row; its general control of 500 stays.
        confirm();
        waitList(a, 0);
        assertEquals("2;3;4;", rows(a, "SELECT IDLOTERIA FROM CRLESPECIFICONUM ORDER BY IDLOTERIA"));
        assertEquals("1:##:500;", rows(a, "SELECT IDLOTERIA||':'||JUGADA||':'||CONTROL FROM CRLGENERALNUM"));
    }

    @Test
    public void invalidInputsGiveTheCodesMessages() throws Exception {
        ControlNumeros a = start();
        a.spControl.setSelection(1);
        waitList(a, 0);
        // Each bad input stops at its own message: empty number, three digits, a letter, empty
        // limit, non-numeric limit. The table stays empty after all five.
        create(a, "", "10");
        assertEquals("Introduzca el numero a controlar", lastMessage());
        create(a, "123", "10");
        assertTrue(lastMessage().startsWith("El numero introducido debe estar en el formato:"));
        create(a, "1a", "10");
        assertEquals("El numero introducido no es valido el numero debe estar entre 00-99", lastMessage());
        create(a, "12", "");
        assertEquals("Introduzca el limite del numero", lastMessage());
        create(a, "12", "abc");
        assertEquals("El monto del limite no es valido", lastMessage());
        assertEquals("", rows(a, "SELECT ID FROM CRLESPECIFICONUM"));
    }

    @Test
    public void existingLimitsAreReplacedAfterConfirmingAndLongPressDeletesAll() throws Exception {
        ControlNumeros a = start();
        create(a, null, "500");
        waitList(a, 1);
        // A second general limit for the same lottery asks before replacing, so confirm is needed
        // before 700 can appear.
        create(a, null, "700");
        confirm();
        waitList(a, 1);
        // The list reloads in the background and keeps one row: wait for the new limit in it.
        waitFor(() -> "700".equals(text(row(a, 0), R.id.txt2)));
        // Specific: 12-35 and then 35-12 are the same play, so the second replaces the first.
        a.spControl.setSelection(1);
        waitList(a, 0);
        create(a, "1235", "200");
        waitList(a, 1);
        create(a, "12", "50");
        waitList(a, 2);
        create(a, "3512", "300");
        confirm();
        // The expected order puts the pale before the two-digit play; 300 replaced 200, and still
        // one row holds 1235.
        waitFor(() -> "1235:300;12:50;".equals(rows(a, "SELECT JUGADA||':'||CONTROL FROM CRLESPECIFICONUM ORDER BY IDTIPO DESC")));
        // A long press on any row removes all specific controls of the lottery.
        waitList(a, 2);
        // The long-press listener is called directly, since performItemClick only covers taps;
        // after SI no specific control is left and the general 700 stays.
        a.listControles.getOnItemLongClickListener().onItemLongClick(a.listControles, row(a, 0), 0, 0);
        confirm();
        waitList(a, 0);
        assertEquals("", rows(a, "SELECT ID FROM CRLESPECIFICONUM"));
        assertEquals("1:700;", rows(a, "SELECT IDLOTERIA||':'||CONTROL FROM CRLGENERALNUM"));
    }
}
