/*
 * Exercises the Premios screen under Robolectric by logging in, opening it from MenuPrincipal and
 * picking a date through the real DatePickerDialog. Each test then checks the listed rows, the
 * printed ticket, the share intent, the printer choice or the navigation back. The tests depend on
 * the BancaServer held in the inherited server field on port 8765, and on AppTest helpers such as
 * loaded and waitFor to let fetches and printing finish. pickDate is static and package-visible so
 * ReportesTest can reuse it for its own date buttons.
 */
package com.welrinia.lotteryventa;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bancaserver.BancaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: MenuPrincipal "Premios" -> Premios, the winning numbers of a chosen date. */
@RunWith(RobolectricTestRunner.class)
public class PremiosTest extends AppTest {

    private static Premios openPremios() throws Exception {
        // Logs in first, then builds MenuPrincipal and opens Premios through its button. The call
        // to loaded() returns the screen with its first fetch done.
        login();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        Premios p = open(m, R.id.btnPremios, Premios.class);
        loaded();
        return p;
    }

    /** Picks a date in the screen's date picker (month 1-12) and waits for the fetch. */
    static void pickDate(android.app.Activity a, int id, int year, int month, int day) throws Exception {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so pickDate(p, id, 2026, 12, 22) passes 11 and
        // the button then reads "22/12/2026".
        d.updateDate(year, month - 1, day);
        // updateDate only moves the picker. The screen's date listener runs on the positive-button
        // click, which starts the fetch that loaded() then waits for.
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        loaded();
    }

    /** The list rows as "lottery first second third". */
    private static List<String> rows(Premios p) {
        ListView lv = p.findViewById(R.id.lvNumeros);
        List<String> out = new ArrayList<>();
        // With no adapter set, for example before any fetch succeeded, the result is an empty
        // list.
        if (lv.getAdapter() == null) return out;
        for (int k = 0; k < lv.getCount(); k++) {
            // Each item is a Map whose desc, prim, seg and ter values are joined with spaces, for
            // example "Loteria Central 12 33 09".
            Map<?, ?> m = (Map<?, ?>) lv.getItemAtPosition(k);
            out.add(m.get("desc") + " " + m.get("prim") + " " + m.get("seg") + " " + m.get("ter"));
        }
        return out;
    }

