/*
 * Tests the reports menu and its two reports, Cuadre and ReporteXTipoJugada, against the
 * BancaServer run through AppTest. Tickets are sold on fixed days of 2030 with AppTest.sell. Each
 * report's date buttons are then set with PremiosTest.pickDate and its text views are read back.
 * Navigation is checked through Robolectric's record of started activities. The no-ticket and
 * no-server cases check the latest toast and alert dialog.
 */
package com.welrinia.lotteryventa;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import bancaserver.BancaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13: the reports menu, the balance (Cuadre) and the sales by play type. */
@RunWith(RobolectricTestRunner.class)
public class ReportesTest extends AppTest {

    /** Two tickets: Loteria Central 10 + 5 + 2 in quiniela, pale, tripleta; Loteria del Norte 4 in quiniela. */
    private static void sellTwoTickets(LocalDate day) throws Exception {
        // Per the comment above, the first field picks the lottery, the second the play type and
        // the last the amount. The sales total 10 + 5 + 2 + 4 = 21.00, and quiniela alone is 10 +
        // 4 = 14.00.
        sell(day, "2;1;99;10", "2;2;9798;5", "2;3;949596;2");
        sell(day, "3;1;99;4");
    }

    /** Clicks a button and returns the class name of the activity it starts. */
    private static String next(Activity a, int button) {
        a.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what the
        // latest click started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens Reportes from the main menu and from it the given report. */
    private static <T extends Activity> T openReport(int button, Class<T> cls) throws Exception {
        // Does not log in, so callers call login() before opening a report.
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        Reportes r = open(m, R.id.btnReportes, Reportes.class);
        T a = open(r, button, cls);
        loaded();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsMenuOpensBothReportsAndGoesBack() throws Exception {
        login();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        assertEquals(Reportes.class.getName(), next(m, R.id.btnReportes));
        int[] buttons = {R.id.btnCuadre, R.id.btnRepTipJugada, R.id.btnVolver};
        Class<?>[] targets = {Cuadre.class, ReporteXTipoJugada.class, MenuPrincipal.class};
        for (int k = 0; k < buttons.length; k++) {
            // A new Reportes is built for each button, because every click finishes the activity
            // it is made on.
            Reportes r = Robolectric.buildActivity(Reportes.class).setup().get();
            assertEquals(targets[k].getName(), next(r, buttons[k]));
            assertTrue(r.isFinishing());
        }
    }

    @Test
    public void balanceOfTodaysTicketsIsShownAndPrinted() throws Exception {
        printerReady("MTP-II", 2);
        login();
        sellTwoTickets(LocalDate.of(2030, 1, 7));
        Cuadre c = openReport(R.id.btnCuadre, Cuadre.class);
        // The range from the 6th to the 7th includes the sale day, the 7th.
        PremiosTest.pickDate(c, R.id.btnFechaIni, 2030, 1, 6);
        PremiosTest.pickDate(c, R.id.btnFechaFin, 2030, 1, 7);
        assertEquals("2", text(c, R.id.tvCanTickVal));
        assertEquals("0", text(c, R.id.tvCanAnul));
        // Sales 21.00 with no prizes give a sales commission of 10% = 2.10. The benefit commission
        // is 5% of 21.00 − 0.00 = 1.05, for a total of 3.15. The result is 21.00 − 0.00 − 3.15 =
        // 17.85.
        assertEquals("21.00", text(c, R.id.tvMonTickVal));
        assertEquals("0.00", text(c, R.id.tvTotPremios));
        assertEquals("2.10", text(c, R.id.tvComxVenta)); // 10% of the sales
        assertEquals("1.05", text(c, R.id.tvComBenef)); // 5% of the benefit
        assertEquals("3.15", text(c, R.id.tvTotCom));
        assertEquals("Beneficio:", text(c, R.id.tvestado));
        assertEquals("17.85", text(c, R.id.tvResultado));

        c.findViewById(R.id.btnImprimir).performClick();
        waitFor(() -> printedText().contains("IMPRESO"));
        String t = printedText();
        // The ticket has two "Validos:" lines, one for the count and one for the amount, and each
        // regex requires the value to end its line.
        assertTrue(t, t.matches("(?s).* Validos: +2\n.*"));
        assertTrue(t, t.matches("(?s).* Validos: +21\\.00\n.*"));
        assertTrue(t, t.matches("(?s).*Com\\. x Venta: +2\\.10\n.*"));
        assertTrue(t, t.contains("Del 06/01/2030 al 07/01/2030"));

        assertEquals(Reportes.class.getName(), next(c, R.id.btnVolver));
    }

    @Test
    public void salesByPlayTypeForAllLotteriesOrOne() throws Exception {
        login();
        sellTwoTickets(LocalDate.of(2030, 1, 8));
        ReporteXTipoJugada a = openReport(R.id.btnRepTipJugada, ReporteXTipoJugada.class);
        // A one-day range on the 8th covers the tickets sold above.
        PremiosTest.pickDate(a, R.id.btnFecha, 2030, 1, 8);
        PremiosTest.pickDate(a, R.id.btnFechaFin, 2030, 1, 8);
        assertEquals("14.00", text(a, R.id.edtQuiniela));
        assertEquals("5.00", text(a, R.id.edtPale));
        assertEquals("2.00", text(a, R.id.edtTripleta));
        assertEquals("0.00", text(a, R.id.edtSuper));
        assertEquals("21.00", text(a, R.id.edtTotal));

        a.findViewById(R.id.btnLoterias).performClick();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        int k = 0;
        while (!"Loteria del Norte".equals(lv.getItemAtPosition(k))) k++;
        // The loop above finds the position by its label. Passing a real row view to
        // performItemClick fires the dialog's item listener, which reloads the report for that
        // lottery.
        lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
        loaded();
        assertEquals("Loteria del Norte", text(a, R.id.btnLoterias));
        // Only the 4.00 quiniela of Loteria del Norte remains, so pale is 0.00 and the total
        // equals the quiniela.
        assertEquals("4.00", text(a, R.id.edtQuiniela));
        assertEquals("0.00", text(a, R.id.edtPale));
        assertEquals("4.00", text(a, R.id.edtTotal));

        assertEquals(Reportes.class.getName(), next(a, R.id.btnVolver));
    }

    @Test
    public void reportsWithoutTicketsOrWithoutServer() throws Exception {
        login();
        // No tickets today (the other tests sell on days of 2030): a toast says so and there is nothing to print.
        Cuadre c = openReport(R.id.btnCuadre, Cuadre.class);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("No se han encontrado ticket para esta fecha"));
        // With nothing loaded, printing shows an alert instead of sending a ticket.
        c.findViewById(R.id.btnImprimir).performClick();
        assertEquals("Lo sentimos, pero no encontramos nada para imprimir", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // No server: the report offers to try again.
        server.stop();
        // The finally block restarts the server on 8765 whether or not the retry message matched.
        try {
            openReport(R.id.btnRepTipJugada, ReporteXTipoJugada.class);
            assertEquals("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            server = new BancaServer();
            server.start(8765);
        }
    }
}
