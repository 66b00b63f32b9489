/*
 * One row of the control and lottery lists. Its six text values carry the names of a note line
 * (ID, Desc, Cant, Pre, Mont, Extra), but each screen uses them for its own data: ControlNumeros
 * puts the play in ID, the limit in Desc, the sold amount in Cant, the available amount in Pre,
 * the control's row ID in Mont and the play type name in Extra; Loterias puts "Activa" or
 * "Inactiva" in ID, the lottery name in Pre, IDLOTERIA in Mont and the closing times in Desc
 * (L/V), Cant (DOM) and Extra (SAB).
 */
package com.welrinia.lotteryventa;

public class buscResNota {

    private String id;
    private String desc;
    private String cant;
    private String pre;
    private String mont;
    private String extra;

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setCant(String cant) {
        this.cant = cant;
    }

    public String getCant() {
        return cant;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getPre() {
        return pre;
    }

    public void setMont(String mont) {
        this.mont = mont;
    }

    public String getMont() {
        return mont;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
