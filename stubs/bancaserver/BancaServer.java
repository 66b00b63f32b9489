/*
 * Stand-in for the bank's server (the PHP pages under R.string.urlcon), for running the app under
 * Robolectric and in tests. JDK HTTP server only. It holds in memory the data of
 * stubs/bancaserver/bancas.txt (bancas with their pin, users, configuration, lotteries, prices,
 * payouts, limits, winning numbers) and answers the terminal and session pages from it; the ticket
 * and report pages are registered by TicketPages. Replies: RESP|MSG|DET|IDREC|TEXT, read by the
 * app's ServerResponses. Start: start(port) / stop(), or main() on 8765.
 */
package bancaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BancaServer {

    public interface Page {
        String reply(Map<String, String> params, BancaServer server) throws Exception;
    }

    public static class Banca {
        public String dsp, cdc, nombre, eslogan, direccion, telefono, pie;
        public double comisionVenta, comisionBeneficio;
        /** REQSERIEANUL ... LIMMAXTICKET, in the order inicio_vlv.php sends them (see bancas.txt). */
        public String[] config = new String[0];
        public final Set<String> terminales = new LinkedHashSet<>();
        public final List<Usuario> usuarios = new ArrayList<>();
    }

    public static class Usuario {
        public int id;
        public String usuario, clave, nombre, telefono = "", equipo = "";
    }

    public static class Loteria {
        /** The 20 fields of the loteria line: ID;NOMBRE;ABREVIATURA;CIERRELAV;CIERRESAB;CIERREDOM;draw;VEN...;DIASVENT...;ORDEN;COLOR;ESORTEO;IDLOTESUP. */
        public String[] campos;

        public int id() { return entero(campos[0], -1); }
        public String nombre() { return campos[1]; }
        public String abrev() { return campos[2]; }
        public String cierreLav() { return campos[3]; }
        public String cierreSab() { return campos[4]; }
        public String cierreDom() { return campos[5]; }
        public int orden() { return entero(campos[16], 0); }
    }

    private static final String APP_VERSION_DEF = "100";

    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Banca> bancas = new LinkedHashMap<>();
    private final List<Loteria> loterias = new ArrayList<>();
    private final List<String[]> precios = new ArrayList<>();
    private final Map<String, Integer> pagos = new HashMap<>();
    private final Map<Integer, Integer> limites = new HashMap<>();
    private final Map<String, String[]> ganadores = new HashMap<>();
    private final Map<String, String> whatsapp = new HashMap<>();
    private final List<int[]> orejas = new ArrayList<>();
    private String notaOrejas = "";
    private String appVersion = APP_VERSION_DEF;
    private int ultimoUsuario = 0;
    private Clock clock = Clock.systemDefaultZone();

    private HttpServer http;
    private ExecutorService executor;

    public BancaServer() {
        cargarDatos();
        page("install_vlv.php", (p, s) -> install(p));
        page("inicio_vlv.php", (p, s) -> inicio(p));
        page("getusu.php", (p, s) -> getUsu(p));
        page("getlote.php", (p, s) -> getLote(p));
        page("getwhanum.php", (p, s) -> getWhaNum(p));
        page("getorejas.php", (p, s) -> getOrejas(p));
    }

    public void page(String name, Page page) {
        pages.put(name, page);
    }

    public synchronized void start(int port) throws IOException {
        TicketPages.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BancaServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::atender);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        executor = null;
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8765;
        BancaServer s = new BancaServer();
        s.start(port);
        System.out.println("BancaServer listening on http://localhost:" + port + "/vlv/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new HashMap<>();
            leerParams(ex.getRequestURI().getRawQuery(), params);
            byte[] body = leerTodo(ex.getRequestBody());
            if (body.length > 0) leerParams(new String(body, StandardCharsets.UTF_8), params);

            Page page = pages.get(name);
            if (page != null) {
                String reply;
                try {
                    synchronized (this) {
                        reply = page.reply(params, this);
                    }
                } catch (Exception e) {
                    reply = er("Error en el servidor: " + e);
                }
                responder(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith(".apk")) {
                responder(ex, 200, "application/vnd.android.package-archive", paqueteActualizacion());
            } else {
                responder(ex, 404, "text/plain; charset=UTF-8", ("No existe la pagina " + name).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static void leerParams(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            params.put(decodificar(k), decodificar(v));
        }
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] leerTodo(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /**
     * The update package Actualizar downloads: the file the bank put on its server
     * (system property bancaserver.apk, or stubs/bancaserver/update/lotteryventa.apk); without one,
     * a placeholder archive that only names the server's current version.
     */
    private byte[] paqueteActualizacion() throws IOException {
        String prop = System.getProperty("bancaserver.apk");
        File f = prop != null ? new File(prop) : new File(System.getProperty("user.dir"), "stubs/bancaserver/update/lotteryventa.apk");
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        zo.putNextEntry(new ZipEntry("version.txt"));
        zo.write(("version=" + appVersion + "\n").getBytes(StandardCharsets.UTF_8));
        zo.closeEntry();
        zo.close();
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- pages

    /** install_vlv.php: d banca number, i terminal id, c pin. Registers the terminal. */
    private String install(Map<String, String> p) {
        Banca b = bancas.get(p(p, "d"));
        if (b == null || !b.cdc.equalsIgnoreCase(p(p, "c")))
            return er("Numero de banca o codigo incorrecto");
        if (p(p, "i").isEmpty()) return er("Terminal no identificada");
        b.terminales.add(p(p, "i"));
        return ok(b.dsp + ";" + b.nombre + ";" + p(p, "i"));
    }

    /**
     * inicio_vlv.php: d, i, c, u user, p password, v app version. Answers
     * configuration $ lotteries $ play prices $ ISSUPLOTEESP, as InicioSesion.askIniSes stores them.
     */
    private String inicio(Map<String, String> p) {
        if (!terminalOk(p(p, "d"), p(p, "i"), p(p, "c")))
            return er("Terminal no registrada en la banca");
        if (compararVersion(p(p, "v"), appVersion) < 0) return er("VNV");
        Banca b = bancas.get(p(p, "d"));
        Usuario u = null;
        for (Usuario x : b.usuarios)
            if (x.usuario.equals(p(p, "u")) && x.clave.equals(p(p, "p")) && !x.clave.isEmpty()) u = x;
        if (u == null) return er("Usuario o clave incorrectos");

        // CONFIGURACION: NOMBRE_BAN;ESLOGAN;DIRECCION;TELEFONO;PIERECIBO; REQSERIEANUL..PERMPAGARTCK (8);
        // IMPTCKVER; CANTJUGXTICKET; LIMMAXTICKET; seller name. ISSUPLOTEESP goes in the fourth part.
        String[] c = b.config;
        StringBuilder cfg = new StringBuilder();
        cfg.append(b.nombre).append(";").append(b.eslogan).append(";").append(b.direccion).append(";")
                .append(b.telefono).append(";").append(b.pie);
        for (int k = 0; k < 9; k++) cfg.append(";").append(cfg(c, k));
        cfg.append(";").append(cfg(c, 10)).append(";").append(cfg(c, 11)).append(";").append(u.nombre);

        StringBuilder lot = new StringBuilder();
        for (Loteria l : loterias()) {
            if (lot.length() > 0) lot.append("!");
            lot.append(String.join(";", l.campos));
        }
        StringBuilder pre = new StringBuilder();
        for (String[] pr : precios) {
            if (pre.length() > 0) pre.append("!");
            pre.append(pr[0]).append(";").append(pr[1]).append(";").append(pr[2]);
        }
        return ok(cfg + "$" + lot + "$" + pre + "$" + cfg(c, 9));
    }

    /** getusu.php: p name, t phone, e terminal id, v version. Adds the user to the terminal's banca. */
    private String getUsu(Map<String, String> p) {
        Banca b = null;
        for (Banca x : bancas.values()) if (x.terminales.contains(p(p, "e"))) b = x;
        if (b == null) return er("Terminal no registrada en la banca");
        if (p(p, "p").isEmpty()) return er("Digite el nombre del usuario");
        Usuario u = new Usuario();
        u.id = ++ultimoUsuario;
        u.usuario = p(p, "p");
        u.clave = "";
        u.nombre = p(p, "p");
        u.telefono = p(p, "t");
        u.equipo = p(p, "e");
        b.usuarios.add(u);
        return ok("Usuario agregado", "", "" + u.id);
    }

    /** getlote.php: p date, i lottery (0 or empty: all) -> IDLOTERIA;ABREVIATURA;NOMBRE;HCIERRE;ORDEN;HCIERREDOM;HCIERRESAB. */
    private String getLote(Map<String, String> p) {
        try {
            LocalDate.parse(p(p, "p"));
        } catch (RuntimeException e) {
            return er("Fecha no valida");
        }
        int id = entero(p(p, "i"), 0);
        StringBuilder sb = new StringBuilder();
        for (Loteria l : loterias()) {
            if (id > 0 && l.id() != id) continue;
            if (sb.length() > 0) sb.append("!");
            sb.append(l.id()).append(";").append(l.abrev()).append(";").append(l.nombre()).append(";")
                    .append(l.cierreLav()).append(";").append(l.orden()).append(";").append(l.cierreDom())
                    .append(";").append(l.cierreSab());
        }
        if (sb.length() == 0) return er("Loteria no encontrada");
        return ok(sb.toString());
    }

    /** getwhanum.php: d terminal id, v version, app -> the contact number for that app. */
    private String getWhaNum(Map<String, String> p) {
        String num = whatsapp.get(p(p, "app"));
        if (num == null) return er("Aplicacion no registrada");
        return ok(num);
    }

    /** getorejas.php: i terminal id, p date -> "idloteria,id" entries of the lotteries selling that day; DET the note. */
    private String getOrejas(Map<String, String> p) {
        LocalDate dia;
        try {
            dia = LocalDate.parse(p(p, "p"));
        } catch (RuntimeException e) {
            return er("Fecha no valida");
        }
        StringBuilder sb = new StringBuilder();
        for (int[] o : orejas) {
            if (closing(o[0], dia) == null) continue;
            if (sb.length() > 0) sb.append(";");
            sb.append(o[0]).append(",").append(o[1]);
        }
        if (sb.length() == 0) return er("No hay orejas disponibles para este dia");
        return ok(sb.toString(), notaOrejas, "");
    }

    // ---------------------------------------------------------------- data for the pages (TicketPages too)

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    public LocalDate today() {
        return now().toLocalDate();
    }

    public void setClock(Clock c) {
        clock = c;
    }

    public String appVersion() {
        return appVersion;
    }

    public void setAppVersion(String v) {
        appVersion = v;
    }

    /** Banca number d and pin c (any case) match; the terminal i is registered with the banca. */
    public boolean terminalOk(String d, String i, String c) {
        Banca b = bancas.get(d);
        if (b == null || !b.cdc.equalsIgnoreCase(c)) return false;
        if (i != null && !i.isEmpty()) b.terminales.add(i);
        return true;
    }

    public Banca banca(String dsp) {
        return bancas.get(dsp);
    }

    public List<Loteria> loterias() {
        List<Loteria> l = new ArrayList<>(loterias);
        l.sort((a, b) -> Integer.compare(a.orden(), b.orden()));
        return l;
    }

    public Loteria loteria(int id) {
        for (Loteria l : loterias) if (l.id() == id) return l;
        return null;
    }

    public int[] lotteryIds() {
        List<Loteria> l = loterias();
        int[] ids = new int[l.size()];
        for (int k = 0; k < ids.length; k++) ids[k] = l.get(k).id();
        return ids;
    }

    /** "HH:mm" closing time of the lottery on that day's weekday; null when it does not sell that day. */
    public String closing(int idLoteria, LocalDate day) {
        Loteria l = loteria(idLoteria);
        if (l == null) return null;
        DayOfWeek d = day.getDayOfWeek();
        String hora;
        String vende;
        if (d == DayOfWeek.SATURDAY) { hora = l.campos[4]; vende = l.campos[14]; }
        else if (d == DayOfWeek.SUNDAY) { hora = l.campos[5]; vende = l.campos[15]; }
        else { hora = l.campos[3]; vende = l.campos[13]; }
        if (!vende.trim().equals("1") || hora.trim().isEmpty()) return null;
        hora = hora.trim();
        return hora.indexOf(':') == 1 ? "0" + hora : hora;
    }

    public String[] winners(int idLoteria, LocalDate day) {
        return ganadores.get(day + ";" + idLoteria);
    }

    public int payout(String name) {
        Integer v = pagos.get(name);
        return v == null ? 0 : v;
    }

    public int limit(int idJugada) {
        Integer v = limites.get(idJugada);
        return v == null ? 0 : v;
    }

    public String userName(String d) {
        Banca b = bancas.get(d);
        if (b == null || b.usuarios.isEmpty()) return null;
        return b.usuarios.get(0).nombre;
    }

    public double[] commissions(String d) {
        Banca b = bancas.get(d);
        if (b == null) return null;
        return new double[]{b.comisionVenta, b.comisionBeneficio};
    }

    // ---------------------------------------------------------------- replies

    public static String ok(String msg) {
        return "OK|" + msg;
    }

    public static String ok(String msg, String det, String idrec) {
        return "OK|" + msg + "|" + det + "|" + idrec;
    }

    public static String er(String text) {
        return "ER|" + text;
    }

    public static String er(String code, String det, String text) {
        return "ER|" + code + "|" + det + "||" + text;
    }

    // ---------------------------------------------------------------- data file

    private void cargarDatos() {
        List<String> lineas = null;
        String prop = System.getProperty("bancaserver.data");
        File f = prop != null ? new File(prop) : new File(System.getProperty("user.dir"), "stubs/bancaserver/bancas.txt");
        try {
            if (f.isFile()) {
                lineas = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            } else {
                InputStream in = BancaServer.class.getResourceAsStream("bancas.txt");
                if (in != null) lineas = List.of(new String(leerTodo(in), StandardCharsets.UTF_8).split("\r?\n"));
            }
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer " + f, e);
        }
        if (lineas == null) throw new IllegalStateException("No se encontro el archivo de datos " + f);
        for (String linea : lineas) {
            String s = linea.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            String[] c = s.split(";", -1);
            switch (c[0]) {
                case "version":
                    appVersion = c[1].trim();
                    break;
                case "whatsapp":
                    whatsapp.put(c[1].trim(), c[2].trim());
                    break;
                case "banca": {
                    Banca b = new Banca();
                    b.dsp = c[1].trim();
                    b.cdc = c[2].trim();
                    b.nombre = c[3];
                    b.eslogan = c[4];
                    b.direccion = c[5];
                    b.telefono = c[6];
                    b.pie = c[7];
                    b.comisionVenta = decimal(c[8]);
                    b.comisionBeneficio = decimal(c[9]);
                    bancas.put(b.dsp, b);
                    break;
                }
                case "config":
                    bancas.get(c[1].trim()).config = java.util.Arrays.copyOfRange(c, 2, c.length);
                    break;
                case "usuario": {
                    Usuario u = new Usuario();
                    u.id = ++ultimoUsuario;
                    u.usuario = c[2].trim();
                    u.clave = c[3].trim();
                    u.nombre = c[4].trim();
                    bancas.get(c[1].trim()).usuarios.add(u);
                    break;
                }
                case "loteria": {
                    Loteria l = new Loteria();
                    l.campos = java.util.Arrays.copyOfRange(c, 1, 21);
                    loterias.add(l);
                    break;
                }
                case "precio":
                    precios.add(new String[]{c[1].trim(), c[2].trim(), c[3].trim()});
                    break;
                case "pago":
                    pagos.put(c[1].trim(), entero(c[2], 0));
                    break;
                case "limite":
                    limites.put(entero(c[1], -1), entero(c[2], 0));
                    break;
                case "ganador":
                    ganadores.put(c[1].trim() + ";" + entero(c[2], -1), new String[]{c[3].trim(), c[4].trim(), c[5].trim()});
                    break;
                case "oreja":
                    orejas.add(new int[]{entero(c[1], -1), entero(c[2], -1)});
                    break;
                case "nota_orejas":
                    notaOrejas = s.substring(s.indexOf(';') + 1);
                    break;
                default:
                    throw new IllegalStateException("Linea desconocida en " + f + ": " + s);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String cfg(String[] c, int k) {
        return k < c.length ? c[k].trim() : "0";
    }

    private static String p(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** Dotted version numbers compared part by part ("1.10" > "1.9"); a non-number part counts 0. */
    static int compararVersion(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int i = k < x.length ? entero(x[k], 0) : 0;
            int j = k < y.length ? entero(y[k], 0) : 0;
            if (i != j) return Integer.compare(i, j);
        }
        return 0;
    }

    static int entero(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
