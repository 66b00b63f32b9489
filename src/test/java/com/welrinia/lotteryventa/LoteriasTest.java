package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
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

/** Job 15: the lotteries screen, opened from Configuracion. */
@RunWith(RobolectricTestRunner.class)
public class LoteriasTest extends AppTest {

    /**
     * The adapter is set only once the lotteries have been read, so waiting for it means the list
     * is ready.
     */
    private Loterias open() throws Exception {
        Configuracion c = ConfiguracionTest.openFromMenu();
        Loterias l = open(c, R.id.btnLoterias, Loterias.class);
        waitFor(() -> list(l).getAdapter() != null);
        return l;
    }

    private static ListView list(Loterias l) {
        return l.findViewById(R.id.ListListado);
    }

    private static String text(Loterias l, int id) {
        return ((TextView) l.findViewById(id)).getText().toString();
    }

    private static String counts(Loterias l) {
        return text(l, R.id.tvReg) + " " + text(l, R.id.tvAct) + " " + text(l, R.id.tvIna);
    }

    /** Taps the row and returns the question of the dialog it opens. */
    private static String tap(Loterias l, int row) {
        ListView list = list(l);
        // populateItems lays out the list's children, which performItemClick and getChildAt need.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The message view holds the dialog's question, which names the action and the lottery.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void answerSi() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheLotteriesAndSwitchesOneOffAndOn() throws Exception {
        Loterias l = open();
        assertEquals(4, list(l).getAdapter().getCount());
        assertEquals("Cant: 4 Act: 4 Inac: 0", counts(l));
        // Right after the login, the rows show the closing times that it stored.
        shadowOf(list(l)).populateItems();
        // Child 1 is Loteria Central, the second row. Its times show seconds as stored by the
        // login.
        android.view.View central = list(l).getChildAt(1);
        assertEquals("L/V: 19:40:00 DOM: 17:40:00 SAB: 19:40:00",
                ((TextView) central.findViewById(R.id.txt2)).getText() + " "
                        + ((TextView) central.findViewById(R.id.txt7)).getText() + " "
                        + ((TextView) central.findViewById(R.id.txt6)).getText());

        // Row 0 is Sorteo Matutino. Confirming with SI flips its ACTIVA flag, and the counts
        // follow.
        assertEquals("En realidad quieres (Desactivar) la loteria Sorteo Matutino?", tap(l, 0));
        answerSi();
        waitFor(() -> counts(l).equals("Cant: 4 Act: 3 Inac: 1"));
        assertEquals(0, count("SELECT ACTIVA FROM LOTERIAS WHERE IDLOTERIA=1"));
        assertEquals(3, count("SELECT COUNT(*) FROM LOTERIAS WHERE ACTIVA=1"));

        assertEquals("En realidad quieres (Activar) la loteria Sorteo Matutino?", tap(l, 0));
        answerSi();
        waitFor(() -> counts(l).equals("Cant: 4 Act: 4 Inac: 0"));
        assertEquals(1, count("SELECT ACTIVA FROM LOTERIAS WHERE IDLOTERIA=1"));
    }

    @Test
    public void refreshReplacesTheTableWithTheServersLotteries() throws Exception {
        Loterias l = open();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(l.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        // A stale lottery 9 is added and Central is deactivated, so the refresh must drop row 9
        // and bring Central back as active.
        db.execSQL("INSERT INTO LOTERIAS (IDLOTERIA,NOMBRE,ORDEN,ACTIVA) VALUES (9,'Vieja',9,0)");
        db.execSQL("UPDATE LOTERIAS SET ACTIVA=0 WHERE IDLOTERIA=2");
        db.close();
        // Sorteo Matutino sells until the end of the day; Loteria Central has no Saturday or Sunday time.
        String[] matutino = server.loterias().get(0).campos, central = server.loterias().get(1).campos;
        // The server's field arrays are edited in place, so copies are kept and copied back in
        // finally.
        String[] matutinoAntes = matutino.clone(), centralAntes = central.clone();
        matutino[3] = matutino[4] = matutino[5] = "23:59:59";
        central[4] = central[5] = "";
        try {
            l.findViewById(R.id.btnActualizar).performClick();
            // The list is reloaded after the table: wait for its closing times.
            waitFor(() -> {
                shadowOf(list(l)).populateItems();
                TextView closing = list(l).getChildAt(1).findViewById(R.id.txt2);
                // After a refresh the closing time is shown as "19:40", without the seconds shown
                // after the login.
                return closing.getText().toString().equals("L/V: 19:40");
            });
        } finally {
            System.arraycopy(matutinoAntes, 0, matutino, 0, matutino.length);
            System.arraycopy(centralAntes, 0, central, 0, central.length);
        }
        // Central's blank Saturday time shows as a bare "SAB: ".
        assertEquals("SAB: ", ((TextView) list(l).getChildAt(1).findViewById(R.id.txt6)).getText().toString());
        assertEquals("Cant: 4 Act: 4 Inac: 0", counts(l));
        assertEquals(0, count("SELECT COUNT(*) FROM LOTERIAS WHERE IDLOTERIA=9"));
        assertTrue(l.findViewById(R.id.btnActualizar).isEnabled());
        // The refreshed closing times decide whether the menu lets the user sell.
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // Sorteo Matutino now closes at 23:59:59 on every day, so the menu lets the user sell.
        assertEquals(CrearTicket.class.getName(), MenuPrincipalTest.opened(m, R.id.btnVentas));
    }

    @Test
    public void noReplyOffersToRetryTheRefresh() throws Exception {
        Loterias l = open();
        // The stopped server makes the refresh get no reply. It is restarted in finally on port
        // 8765 so later tests can reach it.
        server.stop();
        try {
            l.findViewById(R.id.btnActualizar).performClick();
            // The progress dialog shown during the request is skipped; the wait ends on the error
            // alert.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        } finally {
            server.start(8765);
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(l.getString(R.string.noresp), shadowOf(d).getMessage().toString());
        // The positive button retries the refresh. With the server back up, exactly one lottery
        // ends with HCIERRE '19:40'.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count("SELECT COUNT(*) FROM LOTERIAS WHERE HCIERRE='19:40'") == 1);
    }
}
