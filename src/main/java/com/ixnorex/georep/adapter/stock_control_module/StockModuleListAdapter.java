/*
 * Feeds a ListView with stock items from the list given to the constructor, one row per item.
 * Count, item and id all read that same list, indexed by position. getView builds each row from
 * the product row layout and fills it from the item at that position: name, type, the added date
 * in a short form, and a serial number or a placeholder.
 */
package com.ixnorex.georep.adapter.stock_control_module;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnorex.georep.DataObject.stock_module.StockControlModule;
import com.ixnorex.georep.R;
import com.ixnorex.georep.components.TimeManager;

import java.util.ArrayList;

public class StockModuleListAdapter extends BaseAdapter{
    Context mContext;
    private LayoutInflater inflater = null;
    /**
     * The empty list is replaced by the one passed to the constructor.
     */
    ArrayList<StockControlModule> stockControlModuleArrayList = new ArrayList<>();

    public StockModuleListAdapter(Context context, ArrayList<StockControlModule> stockControlModules) {
        mContext = context;
        // The caller's list is kept as given, not copied, so changes to it reach the rows once the
        // adapter is told its data changed.
        stockControlModuleArrayList=stockControlModules;

        // One inflater from the constructor's context serves every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stockControlModuleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return stockControlModuleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    public class Holder
    {
        TextView tv_id_row_product_name,tv_id_row_type,tv_id_row_serial_num,tv_id_row_last_count;

    }

    @Override
    public int getViewTypeCount() {
        // Every row is of one type. ListView reads the count once, when the adapter is set, and
        // the list may grow after that.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the single type declared above: any position gets type 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View view;
        // With no parent passed, the row's root layout attributes from the XML are not applied.
        view = inflater.inflate(R.layout.row_stock_module_products, null);
        holder.tv_id_row_product_name = view.findViewById(R.id.tv_id_row_product_name);
        holder.tv_id_row_type = view.findViewById(R.id.tv_id_row_type);
        holder.tv_id_row_last_count = view.findViewById(R.id.tv_id_row_last_count);
        holder.tv_id_row_serial_num = view.findViewById(R.id.tv_id_row_serial_num);

        // The font is looked up in assets by file name, and createFromAsset throws if the file is
        // absent.
        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(),  "OpenSans-Semibold.ttf");

        holder.tv_id_row_product_name.setTypeface(custom_font);
        holder.tv_id_row_type.setTypeface(custom_font);
        holder.tv_id_row_last_count.setTypeface(custom_font);

        view.setTag(holder);

        holder.tv_id_row_product_name.setText(stockControlModuleArrayList.get(position).getDescription());
        holder.tv_id_row_type.setText(stockControlModuleArrayList.get(position).getType());
        // Reads the added date with the full timestamp pattern and rewrites it as day, short month
        // and two-digit year for the last-count label.
        String required_formatted_date= TimeManager.getDateWithRequiredFormat(stockControlModuleArrayList.get(position).getAdded_date(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yy");
        holder.tv_id_row_last_count.setText(required_formatted_date);

        // Only devices and SIM cards carry a serial number
        if (stockControlModuleArrayList.get(position).getType().equalsIgnoreCase("Device")||
                stockControlModuleArrayList.get(position).getType().equalsIgnoreCase("Sim")) {
            // The type is matched ignoring case, so "device" or "SIM" also qualify, and a null
            // type would throw in the check above.
            holder.tv_id_row_serial_num.setText(stockControlModuleArrayList.get(position).getSerial_number());
        }else {
            // Every other type shows the literal NA in place of a serial.
            holder.tv_id_row_serial_num.setText("NA");

        }




        return view;
    }
}
