/*
 * Shows a list of buscResNota rows. The mode chosen by the caller picks the row layout:
 * 10, ControlNumeros' number limits (adap_nota_control): play (ID), play type (Extra), limit
 *     (Desc), sold (Cant), available (Pre) and the control's row ID (Mont) in txt5, which the
 *     screen reads back to delete a tapped control;
 * 12, Loterias' lotteries (adap_nota_loteria): state (ID) in green or red, name (Pre) in txt4,
 *     IDLOTERIA (Mont) in txt5, closing times L/V (Desc), DOM (Cant) and SAB (Extra), and in the
 *     hidden txt3 the flag "1" for an active lottery ("0" otherwise), which the screen reads back
 *     to choose between deactivating and activating the tapped lottery.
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

public class AdapBaseNota extends BaseAdapter {

    private Context context;
    private ArrayList<buscResNota> searchArrayList;
    private int modo;

    public AdapBaseNota(Context context, ArrayList<buscResNota> results, int modo) {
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
            if (modo == 12) {
                layout = R.layout.adap_nota_loteria;
            } else {
                layout = R.layout.adap_nota_control;
            }
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
            holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
            holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
            holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
            holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
            holder.txt6 = (TextView) convertView.findViewById(R.id.txt6);
            // Only the mode 12 layout has txt7.
            holder.txt7 = (TextView) convertView.findViewById(R.id.txt7);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        buscResNota item = searchArrayList.get(position);
        holder.txt1.setText(item.getID());
        holder.txt2.setText(item.getDesc());
        holder.txt4.setText(item.getPre());
        holder.txt5.setText(item.getMont());
        holder.txt6.setText(item.getExtra());

        if (modo == 12) {
            boolean activa = "Activa".equals(item.getID());
            holder.txt3.setText(activa ? "1" : "0");
            holder.txt7.setText(item.getCant());
            holder.txt1.setTextColor(ContextCompat.getColor(context,
                    activa ? R.color.adap_col_activa : R.color.adap_col_inactiva));
        } else {
            holder.txt3.setText(item.getCant());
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
        TextView txt7;
    }
}
