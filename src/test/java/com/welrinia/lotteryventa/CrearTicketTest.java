/*
 * Drives the CrearTicket sale screen through Robolectric as a user would: most tests log in, open
 * the screen from the main menu's Ventas button with every closing time pushed past any hour, pick
 * lotteries in the selection dialog and type plays on the app's own keyboard. The helpers send key
 * codes straight to the KeyboardView's listener, click list-dialog entries and positive buttons,
 * and idle the main looper after each step so posted handlers run before anything is asserted.
 * Results are read back from the J:/$: counters, the play list rows, the latest dialogs, the
 * printed text, the profile preferences and the TEMPJUGADAS table. The order is fixed: lotteries
 * are chosen and the play field is focused before digits are typed.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: selling a ticket from MenuPrincipal "Ventas" -> CrearTicket against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrearTicketTest extends AppTest {

    /** The server sells on a Monday at 12:00: Sorteo Matutino (11:50) is closed, the others are open. */
    @Before
    public void fixServerClock() {
        // Runs before every test, so each sale sees the same weekday and the same closed and open
        // lotteries.
        serverDay(LocalDate.of(2026, 12, 21));
    }

    /** Logs in, keeps every lottery open in the local DB whatever the hour and day, runs the given SQL there, opens Ventas. */
    private CrearTicket openSale(String... sql) throws Exception {
        login();
        // Opens the app's database file at the path in R.string.dbpath, read-write, so the screen
        // opened below reads the changed rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        // The app compares these columns as text with the current "HH:mm:ss": "24:00" sorts after any hour.
        db.execSQL("UPDATE LOTERIAS SET CIERRELAV='24:00', CIERRESAB='24:00', CIERREDOM='24:00'");
        // The caller's SQL runs after the closing-time update, so it can change single lotteries
        // on top of it, e.g. ACTIVA=0 or VENP3=1.
        for (String s : sql) db.execSQL(s);
        // The connection is closed before any activity is built, so the screen works on its own
        // connection.
        db.close();
        // setup() takes MenuPrincipal through create, start and resume; open() is then given the
        // Ventas button id and the expected class and returns the CrearTicket started by the
        // click.
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        return open(m, R.id.btnVentas, CrearTicket.class);
    }

    /** Presses the keys of the app's keyboard (res/xml/keyboard.xml) by their labels, as the user taps them. */
    private static void keys(CrearTicket a, String... labels) throws Exception {
        KeyboardView kv = a.findViewById(R.id.keyboardview);
        // getOnKeyboardActionListener is not public on KeyboardView; reflection reaches the
        // listener the app installed, so keys go to the app's handler without touch events.
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(kv);
        for (String label : labels) {
            Keyboard.Key key = null;
            // Keys are matched by their label; if two share a label the last wins, and a label
            // with no key leaves key null so the next line fails the test.
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) if (label.contentEquals(k.label)) key = k;
            // onKey gets the key's primary code plus its full code array, as a real key press
            // delivers them.
            l.onKey(key.codes[0], key.codes);
        }
        // One idle after all the keys lets whatever the listener posted run before the caller
        // checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types a play and its amount: digits, ENTER, digits, ENTER. */
    private static void play(CrearTicket a, String jugada, String monto) throws Exception {
        // Each character is pressed as its own key, e.g. "1208" presses 1, 2, 0, 8; the first
        // ENTER moves focus to the amount field and the second adds the play.
        for (char c : jugada.toCharArray()) keys(a, "" + c);
        keys(a, "ENTER");
        for (char c : monto.toCharArray()) keys(a, "" + c);
        keys(a, "ENTER");
    }

    /** Picks the lotteries by name in the "Seleccione la(s) Loteria(s)" dialog. */
    private static void chooseLotteries(CrearTicket a, String... names) {
        a.findViewById(R.id.btnLoterias).performClick();
        // The latest alert dialog is the one the Loterias click just opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        for (int k = 0; k < lv.getCount(); k++) {
            // A row is wanted when its text equals one of the names; names that match no row are
            // ignored.
            boolean want = java.util.Arrays.asList(names).contains(lv.getItemAtPosition(k).toString());
            lv.getAdapter().getView(k, null, lv); // renders the row, which marks the preselected lottery
            // Only rows whose check state differs from the wish are clicked, so earlier choices
            // are unchecked too, e.g. choosing "Loteria del Norte" after "Loteria Central" clears
            // Central.
            if (lv.isItemChecked(k) != want) shadowOf(d).clickOnItem(k);
        }
        ok(d);
    }

    /** Presses the dialog's positive button; its handler runs on the main looper. */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns "" when no dialog exists or the dialog has no message, as list dialogs do, so
     * callers compare strings without null checks.
     */
    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    private static String text(CrearTicket a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks an entry of the latest list dialog (the ticket menu, the main menu...). */
    private static void pick(int item) {
        // The item is a position in the dialog's list; call sites name the entry they mean.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until a new dialog is up and returns its message. */
    private static String waitMessage(AlertDialog before) throws Exception {
        // The dialog has to differ from the one passed in and carry a message; a ProgressDialog
        // also has a message, so without the last check its text could be returned instead of the
        // answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !lastMessage().isEmpty()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return lastMessage();
    }

    @Test
    public void typedPlaysAreSentConfirmedAndPrinted() throws Exception {
        printerReady("DPP-350", 1);
        CrearTicket a = openSale();
        chooseLotteries(a, "Loteria Central", "Sorteo Nocturno");
        a.findViewById(R.id.edtJugada).requestFocus(); // the user taps the play field
        play(a, "25", "10");
        play(a, "1208", "5");
        play(a, "453011", "2");
        // Three plays in two lotteries make 6 plays, and (10 + 5 + 2) × 2 = 34.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 6") && text(a, R.id.tvTotales).equals("$: 34.00"));

        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(1); // Imprimir
        // "CANT JUG" is on the footer line, so waiting for it means the whole ticket was printed.
        waitFor(() -> printedText().contains("CANT JUG"));

        // lstick holds the number of the last ticket; the pattern below allows leading zeros
        // before it on the printout.
        String numero = perfil().getString("lstick", "");
        String t = printedText();
        assertTrue(t, t.matches("(?s).*TICKET NO\\. 0*" + numero + "\n.*"));
        // Plays are printed by their length: 2 digits as QUI, 4 digits as two pairs in ascending
        // order ("1208" gives 08-12, PAL), 6 digits as three ascending pairs ("453011" gives
        // 11-30-45, TRI), amounts with two decimals.
        assertTrue(t, t.matches("(?s).*Loteria Central\n +25 +QUI +10\\.00\n +08-12 +PAL +5\\.00\n +11-30-45 +TRI +2\\.00\nSorteo Nocturno\n.*"));
        assertTrue(t, t.matches("(?s).*CANT JUG: 6 +MONTO: 34\\.00\n.*"));
        // After printing the play list is emptied.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 0"));
    }

    @Test
    public void sharedTicketIsAnImageOfTheFileProvider() throws Exception {
        perfil().edit().putInt("comptikmul", 1).commit();
        CrearTicket a = openSale();
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "33", "4");
        waitFor(() -> text(a, R.id.tvReg).equals("J: 1"));

        while (shadowOf(a).getNextStartedActivity() != null) ; // onStart's request to turn Bluetooth on
        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(2); // Enviar por WhatsApp
        // peek leaves the intent in the queue so the next line can take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        String numero = perfil().getString("lstick", "");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ticket-" + numero));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welrinia.lotteryventa.provider", image.getAuthority());
        // The image sits under the provider's external_files path and is named after the ticket
        // number.
        assertEquals("/external_files/Ticket-" + numero + ".png", image.getPath());
        // The last path segment is the file name, read from the root of external storage.
        byte[] png = java.nio.file.Files.readAllBytes(new java.io.File(android.os.Environment.getExternalStorageDirectory(), image.getLastPathSegment()).toPath());
        // Bytes 1 to 3 of every PNG signature are the ASCII letters PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void rejectedPlaysAndClosedLotteriesAreReported() throws Exception {
        CrearTicket a = openSale();
        // Sorteo Matutino closed at 11:50 on the server: SCE names it.
        chooseLotteries(a, "Sorteo Matutino");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "14", "3");
        waitFor(() -> text(a, R.id.tvReg).equals("J: 1"));
        // Remembering the current dialog lets waitMessage skip it and wait for the server's
        // answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(0); // Guardar
        String msg = waitMessage(before);
        assertTrue(msg, msg.startsWith("SCE:") && msg.contains("Sorteo Matutino"));
        // A refused ticket stores no number, so lstick stays empty.
        assertEquals("", perfil().getString("lstick", ""));

        // 600 of a quiniela is over the server's limit of 500: JRE lists it with what is left.
        a.findViewById(R.id.btnMenu).performClick();
        pick(3); // Eliminar Todas las Jugadas
        // Confirms the question that asks before deleting every play.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        chooseLotteries(a, "Loteria del Norte");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "77", "600");
        waitFor(() -> text(a, R.id.tvTotales).equals("$: 600.00"));
        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(0);
        // The refusal list is a custom-layout dialog, found by its tvTitulo view rather than by a
        // message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvTitulo) != null);
        AlertDialog rechazadas = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jugadas Rechazadas", ((TextView) rechazadas.findViewById(R.id.tvTitulo)).getText().toString());
        ListView lv = rechazadas.findViewById(R.id.lvJugadas);
        // One refused row: txt1 is the play, txt2 the amount asked, txt3 the lottery, btnDisp the
        // amount still available.
        assertEquals(1, lv.getCount());
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("77", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        assertEquals("600", ((TextView) row.findViewById(R.id.txt2)).getText().toString());
        assertEquals("Loteria del Norte", ((TextView) row.findViewById(R.id.txt3)).getText().toString());
        android.widget.Button disponible = row.findViewById(R.id.btnDisp);
        assertEquals("500", disponible.getText().toString());

        // Taking what is left plays 500 instead.
        disponible.performClick();
        waitFor(() -> text(a, R.id.tvTotales).equals("$: 500.00"));
        // Taking the available amount also closes the refusal dialog.
        assertTrue(!rechazadas.isShowing());

        // A row first shown for a play with nothing left, then reused for one with 500 left, offers it again.
        ArrayList<buscResCuota> filas = new ArrayList<>();
        for (String disp : new String[]{"0", "500"}) {
            buscResCuota f = new buscResCuota();
            f.set1("77"); f.set2("600"); f.set3(disp); f.set4("Loteria del Norte"); f.set5("3"); f.set6("1");
            filas.add(f);
        }
        ListAdapterButton adapter = new ListAdapterButton(a, filas, null);
        // The row built for the entry with nothing left is passed back as convertView for the
        // entry with 500 left, so the adapter must reset btnDisp and btnRecha whatever the first
        // binding did to them.
        android.view.View fila = adapter.getView(1, adapter.getView(0, null, lv), lv);
        assertEquals(android.view.View.VISIBLE, fila.findViewById(R.id.btnDisp).getVisibility());
        assertEquals("Rechazar", ((TextView) fila.findViewById(R.id.btnRecha)).getText().toString());
    }

    @Test
    public void emptyPlayOrAmountGivesTheCodesMessage() throws Exception {
        CrearTicket a = openSale();
        // With no plays, Crear Ticket answers at once without asking the server; trim() drops the
        // whitespace around the message.
        a.findViewById(R.id.btnCrearTicket).performClick();
        assertEquals("No se puede guardar, debe crear al menos una jugada", lastMessage().trim());

        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "ENTER");
        assertEquals("Debe digitar la jugada", lastMessage());
        // Five digits is not a length the screen accepts, unlike the 2, 4 and 6 digits sold above.
        keys(a, "1", "2", "3", "4", "5", "ENTER");
        assertTrue(lastMessage().startsWith("El formato de la jugada no es válido."));
        // DEL removes the last digit, leaving "1234", which is valid, so ENTER moves focus to the
        // amount.
        keys(a, "DEL", "ENTER");
        assertTrue(a.findViewById(R.id.edtCantidad).isFocused());
        keys(a, "ENTER");
        assertEquals("Debe digitar la cantidad", lastMessage());
        // A zero amount is refused and nothing is added, as the counter shows.
        keys(a, "0", "ENTER");
        assertEquals("La cantidad digitada no es válida", lastMessage());
        assertEquals("J: 0", text(a, R.id.tvReg));
    }

    @Test
    public void earlierTicketsPlaysComeBack() throws Exception {
        CrearTicket a = openSale();
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "09", "20");
        play(a, "0516", "3");
        waitFor(() -> text(a, R.id.tvReg).equals("J: 2"));
        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(0); // Guardar
        // Both conditions are awaited: the saved ticket's number is stored and the play list is
        // emptied.
        waitFor(() -> !perfil().getString("lstick", "").isEmpty() && text(a, R.id.tvReg).equals("J: 0"));

        a.findViewById(R.id.btnMenu).performClick();
        pick(0); // Jugar un Ticket Anterior
        AlertDialog buscar = ShadowAlertDialog.getLatestAlertDialog();
        // The search dialog is prefilled with the number of the ticket just saved.
        assertEquals(perfil().getString("lstick", ""), ((EditText) buscar.findViewById(R.id.edtNoTicket)).getText().toString());
        ok(buscar);
        // The next dialog is a list dialog asking which lottery gets the earlier ticket's plays.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != buscar && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog lotes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Las jugadas del la (Loteria Central) jugar en: ", shadowOf(lotes).getTitle().toString());
        ListView lv = lotes.getListView();
        // The plays are moved to Sorteo Nocturno, not back to Loteria Central.
        for (int k = 0; k < lv.getCount(); k++) if (lv.getItemAtPosition(k).toString().equals("Sorteo Nocturno")) shadowOf(lotes).clickOnItem(k);
        ok(lotes);

        // The two plays come back with their amounts: 20 + 3 = 23.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 2") && text(a, R.id.tvTotales).equals("$: 23.00"));
        ListView jugadas = a.findViewById(R.id.lvJugadas);
        android.view.View row = jugadas.getAdapter().getView(1, null, jugadas);
        // Row 1 is the second play, shown as two pairs.
        assertEquals("05-16", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        assertEquals("Sorteo Nocturno", ((TextView) row.findViewById(R.id.txt4)).getText().toString());
    }

    @Test
    public void superPaleAndPegaPlaysTakeTheirOwnButtons() throws Exception {
        CrearTicket a = openSale();
        // Loteria Central does not sell Pega 3: the play is refused with a message naming it.
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "1", "2", "3");
        a.findViewById(R.id.btnP3L).performClick();
        // Without VENP3 for Loteria Central the Pega 3 button refuses the play with a message.
        assertTrue(lastMessage().startsWith("La Loteria (Loteria Central) no permite"));
        // C clears the typed digits before the next play.
        keys(a, "C");

        // A super pale asks for the lottery it is paired with.
        keys(a, "4", "4", "1", "1");
        a.findViewById(R.id.btnSuper).performClick();
        AlertDialog pareja = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Combinar Super Pale con:", shadowOf(pareja).getTitle().toString());
        ListView lv = pareja.getListView();
        for (int k = 0; k < lv.getCount(); k++) if (lv.getItemAtPosition(k).toString().equals("Loteria del Norte")) shadowOf(pareja).clickOnItem(k);
        ok(pareja);
        // The amount 2 and ENTER add the super pale.
        keys(a, "2", "ENTER");

        chooseLotteries(a, "Sorteo Nocturno");
        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "1", "2", "3");
        a.findViewById(R.id.btnP3L).performClick();
        keys(a, "5", "ENTER");

        // The refused Pega 3 adds nothing: one super pale at 2 and one Pega 3 at 5 give 2 plays
        // and 7.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 2") && text(a, R.id.tvTotales).equals("$: 7.00"));
        ListView jugadas = a.findViewById(R.id.lvJugadas);
        android.view.View sp = jugadas.getAdapter().getView(0, null, jugadas);
        assertEquals("11-44", ((TextView) sp.findViewById(R.id.txt1)).getText().toString());
        // The super pale's pairs are shown in ascending order ("4411" gives 11-44), and its
        // lottery column names both lotteries.
        assertEquals("Loteria Central SP (NOR)", ((TextView) sp.findViewById(R.id.txt4)).getText().toString());
        android.view.View pega = jugadas.getAdapter().getView(1, null, jugadas);
        assertEquals("123 L", ((TextView) pega.findViewById(R.id.txt1)).getText().toString());
        assertEquals("Pega 3 L", ((TextView) pega.findViewById(R.id.txt2)).getText().toString());
    }

    @Test
    public void twoColumnTicketKeepsEachLotterysPlaysUnderItsHeader() throws Exception {
        printerReady("DPP-350", 1);
        // Set before the screen opens, this flag turns on the two-column layout checked below.
        perfil().edit().putInt("impjugcol", 1).commit();
        CrearTicket a = openSale();
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "25", "10");
        play(a, "33", "5");
        chooseLotteries(a, "Loteria del Norte");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "47", "2");
        chooseLotteries(a, "Sorteo Nocturno");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "81", "3");
        // Four plays, 10 + 5 + 2 + 3 = 20.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 4") && text(a, R.id.tvTotales).equals("$: 20.00"));

        a.findViewById(R.id.btnCrearTicket).performClick();
        pick(3); // Ver el Ticket
        AlertDialog ver = ShadowAlertDialog.getLatestAlertDialog();
        // Non-breaking spaces become plain spaces so the " +" parts of the pattern match.
        String v = ((TextView) ver.findViewById(R.id.tvMensaje)).getText().toString().replace('\u00a0', ' ');
        // Central's pair is shown once; Norte's odd play stays alone above the next lottery.
        assertTrue(v, v.matches("(?s).*Loteria Central\n33 +5\\.00 25 +10\\.00\nLoteria del Norte\n47 +2\\.00\nSorteo Nocturno\n81 +3\\.00\n-.*"));

        ok(ver); // Imprimir
        waitFor(() -> printedText().contains("CANT JUG"));
        String t = printedText();
        // On paper the pair keeps the order it was typed in, with two spaces between the columns.
        assertTrue(t, t.matches("(?s).*Loteria Central\n25 +10\\.00  33 +5\\.00\nLoteria del Norte\n47 +2\\.00\nSorteo Nocturno\n81 +3\\.00\n-.*"));
    }

    /** Answers SI to every "Ya esta jugada" dialog still up, the latest first, as they lie on the screen. */
    private static void addToEveryExistingPlay() {
        // Walks from the newest dialog to the oldest and answers only showing alert dialogs whose
        // message starts with "1. Ya esta jugada"; each ok() idles the looper.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            Dialog d = shown.get(k);
            if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("1. Ya esta jugada")) ok((AlertDialog) d);
        }
    }

    @Test
    public void addingToAPlayInSeveralLotteriesKeepsEachOnesAmount() throws Exception {
        // The bank also sells Pega 3 at Loteria Central.
        CrearTicket a = openSale("UPDATE LOTERIAS SET VENP3=1 WHERE NOMBRE='Loteria Central'");
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "25", "10");
        chooseLotteries(a, "Loteria del Norte");
        a.findViewById(R.id.edtJugada).requestFocus();
        play(a, "25", "20");
        waitFor(() -> text(a, R.id.tvReg).equals("J: 2"));
        chooseLotteries(a, "Loteria Central", "Loteria del Norte");
        a.findViewById(R.id.edtJugada).requestFocus();
        // Play 25 already exists in both lotteries, so each lottery shows its own question.
        play(a, "25", "5");
        addToEveryExistingPlay();
        // Each lottery keeps its own sum: (10 + 5) + (20 + 5) = 40.
        waitFor(() -> text(a, R.id.tvTotales).equals("$: 40.00"));
        // 15 and 25 show that the 5 was added to each lottery's existing amount, not merged into
        // one row.
        assertEquals(15, count("SELECT CANTIDAD FROM TEMPJUGADAS WHERE JUGADA='25' AND IDLOTERIA=2"));
        assertEquals(25, count("SELECT CANTIDAD FROM TEMPJUGADAS WHERE JUGADA='25' AND IDLOTERIA=3"));

        // A Pega 3 in two lotteries, then one that Loteria Central already has.
        chooseLotteries(a, "Loteria Central", "Sorteo Nocturno");
        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "4", "5", "6");
        a.findViewById(R.id.btnP3L).performClick();
        keys(a, "2", "ENTER");
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "1", "2", "3");
        a.findViewById(R.id.btnP3L).performClick();
        keys(a, "5", "ENTER");
        chooseLotteries(a, "Loteria Central", "Sorteo Nocturno");
        a.findViewById(R.id.edtJugada).requestFocus();
        keys(a, "1", "2", "3");
        a.findViewById(R.id.btnP3L).performClick();
        keys(a, "3", "ENTER");
        addToEveryExistingPlay();
        // 2 + 2 + 1 + 1 = 6 plays; 40 + 2×2 + 5 + 3×2 = 55, since the last 123 L adds 3 to
        // Central's 5 and starts a new play in Sorteo Nocturno.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 6") && text(a, R.id.tvTotales).equals("$: 55.00"));
        assertEquals(2, count("SELECT COUNT(*) FROM TEMPJUGADAS WHERE JUGADA='456 L'"));
        // Central's 123 L holds 5 + 3 = 8, while the other lottery's row holds only the 3.
        assertEquals(8, count("SELECT CANTIDAD FROM TEMPJUGADAS WHERE JUGADA='123 L' AND IDLOTERIA=2"));
        assertEquals(3, count("SELECT CANTIDAD FROM TEMPJUGADAS WHERE JUGADA='123 L' AND IDLOTERIA=4"));
    }

    @Test
    public void automaticPlaysAreGeneratedOnceTheMissingAmountIsGiven() throws Exception {
        CrearTicket a = openSale();
        chooseLotteries(a, "Loteria Central");
        a.findViewById(R.id.btnMenu).performClick();
        pick(9); // Jugadas Automaticas
        AlertDialog g = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) g.findViewById(R.id.edtCantQuiniela)).setText("3");
        ok(g); // Generar
        // Generation is refused until an amount is given, and the dialog stays open for the next
        // try.
        assertEquals("Digite el monto a jugar en quiniela", lastMessage());

        ((EditText) g.findViewById(R.id.edtMontoQuiniela)).setText("4");
        ok(g);
        // Three quinielas at 4 each give J: 3 and 12.
        waitFor(() -> text(a, R.id.tvReg).equals("J: 3") && text(a, R.id.tvTotales).equals("$: 12.00"));
        assertTrue(!g.isShowing());
    }

    @Test
    public void anInactiveLotteryIsNotOffered() throws Exception {
        CrearTicket a = openSale("UPDATE LOTERIAS SET ACTIVA=0 WHERE NOMBRE='Loteria Central'");
        a.findViewById(R.id.btnLoterias).performClick();
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> names = new ArrayList<>();
        for (int k = 0; k < lv.getCount(); k++) names.add(lv.getItemAtPosition(k).toString());
        // The inactive lottery is missing and the others keep their order.
        assertEquals(Arrays.asList("Sorteo Matutino", "Loteria del Norte", "Sorteo Nocturno"), names);
    }

    /** Live threads running the sale screen's countdown, in this test or left by earlier ones. */
    private static long countdowns() {
        // Counts live JVM threads whose stack holds a frame of the inner class
        // CrearTicket$CountDownRunner; the count is compared with a baseline because earlier tests
        // can leave such threads behind.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().endsWith("CrearTicket$CountDownRunner"))).count();
    }

    @Test
    public void aClosedSaleScreenStopsItsCountdown() throws Exception {
        login();
        // Baseline taken before the sale screen exists.
        long before = countdowns();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        m.findViewById(R.id.btnVentas).performClick();
        // The CrearTicket is built from the intent MenuPrincipal started, keeping its controller
        // so its lifecycle can be driven by hand.
        ActivityController<CrearTicket> sale = Robolectric.buildActivity(CrearTicket.class, shadowOf(m).getNextStartedActivity()).setup();
        // Opening the screen starts exactly one more countdown thread.
        waitFor(() -> countdowns() == before + 1);
        sale.pause().stop().destroy();
        // After destroy() the count returns to the baseline.
        waitFor(() -> countdowns() == before);
    }
}