    @Test
    public void winningNumbersOfADateAreListedPrintedAndShared() throws Exception {
        printerReady("MTP-II", 2);
        Premios p = openPremios();
        pickDate(p, R.id.btnFecha, 2026, 12, 22);
        assertEquals("22/12/2026", ((android.widget.Button) p.findViewById(R.id.btnFecha)).getText().toString());
        List<String> r = rows(p);
        // The rows are checked with contains, so their order on screen is not asserted, only that
        // there are exactly four.
        assertEquals(r.toString(), 4, r.size());
        assertTrue(r.toString(), r.contains("Sorteo Matutino 05 47 80"));
        assertTrue(r.toString(), r.contains("Loteria Central 12 33 09"));
        assertTrue(r.toString(), r.contains("Loteria del Norte 71 25 64"));
        assertTrue(r.toString(), r.contains("Sorteo Nocturno 18 90 02"));

        p.findViewById(R.id.btnImprimir).performClick();
        // Printing finishes after the click returns, so the test polls the printed text until the
        // first lottery name shows up.
        waitFor(() -> printedText().contains("Sorteo Matutino"));
        String t = printedText();
        assertTrue(t, t.contains("NUMEROS GANADORES"));
        assertTrue(t, t.contains("Fecha: 22/12/2026"));
        // (?s) lets .* cross newlines. The lottery name ends a line, and its three numbers follow
        // on the next line separated by spaces.
        assertTrue(t, t.matches("(?s).*Loteria Central\n +12 +33 +09.*"));
        assertTrue(t, t.matches("(?s).*Loteria del Norte\n +71 +25 +64.*"));
        p.findViewById(R.id.btnImprimir).performClick(); // a second print connects again
        // The limit -1 keeps trailing empty strings, so two headers always split into three parts,
        // even when the text ends right after the second one.
        waitFor(() -> printedText().split("NUMEROS GANADORES", -1).length == 3);

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        while (shadowOf(p).getNextStartedActivity() != null) ;
        // The loop above drains the intents already started, so the next one read comes from the
        // share button.
        p.findViewById(R.id.btnCompartir).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        // A storage permission request may be started before the chooser. In that case the chooser
        // is the intent after it.
        if (chooser.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS")) chooser = shadowOf(p).getNextStartedActivity(); // storage access asked first
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent carries
        // the PNG type.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());

        p.findViewById(R.id.btnVolver).performClick();
        // Volver starts MenuPrincipal and also finishes Premios.
        assertEquals(MenuPrincipal.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void theInnerPrinterChosenOnTheScreenPrintsTheNextTicket() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<>();
        // Both devices share the name "InnerPrinter" and differ only by address, so the test picks
        // the printer by its position in the dialog.
        for (String address : new String[]{"00:11:22:33:44:55", "00:11:22:33:44:66"}) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
            shadowOf(d).setName("InnerPrinter");
            paired.add(d);
        }
        shadowOf(adapter).setBondedDevices(paired);
        Premios p = openPremios();
        pickDate(p, R.id.btnFecha, 2026, 12, 22);

        // No printer yet: the second one listed is chosen, and the first print goes out at once.
        p.findViewById(R.id.btnImprimir).performClick();
        // Index 1 picks the second listed device. The print then goes out with no further click,
        // and the stored profile is checked afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> printedText().contains("Sorteo Matutino"));
        assertEquals(3, perfil().getInt("modprin", 0));

        p.findViewById(R.id.btnImprimir).performClick();
        // With a printer now stored, the second print shows no chooser and writes synchronously to
        // the socket. The device the screen holds must match the saved btdir.
        assertTrue(socketText().contains("NUMEROS GANADORES"));
        assertEquals(perfil().getString("btdir", ""), p.clsImpresion.bluetoothDevice.getAddress());
    }

    @Test
    public void aStoredPrinterNoLongerPairedGetsNoTicketAndNoOtherDeviceDoes() throws Exception {
        // Only a device named "Auriculares" is paired, while the stored btdir points to an address
        // that is not paired.
        pairPrinter("Auriculares");
        perfil().edit().putString("btdir", "00:11:22:33:44:66").putInt("modprin", 3).commit();
        Premios p = openPremios();

        p.findViewById(R.id.btnImprimir).performClick();
        // An empty socket text means nothing was sent to any device. The toast shows the error
        // from opening the connection.
        assertEquals("", socketText());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ERRo openin"));
    }

    @Test
    public void aDayWithoutNumbersKeepsTheStoredOnesAndNoReplyOffersARetry() throws Exception {
        Premios p = openPremios();
        pickDate(p, R.id.btnFecha, 2026, 12, 23);
        assertTrue(rows(p).contains("Loteria Central 29 61 13"));

        // A day not drawn yet gives NDS: the list is emptied but GANADORES keeps the numbers of the 23rd.
        pickDate(p, R.id.btnFecha, 2099, 1, 1);
        assertEquals(0, rows(p).size());
        // The GANADORES table still holds the four rows of the 23rd.
        assertEquals(4, count("SELECT COUNT(*) FROM GANADORES"));

        // No server: the code asks to try again.
        server.stop();
        // The finally block starts a fresh BancaServer on 8765 even if the assertion fails, so the
        // retry below and later tests find a server.
        try {
            pickDate(p, R.id.btnFecha, 2026, 12, 22);
            assertEquals(p.getString(R.string.noresp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            server = new BancaServer();
            server.start(8765);
        }
        // Retrying after the server is back refetches the 22nd, so its numbers replace the empty
        // list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        loaded();
        assertTrue(rows(p).toString(), rows(p).contains("Loteria Central 12 33 09"));
    }
}
