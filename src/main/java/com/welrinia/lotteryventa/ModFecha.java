package com.welrinia.lotteryventa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date, time and number helpers shared by the screens. Dates go to the server and to SQLite as
 * yyyy-MM-dd and times as HH:mm:ss (24 hours, so they compare as text with CIERRELAV and the other
 * closing times); dates shown to the user are dd/MM/yyyy. The int given to the constructor is the
 * "uf12h" preference: 1 shows the times of tickets and printouts in 12-hour form (hh:mm:ss AM/PM),
 * any other value keeps 24 hours.
 */
public class ModFecha
{
    private int uf12h;

    public ModFecha(int usarFormato12h)
    {
        uf12h=usarFormato12h;
    }

    private boolean is12h()
    {
        return uf12h==1;
    }

    // Fecha actual en formato del servidor, ej: 2024-03-15
    public String getFecActIng()
    {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Fecha actual para mostrar, ej: 15/03/2024
    public String getFecActEsp()
    {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    // Hora actual en 24 horas, ej: 14:30:05 (se compara como texto en SQL)
    public String getHora()
    {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    // Fecha y hora actual del servidor, ej: 2024-03-15 14:30:05
    public String getFecTimeIng()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // Fecha y hora actual para mostrar o imprimir, ej: 15/03/2024 02:30:05 PM
    public String getFecTimeEsp()
    {
        Date ahora=new Date();
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(ahora)+" "+getHoraFmt(new SimpleDateFormat("HH:mm:ss", Locale.US).format(ahora));
    }

    // Convierte 2024-03-15 en 15/03/2024; un texto que no es fecha se devuelve igual
    public String getFecEsp(String fecha)
    {
        try
        {
            Date d=new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
        }
        catch(Exception e)
        {
            return fecha;
        }
    }

    // Da formato a una hora HH:mm:ss (o HH:mm) segun uf12h; un texto que no es hora se devuelve igual
    public String getHoraFmt(String hora)
    {
        if(!is12h()) return hora;
        Date d=parseHora(hora);
        if(d==null) return hora;
        return new SimpleDateFormat("hh:mm:ss a", Locale.US).format(d);
    }

    private Date parseHora(String hora)
    {
        if(hora==null) return null;
        try
        {
            return new SimpleDateFormat("HH:mm:ss", Locale.US).parse(hora.trim());
        }
        catch(ParseException e)
        {
            try
            {
                return new SimpleDateFormat("HH:mm", Locale.US).parse(hora.trim());
            }
            catch(ParseException e2)
            {
                return null;
            }
        }
    }

    private Date parseFecHora(String fechaHora)
    {
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fechaHora.trim());
        }
        catch(Exception e)
        {
            try
            {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(fechaHora.trim());
            }
            catch(Exception e2)
            {
                return null;
            }
        }
    }

    // Segundos desde fecha1 hasta fecha2 (yyyy-MM-dd HH:mm:ss); positivo cuando fecha2 es posterior, 0 si no se pueden leer
    public long getDiffSeconInDates(String fecha1,String fecha2)
    {
        Date d1=parseFecHora(fecha1);
        Date d2=parseFecHora(fecha2);
        if(d1==null || d2==null) return 0;
        return (d2.getTime()-d1.getTime())/1000;
    }

    // Dia o mes con dos digitos, ej: 5 -> "05"
    public String getDosDigitos(int valor)
    {
        if(valor>=0 && valor<10) return "0"+valor;
        return String.valueOf(valor);
    }

    // Prepara el URL antes de enviarlo (los espacios pasan a %20)
    public String getStrUrl(String url)
    {
        return url.replace(" ","%20");
    }

    // Texto a entero, 0 si el texto no es un numero entero
    public int getTextInttVal(String valor)
    {
        try
        {
            return Integer.parseInt(valor.trim());
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    // Texto a numero con decimales, 0 si el texto no es un numero
    public float getTextFloatVal(String valor)
    {
        try
        {
            return Float.parseFloat(valor.trim());
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    // true si el texto NO es un numero: los que llaman (ControlNumeros, ControlComision) rechazan el valor cuando da true
    public boolean isNoNumerico(String valor)
    {
        try
        {
            Double.parseDouble(valor.trim());
            return false;
        }
        catch(Exception e)
        {
            return true;
        }
    }

    // Monto con dos decimales, ej: 15 -> "15.00"
    public String getNumDec(double valor)
    {
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(valor);
    }

    // Cantidad entera, ej: 25 -> "25"
    public String getNumEnt(long valor)
    {
        return String.valueOf(valor);
    }

    // Redondea un monto a dos decimales, ej: 15.004 -> 15.0
    public float getRedondeado(float valor)
    {
        return Math.round(valor*100f)/100f;
    }

    // Jugada como se muestra: pale y super pale 12-53, tripleta 12-53-66; quiniela y pega se dejan igual
    public String getJugDec(int tipo,String jugada)
    {
        if((tipo==2 || tipo==4) && jugada.length()==4)
            return jugada.substring(0,2)+"-"+jugada.substring(2,4);
        if(tipo==3 && jugada.length()==6)
            return jugada.substring(0,2)+"-"+jugada.substring(2,4)+"-"+jugada.substring(4,6);
        return jugada;
    }

    // Letra de pega (L lineal, C combinada) que la jugada lleva al final, "" si no tiene
    private String getOpcPega(String jugada)
    {
        String j=jugada.trim();
        if(j.endsWith(" L") || j.endsWith(" C")) return j.substring(j.length()-1);
        return "";
    }

    // Nombre del tipo de jugada para las listas
    public String getTipJugDec(int tipo,String jugada)
    {
        switch(tipo)
        {
            case 1: return "Quiniela";
            case 2: return "Pale";
            case 3: return "Tripleta";
            case 4: return "Super Pale";
            case 5: return ("Pega 3 "+getOpcPega(jugada)).trim();
            case 6: return ("Pega 4 "+getOpcPega(jugada)).trim();
        }
        return "";
    }

    // Tipo de jugada abreviado a 4 caracteres para la columna TIPO del ticket impreso
    public String getTipJugDecImp(int tipo,String jugada)
    {
        switch(tipo)
        {
            case 1: return "QUI ";
            case 2: return "PAL ";
            case 3: return "TRI ";
            case 4: return "SPAL";
            case 5: return ("P3 "+getOpcPega(jugada)+"   ").substring(0,4);
            case 6: return ("P4 "+getOpcPega(jugada)+"   ").substring(0,4);
        }
        return "    ";
    }

    // Abreviatura de la loteria (LOTERIAS.ABREVIATURA), "" si no existe
    public String getAbrLote(SQLiteDatabase Conn,String idLoteria)
    {
        String abr="";
        Cursor c=Conn.rawQuery("SELECT ABREVIATURA FROM LOTERIAS WHERE IDLOTERIA=?", new String[]{idLoteria});
        if(c!=null)
        {
            if(c.moveToFirst() && c.getString(0)!=null) abr=c.getString(0);
            c.close();
        }
        return abr;
    }
}
