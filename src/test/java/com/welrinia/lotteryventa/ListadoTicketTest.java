package com.welrinia.lotteryventa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9: MenuPrincipal "Ticket" -> ListadoTicket (list, filters, view/reprint, void, pay) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListadoTicketTest extends AppTest {

    /**
     * Sells Loteria Central (id 2) quinielas, "number;quantity" each. Each test sells on its own day
     * at 12:00 (Central closes 19:40 on weekdays), so the lists of the tests do not mix. 2026-12-22
     * and 2026-12-23 have Central's winning numbers in bancas.txt (12-33-09 and 29-61-13); on other
     * days there is no draw before 19:40, so no prize. Returns {number, serial}.
     */
    private static String[] sellCentral(LocalDate day, String... quinielas) throws Exception {
        // Every quiniela is prefixed with "2;1;", so "12;2" becomes the play "2;1;12;2".
        String[] plays = new String[quinielas.length];
        for (int k = 0; k < quinielas.length; k++) plays[k] = "2;1;" + quinielas[k];
        return sell(day, plays);
    }

    /** Logs in, opens "Ticket" from the main menu and shows the list of the given day. */
    private ListadoTicket openList(LocalDate day) throws Exception {
        printerReady("DPP-350", 1);
        login();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        ListadoTicket a = open(m, R.id.btnTicket, ListadoTicket.class);
        // The list first loads today's tickets. Waiting for that load stops it from landing after
        // the date change and overwriting the chosen day's rows.
        waitFor(() -> text(a, R.id.tvReg).startsWith("T:")); // today's list
        reload(a, () -> {
            a.findViewById(R.id.btnFecha).performClick();
            android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from 0, hence getMonthValue() - 1; December 22 is set
            // as (2026, 11, 22).
            d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // The date button shows dd/MM/yyyy, for example "22/12/2026" for LIST_DAY.
        assertEquals(String.format("%02d/%02d/%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear()),
                ((Button) a.findViewById(R.id.btnFecha)).getText().toString());
        return a;
    }

    /** Runs an action that reloads the list from the server and waits until the totals are shown again. */
    private static void reload(ListadoTicket a, Runnable action) throws Exception {
        ((TextView) a.findViewById(R.id.tvReg)).setText("");
        // tvReg was emptied just before the action, so the wait cannot pass on the previous totals
        // and ends only when the new list has been drawn.
        action.run();
        waitFor(() -> text(a, R.id.tvReg).startsWith("T:"));
    }

    private static void filter(ListadoTicket a, String label) throws Exception {
        reload(a, () -> {
            a.findViewById(R.id.btnReportes).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView lv = d.getListView();
            // Every entry whose label equals the wanted filter is clicked; the title check that
            // follows confirms the filter took effect.
            for (int k = 0; k < lv.getCount(); k++)
                if (lv.getItemAtPosition(k).toString().equals(label)) lv.performItemClick(null, k, k);
        });
        assertEquals("Listado de Ticket (" + label + ")", text(a, R.id.tvTitulo));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Listed rows as "number amount plays prize". */
    private static List<String> rows(ListadoTicket a) {
        ListView lv = a.findViewById(R.id.lvJugadas);
        List<String> l = new ArrayList<>();
        for (int k = 0; k < lv.getCount(); k++) {
            // Passing a null convertView inflates a fresh row for each position, so cells are read
            // from the adapter without the ListView being laid out.
            View row = lv.getAdapter().getView(k, null, lv);
            // trim() drops the trailing space left by an empty prize cell, which gives "N 5.00 J:
            // 1" for a ticket with no prize.
            l.add((cell(row, R.id.txt1) + " " + cell(row, R.id.txt3) + " " + cell(row, R.id.txt4) + " " + cell(row, R.id.txt5)).trim());
        }
        return l;
    }

    /** Taps the ticket's row and returns the "que deseas hacer" menu it opens. */
    private static AlertDialog tap(ListadoTicket a, String numero) {
        ListView lv = a.findViewById(R.id.lvJugadas);
        for (int k = 0; k < lv.getCount(); k++) {
            View row = lv.getAdapter().getView(k, null, lv);
            // Every row whose number matches is clicked, and the dialog opened last is returned.
            if (cell(row, R.id.txt1).equals(numero)) lv.performItemClick(row, k, k);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> entries(AlertDialog menu) {
        List<String> l = new ArrayList<>();
        for (int k = 0; k < menu.getListView().getCount(); k++) l.add(menu.getListView().getItemAtPosition(k).toString());
        return l;
    }

    private static void choose(AlertDialog menu, String entry) {
        // The click goes to the entry's position in the menu; the main looper is then idled so
        // work the click posted runs before the caller looks at the next dialog.
        menu.getListView().performItemClick(null, entries(menu).indexOf(entry), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String lastMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A missing dialog or a dialog without a message both read as "".
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString().trim();
    }

    private static final LocalDate LIST_DAY = LocalDate.of(2026, 12, 22);

    @Test
    public void daysTicketsAreListedByFilterWithTheirTotals() throws Exception {
        String[] ganador = sellCentral(LIST_DAY, "12;2");     // first of Central: 2 x 60
        String[] perdedor = sellCentral(LIST_DAY, "50;5");
        String[] pagado = sellCentral(LIST_DAY, "33;1");      // second: 1 x 8
        String[] nulo = sellCentral(LIST_DAY, "70;4");
        get("pgrtck_vlv.php?d=B001&i=EQP-TEST&m=1&j=1&t=" + pagado[0] + "&s=-1&c=CDC1234");
        get("anltck_vlv.php?d=B001&i=EQP-TEST&m=4&j=1&t=" + nulo[0] + "&s=-1&c=CDC1234");

        // Before the list opens, the third ticket is paid and the fourth voided directly through
        // the server's endpoints, giving one ticket in each state.
        ListadoTicket a = openList(LIST_DAY);
        assertEquals("Listado de Ticket (Todos)", text(a, R.id.tvTitulo));
        // Rows come in order of sale. The winning ticket pays 2 x 60 = 120 and the paid one 1 x 8
        // = 8, while the losing and voided tickets show no prize.
        assertEquals(List.of(ganador[0] + " 2.00 J: 1 P: 120.00", perdedor[0] + " 5.00 J: 1", pagado[0] + " 1.00 J: 1 P: 8.00",
                nulo[0] + " 4.00 J: 1"), rows(a));
        assertEquals("T: 4", text(a, R.id.tvReg));
        // The amount total counts the voided ticket too: 2 + 5 + 1 + 4 = 12.00. The prize total is
        // 120 + 8 = 128.00.
        assertEquals("$: 12.00", text(a, R.id.tvTotales));
        assertEquals("P: 128.00", text(a, R.id.tvTotalPremio));

        filter(a, "Nulos");
        assertEquals(List.of(nulo[0] + " 4.00 J: 1"), rows(a));
        assertEquals("$: 4.00", text(a, R.id.tvTotales));
        filter(a, "Premiados");
        assertEquals(List.of(ganador[0] + " 2.00 J: 1 P: 120.00", pagado[0] + " 1.00 J: 1 P: 8.00"), rows(a));
        assertEquals("P: 128.00", text(a, R.id.tvTotalPremio));
        filter(a, "Pagado");
        assertEquals(List.of(pagado[0] + " 1.00 J: 1 P: 8.00"), rows(a));
        // "No Pagado" keeps only winners not yet paid, so losers, the voided ticket and the paid
        // one are all dropped, leaving T: 1 and $: 2.00.
        filter(a, "No Pagado");
        assertEquals(List.of(ganador[0] + " 2.00 J: 1 P: 120.00"), rows(a));
        assertEquals("T: 1", text(a, R.id.tvReg));
        assertEquals("$: 2.00", text(a, R.id.tvTotales));
    }

    @Test
    public void viewedTicketShowsItsPlaysAndIsReprinted() throws Exception {
        // No Central draw precedes 12:00 on 2026-12-28, so the ticket stays unpaid with no prize.
        LocalDate day = LocalDate.of(2026, 12, 28);
        String[] t = sellCentral(day, "25;10", "07;5");
        ListadoTicket a = openList(day);
        shadowOf(a).clearNextStartedActivities();
        choose(tap(a, t[0]), "Verlo");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DetaTicket.class.getName(), i.getComponent().getClassName());

        // The captured intent is passed to the new activity so it receives the ticket chosen in
        // the list.
        DetaTicket d = Robolectric.buildActivity(DetaTicket.class, i).setup().get();
        assertEquals(t[0], text(d, R.id.tvNoTicket));
        assertEquals("Valido", text(d, R.id.chkValido));
        waitFor(() -> text(d, R.id.tvReg).equals("J: 2"));
        assertEquals("$: 15.00", text(d, R.id.tvTotales));
        ListView lv = d.findViewById(R.id.lvJugadas);
        View first = lv.getAdapter().getView(0, null, lv);
        // The 07 play is listed first although it was sold after 25.
        assertEquals("07", cell(first, R.id.txt1));
        assertEquals("Loteria Central", cell(first, R.id.txt4));

        d.findViewById(R.id.btnCrearTicket).performClick();
        waitFor(() -> printedText().contains("MONTO:"));
        String p = printedText();
        // The ticket number may be printed with leading zeros, hence 0* before it.
        assertTrue(p, p.matches("(?s).*TICKET NO\\. 0*" + t[0] + "\n.*"));
        assertTrue(p, p.contains("**REIMPRESO**"));
        assertTrue(p, p.matches("(?s).*Loteria Central\n +07 +QUIN +5\\.00\n +25 +QUIN +10\\.00\n.*"));
        // Two plays, 10.00 + 5.00 = 15.00.
        assertTrue(p, p.matches("(?s).*CANT JUG: 2 +MONTO: 15\\.00\n.*"));
    }

    /** Taps the ticket's row, chooses "Verlo" and starts the DetaTicket screen it opens. */
    private static DetaTicket view(ListadoTicket a, String numero) throws Exception {
        shadowOf(a).clearNextStartedActivities();
        choose(tap(a, numero), "Verlo");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        DetaTicket d = Robolectric.buildActivity(DetaTicket.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> text(d, R.id.tvReg).startsWith("J: "));
        return d;
    }

    @Test
    public void twoColumnReprintPrintsEachPlayOnceUnderItsLottery() throws Exception {
        LocalDate day = LocalDate.of(2026, 12, 30);
        // Two plays go to Central and one each to lotteries 3 and 4, so the reprint shows three
        // lottery headings.
        String[] t = sell(day, "2;1;25;10", "2;1;26;4", "3;1;07;5", "4;1;44;2");
        ListadoTicket a = openList(day);
        // With impjugcol set to 1, the two Central plays share one line, while lotteries with a
        // single play get a line each.
        perfil().edit().putInt("impjugcol", 1).commit(); // Configuracion: two plays a line
        DetaTicket d = view(a, t[0]);

        d.findViewById(R.id.btnCrearTicket).performClick();
        waitFor(() -> printedText().contains("MONTO:"));
        String p = printedText();
        assertTrue(p, p.matches("(?s).*\nLoteria Central\n25 +10\\.00  26 +4\\.00\nLoteria del Norte\n07 +5\\.00\n"
                + "Sorteo Nocturno\n44 +2\\.00\n.*"));

        // Printing mode 2 reprints through BluetoothService, twice on the same screen.
        perfil().edit().putInt("modprin", 2).commit();
        // The output already holds one copy. Splitting on "MONTO:" with limit -1 gives copies + 1
        // pieces, so k = 2 waits for a second copy and k = 3 for a third.
        for (int k = 2; k <= 3; k++) {
            d.findViewById(R.id.btnCrearTicket).performClick();
            int copies = k;
            waitFor(() -> printedText().split("MONTO:", -1).length == copies + 1);
        }
        // bt holds only the two Bluetooth copies, so each play's text appears twice and the split
        // yields 3 pieces.
        String bt = printedText().substring(p.length());
        assertEquals(bt, 3, bt.split("25 +10\\.00", -1).length);
        assertEquals(bt, 3, bt.split("07 +5\\.00", -1).length);
    }

    @Test
    public void aReprintTheSlowPrinterTakesIsNotOfferedAgain() throws Exception {
        LocalDate day = LocalDate.of(2026, 12, 31);
        String[] t = sellCentral(day, "18;2");
        ListadoTicket a = openList(day);
        DetaTicket d = view(a, t[0]);
        // The printer takes its time: printer.output is a named pipe, so printing waits until it is read.
        File pipe = new File(printed.getPath() + ".pipe");
        // mkfifo must exit with 0, so the test needs a system that has that command.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // The printer output is redirected to the pipe, so the print blocks until something opens
        // it for reading.
        System.setProperty("printer.output", pipe.getPath());
        try {
            d.findViewById(R.id.btnCrearTicket).performClick();
            // The main looper is idled about ten times with 20 ms pauses while nobody reads the
            // pipe, giving the screen time to react to a print that has not finished.
            for (int k = 0; k < 10; k++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The pipe is read on another thread. Opening it for reading releases the blocked
            // writer, and readAllBytes returns once the writer closes.
            FutureTask<byte[]> paper = new FutureTask<>(() -> Files.readAllBytes(pipe.toPath()));
            new Thread(paper).start();
            waitFor(paper::isDone);
            loaded();
            assertTrue(new String(paper.get(), StandardCharsets.UTF_8).contains("TICKET NO."));
            // Once the slow print completes, no print error may have been reported.
            assertFalse(lastMessage(), lastMessage().contains("error al imprimir"));
        } finally {
            // The FIFO is removed so a later mkfifo on the same path does not fail because the
            // file already exists.
            pipe.delete();
        }
    }

    @Test
    public void ticketIsVoidedWithAndWithoutItsSerial() throws Exception {
        LocalDate day = LocalDate.of(2026, 12, 29);
        String[] uno = sellCentral(day, "40;3");
        String[] dos = sellCentral(day, "41;6");
        ListadoTicket a = openList(day);
        perfil().edit().putInt("modprin", 2).commit(); // the slips print through BluetoothService

        AlertDialog menu = tap(a, uno[0]);
        // A valid, unpaid, non-winning ticket offers viewing and voiding only.
        assertEquals(List.of("Verlo", "Anularlo"), entries(menu));
        choose(menu, "Anularlo");
        // The positive button is "SI" in the confirmation, and voiding reloads the list.
        reload(a, () -> press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)); // SI
        // The void slip names the ticket and its 3.00 stake.
        waitFor(() -> printedText().contains("Se ha anulado el ticket\nNo.: " + uno[0] + " Monto: 3.00\n"));

        // With ussa set to 1, voiding asks for the ticket's serial, which is typed into the
        // dialog's field.
        perfil().edit().putInt("ussa", 1).commit(); // Configuracion: ask the serial to void
        choose(tap(a, dos[0]), "Anularlo");
        AlertDialog serie = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) serie.findViewById(R.id.edtNoTicket)).setText(dos[1]);
        reload(a, () -> press(serie, DialogInterface.BUTTON_POSITIVE));

        filter(a, "Nulos");
        // Both tickets are now voided, whether or not the serial was asked.
        assertEquals(List.of(uno[0] + " 3.00 J: 1", dos[0] + " 6.00 J: 1"), rows(a));
        // A voided ticket offers only "Verlo".
        assertEquals(List.of("Verlo"), entries(tap(a, uno[0])));
    }

    @Test
    public void winningTicketIsPaid() throws Exception {
        LocalDate day = LocalDate.of(2026, 12, 23);
        // On 2026-12-23 number 29 is Central's first, so 3 units pay 3 x 60 = 180.
        String[] t = sellCentral(day, "29;3"); // first of Central: 3 x 60
        String[] t2 = sellCentral(day, "29;1");
        ListadoTicket a = openList(day);
        perfil().edit().putInt("modprin", 2).commit(); // the slip prints through BluetoothService

        AlertDialog menu = tap(a, t[0]);
        assertEquals(List.of("Verlo", "Pagarlo"), entries(menu));
        choose(menu, "Pagarlo");
        reload(a, () -> press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)); // SI
        waitFor(() -> printedText().contains("Monto Pagado:"));
        String p = printedText();
        // The slip shows the 3.00 stake and 180.00 paid.
        assertTrue(p, p.matches("(?s).*PAGO DE TICKET.*\nNo\\.: " + t[0] + " Monto: 3\\.00\nMonto Pagado: +180\\.00\n.*"));

        filter(a, "Pagado");
        assertEquals(List.of(t[0] + " 3.00 J: 1 P: 180.00"), rows(a));
        // Once paid, the ticket can only be viewed.
        assertEquals(List.of("Verlo"), entries(tap(a, t[0])));

        perfil().edit().putInt("modprin", 3).commit(); // an inner printer prints the slip over its socket
        filter(a, "Todos");
        choose(tap(a, t2[0]), "Pagarlo");
        // The second ticket is paid the same way, but its slip goes to the socket printer.
        reload(a, () -> press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)); // SI
        String s = socketText();
        assertTrue(s, s.contains("PAGO DE TICKET") && !s.contains("anulado"));
        // One unit of a first prize: 1 x 60 = 60.00.
        assertTrue(s, s.matches("(?s).*No\\.: " + t2[0] + " Monto: 1\\.00 *\n *Monto Pagado: +60\\.00.*"));
    }

    @Test
    public void missingShortOrWrongSerialsAreRefused() throws Exception {
        LocalDate day = LocalDate.of(2026, 12, 23);
        String[] perdedor = sellCentral(day, "55;2");
        String[] ganador = sellCentral(day, "61;1"); // second of Central
        // Both flags are set so voiding and paying each ask for the serial.
        perfil().edit().putInt("ussa", 1).putInt("ussp", 1).commit();
        ListadoTicket a = openList(day);

        choose(tap(a, perdedor[0]), "Anularlo");
        AlertDialog serie = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) serie.findViewById(R.id.tvMsg)).getText().toString().endsWith("Digita el numero de serie del ticket"));
        // The empty serial is refused at once, without a request.
        press(serie, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Aun no se ha digitado la serie del ticket, digitela ahora.", lastMessage());

        choose(tap(a, perdedor[0]), "Anularlo");
        AlertDialog corta = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) corta.findViewById(R.id.edtNoTicket)).setText("123");
        // "123" is refused locally as incomplete, before the server is asked.
        press(corta, DialogInterface.BUTTON_POSITIVE);
        assertEquals("La serie digitada no esta completa", lastMessage());

        // The server's serials use the digits 0-8 only, so 99999 is never the ticket's.
        choose(tap(a, perdedor[0]), "Anularlo");
        AlertDialog mala = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) mala.findViewById(R.id.edtNoTicket)).setText("99999");
        press(mala, DialogInterface.BUTTON_POSITIVE);
        // A complete but wrong serial is checked by the server, so the message arrives
        // asynchronously.
        waitFor(() -> lastMessage().equals("La serie no corresponde al ticket"));

        choose(tap(a, ganador[0]), "Pagarlo");
        AlertDialog pago = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pago.findViewById(R.id.edtNoTicket)).setText("99999");
        // The void attempt left a dialog with the same message on screen, so only a dialog newer
        // than this one counts.
        android.app.AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        press(pago, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != antes && lastMessage().equals("La serie no corresponde al ticket"));

        filter(a, "Todos"); // still valid and unpaid (the day may also list the paying test's ticket)
        // 61 is Central's second that day, so 1 x 8 = 8.00 is shown as prize though unpaid.
        // containsAll allows for the other test's ticket sold on the same day.
        assertTrue(rows(a).containsAll(List.of(perdedor[0] + " 2.00 J: 1", ganador[0] + " 1.00 J: 1 P: 8.00")));
        assertEquals(List.of("Verlo", "Anularlo"), entries(tap(a, perdedor[0])));
    }
}
