/*
 * Part of the stand-in for the bank's server (package bancaserver), for running the app under
 * Robolectric and in tests. It registers the ticket and report pages: tickets are kept in memory
 * while the server runs; lotteries, closing times, limits, payouts and winning numbers come from
 * the data the BancaServer holds. Replies use the layout that the app's ServerResponses and the
 * pages' callers read: RESP|MSG or RESP|MSG|DET, with ; ! $ inside MSG and DET.
 */
package bancaserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TicketPages {

    /** One play as CrearTicket sends it: IDLOTERIA;IDJUGADA;JUGADA;CANTIDAD;PRECIO;IMPORTE;IDLOTESUP. */
    static class Jugada {
        int idLoteria, idJugada, idLoteSup;
        String jugada, cantidad, loteSup;
        double importe;
    }

    static class Ticket {
        int numero;
        String serie, banca, equipo, fecha, hora, registradoPor;
        List<Jugada> jugadas = new ArrayList<>();
        double monto;
        boolean confirmado;
        int estado = 1, pagado = 0;
        String anuladoPor = "", fechaAnul = "", horaAnul = "", pagadoPor = "", fechaPag = "", horaPag = "";
    }

    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final BancaServer server;
    private final List<Ticket> tickets = new ArrayList<>();
    private int ultimoNumero = 0;
    private final Random rnd = new Random();

    private TicketPages(BancaServer server) {
        this.server = server;
    }

    public static void register(BancaServer s) {
        final TicketPages tp = new TicketPages(s);
        s.page("rctck_v4_vlv.php", (p, srv) -> tp.crearTicket(p));
        s.page("cftck_vlv.php", (p, srv) -> tp.confirmarTicket(p));
        s.page("bsrjtr_vlv.php", (p, srv) -> tp.buscarTicketAnterior(p));
        s.page("lstck_vlv.php", (p, srv) -> tp.listarTickets(p));
        s.page("dttck_vlv.php", (p, srv) -> tp.detalleTicket(p));
        s.page("anltck_vlv.php", (p, srv) -> tp.anularTicket(p));
        s.page("pgrtck_vlv.php", (p, srv) -> tp.pagarTicket(p));
        s.page("nprm_vlv.php", (p, srv) -> tp.numerosPremiados(p));
        s.page("rpcdr_vlv.php", (p, srv) -> tp.cuadre(p));
        s.page("rpctpjgs_vlv.php", (p, srv) -> tp.ventasPorTipo(p));
    }

    // ---------------------------------------------------------------- pages

    /** rctck_v4_vlv.php: d, i, c, dt, t="count;amount", j=plays joined by "!". */
    synchronized String crearTicket(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        List<Jugada> jugadas = new ArrayList<>();
        double suma = 0;
        try {
            for (String s : p(p, "j").split("!")) {
                if (s.trim().isEmpty()) continue;
                String[] f = s.split(";");
                Jugada jg = new Jugada();
                jg.idLoteria = Integer.parseInt(f[0].trim());
                jg.idJugada = Integer.parseInt(f[1].trim());
                jg.jugada = f[2];
                jg.cantidad = f[3].trim();
                Integer.parseInt(jg.cantidad);
                jg.importe = Double.parseDouble(f[5].trim());
                jg.loteSup = f.length > 6 ? f[6].trim() : "0";
                jg.idLoteSup = entero(jg.loteSup, 0);
                suma += jg.importe;
                jugadas.add(jg);
            }
        } catch (RuntimeException e) {
            return out("ER", "Jugada no valida", "");
        }
        if (jugadas.isEmpty()) return out("ER", "El ticket no tiene jugadas", "");
        String[] totales = p(p, "t").split(";");
        if (totales.length < 2 || entero(totales[0], -1) != jugadas.size())
            return out("ER", "La cantidad de jugadas no coincide", "");
        if (Math.abs(decimal(totales[1], -1) - suma) > 0.01)
            return out("ER", "El monto del ticket no coincide", "");

        LocalDateTime ahora = server.now();
        LocalDate hoy = ahora.toLocalDate();

        // SCE: every lottery of the ticket (both lotteries of a super pale) must still be open.
        Set<Integer> cerradas = new LinkedHashSet<>();
        for (Jugada jg : jugadas) {
            if (!abierta(jg.idLoteria, ahora)) cerradas.add(jg.idLoteria);
            if (jg.idJugada == 4 && jg.idLoteSup > 0 && !abierta(jg.idLoteSup, ahora)) cerradas.add(jg.idLoteSup);
        }
        if (!cerradas.isEmpty()) {
            StringBuilder det = new StringBuilder();
            for (Integer id : cerradas) det.append(det.length() > 0 ? "!" : "").append(id);
            return out("ER", "SCE", det.toString());
        }

        // JRE: a number may not take more than the play type's limit per lottery and day.
        StringBuilder rech = new StringBuilder();
        List<Jugada> vistas = new ArrayList<>();
        for (Jugada jg : jugadas) {
            int limite = server.limit(jg.idJugada);
            if (limite > 0) {
                int vendido = vendido(jg, hoy.toString(), vistas);
                int cant = Integer.parseInt(jg.cantidad);
                if (vendido + cant > limite) {
                    if (rech.length() > 0) rech.append("!");
                    rech.append(jg.idLoteria).append(";").append(jg.idJugada).append(";").append(jg.jugada)
                            .append(";").append(jg.cantidad).append(";").append(Math.max(0, limite - vendido));
                }
            }
            vistas.add(jg);
        }
        if (rech.length() > 0) return out("ER", "JRE", rech.toString());

        Ticket t = new Ticket();
        t.numero = ++ultimoNumero;
        t.serie = nuevaSerie();
        t.banca = p(p, "d");
        t.equipo = p(p, "i");
        t.fecha = hoy.toString();
        t.hora = ahora.toLocalTime().format(HORA);
        t.registradoPor = usuario(t.banca);
        t.jugadas = jugadas;
        t.monto = suma;
        tickets.add(t);
        return out("OK", t.numero + ";" + t.serie + ";" + t.fecha + ";" + t.hora, "");
    }

    /** cftck_vlv.php: d, i, c, m amount, j play count, t ticket number. */
    synchronized String confirmarTicket(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        Ticket t = buscar(p, true);
        if (t == null) return out("ER", "Ticket no encontrado", "");
        if (Math.abs(decimal(p(p, "m"), -1) - t.monto) > 0.01 || entero(p(p, "j"), -1) != t.jugadas.size())
            return out("ER", "Los datos del ticket no coinciden", "");
        t.confirmado = true;
        return out("OK", "" + t.numero, "");
    }

    /** bsrjtr_vlv.php: d, i, c, t ticket number -> its plays to repeat them. */
    synchronized String buscarTicketAnterior(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        Ticket t = buscar(p, false);
        if (t == null) return out("ER", "Ticket no encontrado", "");
        StringBuilder sb = new StringBuilder();
        for (Jugada jg : t.jugadas) {
            if (sb.length() > 0) sb.append("!");
            sb.append(jg.idLoteria).append(";").append(jg.idJugada).append(";").append(jg.jugada).append(";").append(jg.cantidad);
        }
        return out("OK", sb.toString(), "");
    }

    /** lstck_vlv.php: d, i, c, f day -> NUMERO;FECHA;MONTO;ESTADO;PREMIO;CANTJUG;PAGADO records. */
    synchronized String listarTickets(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        String f = p(p, "f");
        StringBuilder sb = new StringBuilder();
        for (Ticket t : tickets) {
            if (!t.confirmado || !t.banca.equals(p(p, "d")) || !t.fecha.equals(f)) continue;
            if (sb.length() > 0) sb.append("!");
            sb.append(t.numero).append(";").append(t.fecha).append(";").append(num(t.monto)).append(";")
                    .append(t.estado).append(";").append(num(premio(t))).append(";").append(t.jugadas.size())
                    .append(";").append(t.pagado);
        }
        return out("OK", sb.length() == 0 ? "0" : sb.toString(), "");
    }

    /** dttck_vlv.php: d, i, c, f, t -> header $ plays. */
    synchronized String detalleTicket(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        Ticket t = buscar(p, false);
        if (t == null) return out("ER", "Ticket no encontrado", "");
        StringBuilder sb = new StringBuilder();
        sb.append(t.hora).append(";").append(t.anuladoPor).append(";").append(t.fechaAnul).append(";")
                .append(t.horaAnul).append(";").append(t.pagadoPor).append(";").append(t.fechaPag).append(";")
                .append(t.horaPag).append(";").append(t.registradoPor).append("$");
        boolean primera = true;
        for (Jugada jg : t.jugadas) {
            if (!primera) sb.append("!");
            primera = false;
            sb.append(jg.idLoteria).append(";").append(jg.idJugada).append(";").append(jg.jugada).append(";")
                    .append(jg.cantidad).append(";").append(num(jg.importe)).append(";")
                    .append(num(t.estado == 1 ? premioJugada(jg, t.fecha) : 0)).append(";").append(jg.loteSup);
        }
        return out("OK", sb.toString(), "");
    }

    /** anltck_vlv.php: d, i, c, m, j, t, s (serial, or -1 when the terminal asks none). */
    synchronized String anularTicket(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        Ticket t = buscar(p, false);
        if (t == null) return out("ER", "Ticket no encontrado", "");
        if (t.estado != 1) return out("ER", "El ticket ya esta anulado", "");
        if (!serieOk(p, t)) return out("ER", "La serie no corresponde al ticket", "");
        if (premio(t) > 0) return out("ER", "No se puede anular un ticket premiado", "");
        LocalDateTime ahora = server.now();
        t.estado = 0;
        t.anuladoPor = usuario(t.banca);
        t.fechaAnul = ahora.toLocalDate().toString();
        t.horaAnul = ahora.toLocalTime().format(HORA);
        return out("OK", "" + t.numero, "");
    }

    /** pgrtck_vlv.php: d, i, c, m, j, t, s (serial, or -1). */
    synchronized String pagarTicket(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        Ticket t = buscar(p, false);
        if (t == null) return out("ER", "Ticket no encontrado", "");
        if (t.estado != 1) return out("ER", "El ticket esta anulado", "");
        if (!serieOk(p, t)) return out("ER", "La serie no corresponde al ticket", "");
        if (premio(t) <= 0) return out("ER", "El ticket no tiene premio", "");
        if (t.pagado == 1) return out("ER", "El ticket ya fue pagado", "");
        LocalDateTime ahora = server.now();
        t.pagado = 1;
        t.pagadoPor = usuario(t.banca);
        t.fechaPag = ahora.toLocalDate().toString();
        t.horaPag = ahora.toLocalTime().format(HORA);
        return out("OK", "" + t.numero, "");
    }

    /** nprm_vlv.php: p day, i lottery ("" or 0 for all), f, d, c -> IDLOTERIA;N1;N2;N3 records or NDS. */
    synchronized String numerosPremiados(Map<String, String> p) {
        LocalDate dia;
        try {
            dia = LocalDate.parse(p(p, "p"));
        } catch (RuntimeException e) {
            return out("ER", "Fecha no valida", "");
        }
        int id = entero(p(p, "i"), 0);
        int[] ids = id > 0 ? new int[]{id} : server.lotteryIds();
        StringBuilder sb = new StringBuilder();
        for (int lot : ids) {
            String[] n = ganadores(lot, dia);
            if (n == null) continue;
            if (sb.length() > 0) sb.append("!");
            sb.append(lot).append(";").append(n[0]).append(";").append(n[1]).append(";").append(n[2]);
        }
        return out("OK", sb.length() == 0 ? "NDS" : sb.toString(), "");
    }

    /**
     * rpcdr_vlv.php: d, i, fi, ff, c -> valid count;void count;valid amount;void amount;paid prize
     * count;unpaid prize count;paid amount;unpaid amount;sales commission;benefit commission.
     */
    synchronized String cuadre(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        List<Ticket> lista = rango(p);
        if (lista == null) return out("ER", "Fecha no valida", "");
        if (lista.isEmpty()) return out("OK", "0", "");
        int val = 0, nul = 0, pag = 0, nopag = 0;
        double montoVal = 0, montoNul = 0, montoPag = 0, montoNoPag = 0;
        for (Ticket t : lista) {
            if (t.estado == 1) {
                val++;
                montoVal += t.monto;
                double pr = premio(t);
                if (pr > 0) {
                    if (t.pagado == 1) { pag++; montoPag += pr; } else { nopag++; montoNoPag += pr; }
                }
            } else {
                nul++;
                montoNul += t.monto;
            }
        }
        double[] porc = server.commissions(p(p, "d"));
        double comVenta = porc != null && porc.length > 0 ? montoVal * porc[0] / 100 : 0;
        double beneficio = montoVal - montoPag - montoNoPag;
        double comBenef = porc != null && porc.length > 1 && beneficio > 0 ? beneficio * porc[1] / 100 : 0;
        return out("OK", val + ";" + nul + ";" + num(montoVal) + ";" + num(montoNul) + ";" + pag + ";" + nopag + ";"
                + num(montoPag) + ";" + num(montoNoPag) + ";" + num(comVenta) + ";" + num(comBenef), "");
    }

    /** rpctpjgs_vlv.php: d, i, fi, ff, l (optional lottery), c -> sales of valid tickets by play type 1..6. */
    synchronized String ventasPorTipo(Map<String, String> p) {
        if (!terminal(p)) return out("ER", "Terminal no autorizada", "");
        List<Ticket> lista = rango(p);
        if (lista == null) return out("ER", "Fecha no valida", "");
        int lot = entero(p(p, "l"), -1);
        double[] ventas = new double[7];
        boolean hay = false;
        for (Ticket t : lista) {
            if (t.estado != 1) continue;
            for (Jugada jg : t.jugadas) {
                if (lot > -1 && jg.idLoteria != lot) continue;
                if (jg.idJugada >= 1 && jg.idJugada <= 6) ventas[jg.idJugada] += jg.importe;
                hay = true;
            }
        }
        if (!hay) return out("OK", "0", "");
        return out("OK", num(ventas[1]) + ";" + num(ventas[2]) + ";" + num(ventas[3]) + ";" + num(ventas[4]) + ";"
                + num(ventas[5]) + ";" + num(ventas[6]), "");
    }

    // ---------------------------------------------------------------- prizes

    /** Prize of a valid ticket: the sum of its plays' prizes; a voided ticket has none. */
    private double premio(Ticket t) {
        if (t.estado != 1) return 0;
        double total = 0;
        for (Jugada jg : t.jugadas) total += premioJugada(jg, t.fecha);
        return total;
    }

    /**
     * CANTIDAD times the payout, as Premios.CalculaPremios scores a line: quiniela once per
     * position it equals (PRIMERA/SEGUNDA/TERCERA); pale PALE1 for first with second or third,
     * PALE2 for second with third, in either order; tripleta TRIPLETA1 for all three numbers in any
     * order and TRIPLETA2 when the first number and the second or third are among its pairs (a full
     * match earns both); super pale SUPERPALE when its pairs are the first numbers of its two
     * lotteries. Pega 3 / Pega 4 are not scored (the app has no rule nor payout for them).
     */
    private double premioJugada(Jugada jg, String fecha) {
        LocalDate dia = LocalDate.parse(fecha);
        String[] n = ganadores(jg.idLoteria, dia);
        if (n == null) return 0;
        String j = jg.jugada.trim();
        int cant = entero(jg.cantidad, 0);
        double monto = 0;
        if (jg.idJugada == 1 && j.length() == 2) {
            if (j.equals(n[0])) monto += cant * server.payout("PRIMERA");
            if (j.equals(n[1])) monto += cant * server.payout("SEGUNDA");
            if (j.equals(n[2])) monto += cant * server.payout("TERCERA");
        } else if (jg.idJugada == 2 && j.length() == 4) {
            String a = j.substring(0, 2), b = j.substring(2, 4);
            if (par(a, b, n[0], n[1]) || par(a, b, n[0], n[2])) monto += cant * server.payout("PALE1");
            if (par(a, b, n[1], n[2])) monto += cant * server.payout("PALE2");
        } else if (jg.idJugada == 3 && j.length() == 6) {
            List<String> pares = List.of(j.substring(0, 2), j.substring(2, 4), j.substring(4, 6));
            List<String> resto = new ArrayList<>(pares);
            if (resto.remove(n[0]) && resto.remove(n[1]) && resto.remove(n[2])) monto += cant * server.payout("TRIPLETA1");
            if (pares.contains(n[0]) && (pares.contains(n[1]) || pares.contains(n[2]))) monto += cant * server.payout("TRIPLETA2");
        } else if (jg.idJugada == 4 && j.length() == 4 && jg.idLoteSup > 0) {
            String[] m = ganadores(jg.idLoteSup, dia);
            if (m != null && par(j.substring(0, 2), j.substring(2, 4), n[0], m[0])) monto += cant * server.payout("SUPERPALE");
        }
        return monto;
    }

    private static boolean par(String a, String b, String x, String y) {
        return (a.equals(x) && b.equals(y)) || (a.equals(y) && b.equals(x));
    }

    /**
     * Winning numbers of a lottery and day as two-digit strings: those of the server's data when it
     * has them; otherwise, once the draw is past (an earlier day, or today after the closing time),
     * three distinct numbers worked out from the lottery id and the day, so they stay the same on
     * every request. null while there is no draw yet (or the lottery does not run that day).
     */
    private String[] ganadores(int idLoteria, LocalDate dia) {
        String[] n = server.winners(idLoteria, dia);
        if (n != null && n.length >= 3) return new String[]{dosDigitos(n[0]), dosDigitos(n[1]), dosDigitos(n[2])};
        LocalTime cierre = cierre(idLoteria, dia);
        if (cierre == null) return null;
        LocalDateTime ahora = server.now();
        if (dia.isAfter(ahora.toLocalDate())) return null;
        if (dia.isEqual(ahora.toLocalDate()) && ahora.toLocalTime().isBefore(cierre)) return null;
        Random r = new Random(idLoteria * 1000003L + dia.toEpochDay());
        List<String> sorteo = new ArrayList<>();
        while (sorteo.size() < 3) {
            String s = dosDigitos("" + r.nextInt(100));
            if (!sorteo.contains(s)) sorteo.add(s);
        }
        return sorteo.toArray(new String[0]);
    }

    private static String dosDigitos(String s) {
        String v = s.trim();
        try {
            int i = Integer.parseInt(v);
            return i >= 0 && i < 10 ? "0" + i : "" + i;
        } catch (NumberFormatException e) {
            return v;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Reply layout read by ServerResponses: RESP|MSG or RESP|MSG|DET. */
    private static String out(String resp, String msg, String det) {
        return resp + "|" + msg + (det.isEmpty() ? "" : "|" + det);
    }

    private static String p(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private boolean terminal(Map<String, String> p) {
        return server.terminalOk(p(p, "d"), p(p, "i"), p(p, "c"));
    }

    private String usuario(String banca) {
        String u = server.userName(banca);
        return u == null || u.trim().isEmpty() ? "Banca " + banca : u.trim();
    }

    private LocalTime cierre(int idLoteria, LocalDate dia) {
        String c = server.closing(idLoteria, dia);
        if (c == null || c.trim().isEmpty()) return null;
        try {
            return LocalTime.parse(c.trim().length() == 4 ? "0" + c.trim() : c.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Open when the lottery sells today and its closing time is still ahead. */
    private boolean abierta(int idLoteria, LocalDateTime ahora) {
        LocalTime cierre = cierre(idLoteria, ahora.toLocalDate());
        return cierre != null && ahora.toLocalTime().isBefore(cierre);
    }

    /** CANTIDAD already sold today on the same lottery(ies), play type and number, this ticket's earlier plays included. */
    private int vendido(Jugada jg, String fecha, List<Jugada> delTicket) {
        int total = 0;
        for (Ticket t : tickets) {
            if (!t.confirmado || t.estado != 1 || !t.fecha.equals(fecha)) continue;
            for (Jugada o : t.jugadas) if (igual(o, jg)) total += entero(o.cantidad, 0);
        }
        for (Jugada o : delTicket) if (igual(o, jg)) total += entero(o.cantidad, 0);
        return total;
    }

    private static boolean igual(Jugada a, Jugada b) {
        return a.idLoteria == b.idLoteria && a.idJugada == b.idJugada && a.jugada.equals(b.jugada)
                && (a.idJugada != 4 || a.idLoteSup == b.idLoteSup);
    }

    /** The banca's ticket numbered t (confirmed ones only unless pendiente). */
    private Ticket buscar(Map<String, String> p, boolean pendiente) {
        int numero = entero(p(p, "t"), -1);
        for (Ticket t : tickets) {
            if (t.numero == numero && t.banca.equals(p(p, "d")) && (pendiente || t.confirmado)) return t;
        }
        return null;
    }

    /** s=-1 means no serial was asked; otherwise it must be the ticket's. */
    private static boolean serieOk(Map<String, String> p, Ticket t) {
        String s = p(p, "s");
        return s.equals("-1") || s.equals(t.serie);
    }

    /** Confirmed tickets of the banca dated fi..ff, or null when a date is not valid. */
    private List<Ticket> rango(Map<String, String> p) {
        LocalDate fi, ff;
        try {
            fi = LocalDate.parse(p(p, "fi"));
            ff = LocalDate.parse(p(p, "ff"));
        } catch (RuntimeException e) {
            return null;
        }
        List<Ticket> lista = new ArrayList<>();
        for (Ticket t : tickets) {
            LocalDate f = LocalDate.parse(t.fecha);
            if (t.confirmado && t.banca.equals(p(p, "d")) && !f.isBefore(fi) && !f.isAfter(ff)) lista.add(t);
        }
        return lista;
    }

    /** Five digits 0-8, as the app's own series, not used by another ticket. */
    private String nuevaSerie() {
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int k = 0; k < 5; k++) s.append(rnd.nextInt(9));
            boolean usada = false;
            for (Ticket t : tickets) if (t.serie.equals(s.toString())) usada = true;
            if (!usada) return s.toString();
        }
    }

    private static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static int entero(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double decimal(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
