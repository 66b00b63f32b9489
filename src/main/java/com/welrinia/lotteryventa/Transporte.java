package com.welrinia.lotteryventa;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the requests to the bank's server and gives back the text of its reply. Every failure
 * (no connection, timeout, an HTTP status other than 200) gives "", which the callers treat as
 * "no reply" and answer with their retry dialog.
 */
public class Transporte {

    private static final int TIEMPO_ESPERA = 30000;

    /**
     * GET of the prepared URL (callers pass it through ModFecha.getStrUrl first).
     */
    public String enviar(String strUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(TIEMPO_ESPERA);
            conn.setReadTimeout(TIEMPO_ESPERA);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            return leerRespuesta(conn);
        } catch (Exception e) {
            Log.e("Transporte", "enviar: " + e.getMessage());
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * POST of a ticket (CrearTicket's rctck_v4_vlv.php when the GET would be too long): the same
     * parameters as the GET, d, i, dt, t, j and c, sent url-encoded in the body.
     */
    public String enviarPost(String strUrl, String dsp, String idEqp, String fechored, String totals, String jugadas, String cdc) {
        HttpURLConnection conn = null;
        try {
            String cuerpo = "d=" + URLEncoder.encode(dsp, "UTF-8")
                    + "&i=" + URLEncoder.encode(idEqp, "UTF-8")
                    + "&dt=" + URLEncoder.encode(fechored, "UTF-8")
                    + "&t=" + URLEncoder.encode(totals, "UTF-8")
                    + "&j=" + URLEncoder.encode(jugadas, "UTF-8")
                    + "&c=" + URLEncoder.encode(cdc, "UTF-8");
            byte[] datos = cuerpo.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(TIEMPO_ESPERA);
            conn.setReadTimeout(TIEMPO_ESPERA);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(datos.length);
            OutputStream os = conn.getOutputStream();
            os.write(datos);
            os.close();
            return leerRespuesta(conn);
        } catch (Exception e) {
            Log.e("Transporte", "enviarPost: " + e.getMessage());
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private String leerRespuesta(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String linea;
        while ((linea = br.readLine()) != null) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(linea);
        }
        br.close();
        return sb.toString().trim();
    }
}
