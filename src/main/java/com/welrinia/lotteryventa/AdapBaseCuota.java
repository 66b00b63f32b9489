/*
 * Shows a list of buscResCuota rows. The mode chosen by the caller picks the row layout:
 * 0, CrearTicket's pending plays (adap_cuota_jugada): play, type, lottery, quantity and amount;
 * 1, ListadoTicket's tickets (adap_cuota_ticket): number, date, amount, play count and prize,
 *    coloured by getCol (0 voided, 1 valid, 2 valid with a prize);
 * 2, DetaTicket's plays (adap_cuota_detalle): the mode 0 fields plus the prize.
 * Value N of a row goes to the view txtN in every mode, because the screens read the tapped row
 * back through those ids (CrearTicket txt1 and txt4, ListadoTicket txt1, txt3, txt4 and txt5).
 * Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.welrinia.lotteryventa;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapBaseCuota extends BaseAdapter {

    private Context context;
    private ArrayList<buscResCuota> searchArrayList;
    private int modo;

    public AdapBaseCuota(Context context, ArrayList<buscResCuota> results, int modo) {
        this.context = context;
        this.searchArrayList = results;
        this.modo = modo;
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int layout;
            if (modo == 1) {
                layout = R.layout.adap_cuota_ticket;
            } else if (modo == 2) {
                layout = R.layout.adap_cuota_detalle;
            } else {
                layout = R.layout.adap_cuota_jugada;
            }
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
            holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
            holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
            holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
            holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
            // Only the mode 2 layout has txt6.
            holder.txt6 = (TextView) convertView.findViewById(R.id.txt6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        buscResCuota item = searchArrayList.get(position);
        holder.txt1.setText(item.get1());
        holder.txt2.setText(item.get2());
        holder.txt3.setText(item.get3());
        holder.txt4.setText(item.get4());
        holder.txt5.setText(item.get5());
        if (holder.txt6 != null) {
            holder.txt6.setText(item.get6());
        }

        // Tickets: a voided one is shown in red, one with a prize in green, the others in the
        // plain text colour. The colour is set on every bind, as rows are recycled.
        if (modo == 1) {
            int color;
            if (item.getCol() == 0) {
                color = R.color.adap_col_nulo;
            } else if (item.getCol() == 2) {
                color = R.color.adap_col_premiado;
            } else {
                color = R.color.adap_col_valido;
            }
            holder.txt1.setTextColor(ContextCompat.getColor(context, color));
            holder.txt3.setTextColor(ContextCompat.getColor(context, color));
            holder.txt5.setTextColor(ContextCompat.getColor(context, color));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        TextView txt5;
        TextView txt6;
    }
}
