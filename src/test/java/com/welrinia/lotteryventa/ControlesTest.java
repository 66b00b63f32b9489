/*
 * Checks three settings screens against the app's database and the "perfil" preferences.
 * ControlComision keeps a single COMISION row of sale and profit percentages. Datos saves the
 * bank's name, address, slogan, seller and message into perfil. Pagos keeps PAGOS rows of seven
 * payout amounts and marks one as in use. Valid input is checked by reading back the views, tables
 * or preferences. Invalid input is checked by the latest alert's text and by data left unchanged.
 * Leaving a screen is checked by the screen finishing and having started Configuracion.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: commission, bank profile and payout settings, each started from Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class ControlesTest extends AppTest {

    /**
     * Only sets the text; the screen reads it when its button is clicked.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Opens a separate read-only connection by the path in R.string.dbpath, so it sees only what
     * the screen has written to the file. Each first column is followed by ';', and an empty
     * result gives "".
     */
    private static String rows(android.app.Activity a, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(0)).append(';');
        c.close();
        db.close();
        return s.toString();
    }

    /**
     * The screen must both finish and have requested Configuracion; if it started nothing,
     * getNextStartedActivity gives null and the chained call throws.
     */
    private static void assertBackToConfiguracion(android.app.Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Configuracion.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commissionIsInsertedThenUpdated() throws Exception {
        login();
        // Built directly rather than opened from Configuracion, so only its save path is
        // exercised.
        ControlComision a = Robolectric.buildActivity(ControlComision.class).setup().get();
        type(a, R.id.edtComXVenta, "10");
        type(a, R.id.edtComXBeneficio, "20");
        a.findViewById(R.id.btnGuardar).performClick();
        // The labels are expected to show each saved value followed by a percent sign right after
        // the click.
        assertEquals("10%", text(a.getWindow().getDecorView(), R.id.tvComVenta));
        assertEquals("20%", text(a.getWindow().getDecorView(), R.id.tvComBeneficio));
        type(a, R.id.edtComXVenta, "15");
        type(a, R.id.edtComXBeneficio, "25");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("15%", text(a.getWindow().getDecorView(), R.id.tvComVenta));
        // Still one row with ID 1 after two saves, so the second save updates it. If a column
        // holds 15.0 as a real, the cast turns it into 15, so the text matches "15".
        assertEquals("1:15:25;", rows(a, "SELECT ID||':'||CAST(COMISXVENTA AS INT)||':'||CAST(COMISXGANACIA AS INT) FROM COMISION"));
        a.findViewById(R.id.btnVolver).performClick();
        assertBackToConfiguracion(a);
    }

    @Test
    public void commissionRefusesEmptyOrInvalidValues() throws Exception {
        login();
        ControlComision a = Robolectric.buildActivity(ControlComision.class).setup().get();
        // Checks run in field order, and each save stops at the first empty or non-numeric field.
        // The test fills one field at a time to reach the next message, and the table stays empty
        // throughout.
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Introduzca el monto de la comision por venta", lastMessage());
        type(a, R.id.edtComXVenta, "x");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("El monto de la comision por venta no es valido el valor debe estar entre 0-100", lastMessage());
        type(a, R.id.edtComXVenta, "10");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Introduzca el monto de la comision por beneficio", lastMessage());
        type(a, R.id.edtComXBeneficio, "x");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("El monto de la comision por beneficio no es valido el valor debe estar entre 0-100", lastMessage());
        assertEquals("", rows(a, "SELECT ID FROM COMISION"));
    }

    @Test
    public void profileIsSavedFromConfiguracion() throws Exception {
        login();
        Configuracion conf = Robolectric.buildActivity(Configuracion.class).setup().get();
        Datos a = open(conf, R.id.btnDatos, Datos.class);
        type(a, R.id.edtNombre, "Banca La Suerte");
        type(a, R.id.edtDireccion, "Calle 1");
        type(a, R.id.edtEslogan, "La mejor");
        type(a, R.id.edtVendedor, "Juan");
        type(a, R.id.edtMensaje, "Gracias");
        a.findViewById(R.id.btnGuardar).performClick();
        assertBackToConfiguracion(a);
        assertEquals("Banca La Suerte", perfil().getString("nomb", ""));
        assertEquals("Calle 1", perfil().getString("dir", ""));
        assertEquals("La mejor", perfil().getString("eslog", ""));
        assertEquals("Juan", perfil().getString("vend", ""));
        assertEquals("Gracias", perfil().getString("msg", ""));
        // The screen shows the saved profile the next time.
        Datos again = Robolectric.buildActivity(Datos.class).setup().get();
        assertEquals("Banca La Suerte", ((EditText) again.findViewById(R.id.edtNombre)).getText().toString());
    }

    @Test
    public void profileNameMustHave3To32Characters() throws Exception {
        // A stored name that every rejected save must leave in place, as the last assert checks.
        perfil().edit().putString("nomb", "Banca Vieja").commit();
        Datos a = Robolectric.buildActivity(Datos.class).setup().get();
        type(a, R.id.edtNombre, "");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Debe digitar el nombre de la Banca", lastMessage());
        type(a, R.id.edtNombre, "ab");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Debe digitar al menos 3 letras", lastMessage());
        // 33 characters, one over the 32 allowed, as "ab" above is one under the 3 needed; after
        // all three the screen stays open.
        type(a, R.id.edtNombre, "123456789012345678901234567890123");
        a.findViewById(R.id.btnGuardar).performClick();
        assertEquals("El nombre de la Banca es muy largo, como maximo 32 letras", lastMessage());
        assertFalse(a.isFinishing());
        assertEquals("Banca Vieja", perfil().getString("nomb", ""));
    }

    /**
     * Types the seven values in the order of ids, then saves; v needs at least seven entries or
     * the loop throws. The messages below tie edtPQ2 to "segunda" and edtPT1 to "tripleta en 1".
     */
    private static void fillPagos(Pagos a, String... v) {
        int[] ids = {R.id.edtPQ1, R.id.edtPQ2, R.id.edtPQ3, R.id.edtPP1, R.id.edtPP2, R.id.edtPT1, R.id.edtPT2};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
        a.findViewById(R.id.btnGuardar).performClick();
    }

    private static View row(Pagos a, int pos) {
        return a.lvPagos.getAdapter().getView(pos, null, a.lvPagos);
    }

    @Test
    public void payoutsAreAddedDeletedAndPicked() throws Exception {
        login();
        Pagos a = Robolectric.buildActivity(Pagos.class).setup().get();
        fillPagos(a, "60", "8", "4", "1000", "100", "20000", "100");
        assertEquals("Se ha agregado", ShadowToast.getTextOfLatestToast());
        fillPagos(a, "70", "10", "5", "1200", "120", "25000", "150");
        // Each valid save adds a row. The second row is expected to show 70 in txt1, 150 in txt7
        // and its table ID 2 in txt8.
        assertEquals(2, a.lvPagos.getAdapter().getCount());
        View second = row(a, 1);
        assertEquals("70", text(second, R.id.txt1));
        assertEquals("150", text(second, R.id.txt7));
        assertEquals("2", text(second, R.id.txt8));
        // A long press asks, then deletes the first row.
        a.lvPagos.getOnItemLongClickListener().onItemLongClick(a.lvPagos, row(a, 0), 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The long press asks through a support-library AlertDialog; SI is clicked and the looper
        // idled so the delete and reload run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.lvPagos.getAdapter().getCount());
        // The deleted row was ID 1; the one left keeps ID 2 with its 70 and 150.
        assertEquals("2:70:150;", rows(a, "SELECT ID||':'||PRIMERA||':'||TRIPLETA2 FROM PAGOS"));
        // Tapping the remaining row makes it the payout in use.
        a.lvPagos.performItemClick(row(a, 0), 0, 0);
        // Tapping a row is expected to store its ID as idpag and return to Configuracion.
        assertEquals(2, perfil().getInt("idpag", 0));
        assertBackToConfiguracion(a);
    }

    @Test
    public void payoutsNeedEveryAmountOfAtLeast1() throws Exception {
        login();
        Pagos a = Robolectric.buildActivity(Pagos.class).setup().get();
        // An empty second amount and a zero tripleta each stop the save; the zero case also clears
        // edtPT1, and no row is added.
        fillPagos(a, "60", "", "4", "1000", "100", "20000", "100");
        assertEquals("Debe completar el pago en segunda", lastMessage());
        fillPagos(a, "60", "8", "4", "1000", "100", "0", "100");
        assertEquals("El pago de tripleta en 1, no puede ser menor que 1", lastMessage());
        assertEquals("", text(a.getWindow().getDecorView(), R.id.edtPT1));
        assertEquals(0, a.lvPagos.getAdapter().getCount());
    }
}
