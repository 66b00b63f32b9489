/*
 * Feeds a ListView with one row per buscResCuota item. Each row fills five text fields and two
 * buttons from the item's getters, and button taps go to a customButtonListener with that row's
 * position and values. Rows are recycled through a ViewHolder stored as the view tag, so the
 * findViewById lookups run only when a row is first inflated. The item list sits in a static
 * field, so every instance shares it and the latest constructor call decides what all of them
 * display.
 */
package com.welrinia.lotteryventa;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterButton extends BaseAdapter {

    private Context context;

    /**
     * Static, so creating another ListAdapterButton also replaces the list that getCount, getItem
     * and getView read in every existing instance.
     */
    private static ArrayList<buscResCuota> searchArrayList;//保存List数据

    /**
     * May be null, and both click handlers check it before calling, so taps are then ignored; the
     * constructor sets it and setCustomButtonListner can replace it later.
     */
    customButtonListener customListner;//按钮点击事件监听

    //设置按钮点击监听事件
    public interface customButtonListener {
        /**
         * Both callbacks receive the same five values, taken from the tapped row's item in the
         * order get5, get1, get2, get3, get6, which is not the order they are shown in.
         */
        public void onButtonClickOKListner(int position,String value1,String value2,String value3,String value4,String value5);
        public void onButtonClickRECHListner(int position,String value1,String value2,String value3,String value4,String value5);

    }
    private ArrayList<String> data = new ArrayList<String>();
    //设置按钮点击监听
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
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
        // The row index serves as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return i;
    }

        public ListAdapterButton(Context context, ArrayList<buscResCuota> results,customButtonListener listener) {
        this.context = context;
        customListner = listener;
        searchArrayList = results;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in a new holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lyjugrecha, null);

            holder = new ViewHolder();
            holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
            holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
            holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
            holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
            holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
            holder.btnRecha = (Button) convertView.findViewById(R.id.btnRecha);
            holder.btnDisp = (Button) convertView.findViewById(R.id.btnDisp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text fields do not follow the getter numbers: txt3 shows get4, txt4 shows get5 and
        // txt5 shows get6, while get3 becomes btnDisp's label.
        holder.txt1.setText(searchArrayList.get(position).get1());
        holder.txt2.setText(searchArrayList.get(position).get2());
        holder.txt3.setText(searchArrayList.get(position).get4());
        holder.txt4.setText(searchArrayList.get(position).get5());
        holder.txt5.setText(searchArrayList.get(position).get6());
        holder.btnDisp.setText(searchArrayList.get(position).get3());

        // get3 must hold an integer string, or parseInt throws NumberFormatException; a value of 0
        // or below hides btnDisp and turns btnRecha into a compact "No hay Nada" button.
        if(Integer.parseInt(searchArrayList.get(position).get3())<1){
            holder.btnDisp.setVisibility(View.GONE);
            holder.btnRecha.setText("No hay Nada");
            holder.btnRecha.setTextSize(14);
            holder.btnRecha.setPadding(2,0,2,0);
        } else {
            // A recycled row may hold that compact form: btnRecha takes btnDisp's look back.
            holder.btnDisp.setVisibility(View.VISIBLE);
            holder.btnRecha.setText("Rechazar");
            holder.btnRecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.btnDisp.getTextSize());
            holder.btnRecha.setPadding(holder.btnDisp.getPaddingLeft(), holder.btnDisp.getPaddingTop(),
                    holder.btnDisp.getPaddingRight(), holder.btnDisp.getPaddingBottom());
        }

        // position is final, so the listeners are rebuilt on every getView call to report the row
        // the view is now bound to, and the item is read again from the shared list at tap time.
        holder.btnDisp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickOKListner(position,searchArrayList.get(position).get5(),
                            searchArrayList.get(position).get1(),
                            searchArrayList.get(position).get2(),
                            searchArrayList.get(position).get3(),
                            searchArrayList.get(position).get6());
                }
            }
        });

        holder.btnRecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    customListner.onButtonClickRECHListner(position,searchArrayList.get(position).get5(),
                            searchArrayList.get(position).get1(),
                            searchArrayList.get(position).get2(),
                            searchArrayList.get(position).get3(),
                            searchArrayList.get(position).get6());
                }
            }
        });
        return convertView;
    }

    public  class ViewHolder  {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        TextView txt5;

        Button btnRecha;
        Button btnDisp;

    }
}
