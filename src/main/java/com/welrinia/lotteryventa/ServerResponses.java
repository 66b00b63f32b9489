package com.welrinia.lotteryventa;

import android.content.Context;
import android.util.Log;

/**
 * Parses a reply of the bank's server. Its fields are separated by "|":
 * RESP|MSG|DET|IDREC|TEXT, the trailing ones may be left out.
 * RESP is "OK" or "ER"; MSG is the payload of an OK reply (records "!", fields ";", parts "$")
 * or a code (JRE, SCE, NDS, VNV, "0"); DET is the detail of a code (rejected plays for JRE,
 * closed lotteries for SCE) or extra text; IDREC the id of a record the server created; TEXT the
 * message to show when it differs from MSG.
 */
public class ServerResponses {

    private String resp = "";
    private String msg = "";
    private String det = "";
    private String idRec = "";
    private String texto = "";

    public ServerResponses(String respuesta, Context ctx) {
        String r = respuesta == null ? "" : respuesta.trim();
        if (r.indexOf("|") < 0) {
            // Not a reply of the server (an error page, a proxy...): no status, the text is the message
            msg = r;
            if (ctx.getString(R.string.showtraza).equals("1"))
                Log.e("ERR INI", "[respuesta no valida]: " + r);
            return;
        }
        String[] campos = r.split("\\|", -1);
        resp = campos[0].trim();
        msg = campos[1];
        if (campos.length > 2) det = campos[2];
        if (campos.length > 3) idRec = campos[3];
        if (campos.length > 4) texto = campos[4];
    }

    /** "OK" or "ER" ("" when the text was not a reply of the server). */
    public String getResp() {
        return resp;
    }

    /** The message to show: TEXT when the reply has one, else MSG (codes such as VNV and NDS included). */
    public String getMsg() {
        if (!texto.equals("")) return texto;
        return msg;
    }

    /** MSG exactly as sent: the payload of an OK reply, or the code of an ER reply. */
    public String getMsgOnly() {
        return msg;
    }

    public String getDet() {
        return det;
    }

    public String getIdRec() {
        return idRec;
    }
}
