/*
 * Shows entries from an untyped list as rows of three text fields. Each entry's string form is
 * split on semicolons into name, address and status. The caller supplies the row layout at
 * construction, and that layout must contain the three text views. Row 0 is drawn in black bold.
 * The holder keeps each text view's original colours and typeface so recycled rows can be set
 * back. Row taps send the position to the caller's callback.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;

public class BtListAdapter extends RecyclerView.Adapter<BtListAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    /**
     * Raw list. Binding uses String.valueOf, so any element works through its toString, and a null
     * element becomes "null", which has too few parts and clears the row.
     */
    private ArrayList btList;
    /**
     * Layout resource inflated for every row, whatever the view type.
     */
    private int layout;
    private int mode = 0;


    public BtListAdapter(Context con, ArrayList dtoList, int mode, OnItemClickListener.OnItemClickCallback onItemClickCallback, int layout) {
        this.btList = dtoList;
        this.mode = mode;
        this.context = con;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        this.layout = layout;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(layout, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        rootView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // each entry is "name;address;status"
        String ds = (String.valueOf(btList.get(position)));
        // Parts after the third are ignored, so "a;b;c;d" shows a, b and c. For example,
        // "Speaker;00:11;Paired" fills name, address and status in that order.
        String[] ss = ds.split(";");
        // With fewer than three parts, all three texts are cleared. split drops trailing empty
        // parts, so "a;b;" yields only two.
        if (ss != null && ss.length > 2) {
            holder.tv_bt_name.setText(ss[0]);
            holder.tv_bt_address.setText(ss[1]);
            holder.tv_bt_status.setText(ss[2]);
        } else {
            holder.tv_bt_name.setText("");
            holder.tv_bt_address.setText("");
            holder.tv_bt_status.setText("");
        }
        // Position 0 gets black bold text; other rows get back the layout's colour and typeface.
        if (position == 0) {
            holder.tv_bt_name.setTextColor(Color.BLACK);
            holder.tv_bt_name.setTypeface(null, Typeface.BOLD);

            holder.tv_bt_address.setTextColor(Color.BLACK);
            holder.tv_bt_address.setTypeface(null, Typeface.BOLD);

            holder.tv_bt_status.setTextColor(Color.BLACK);
            holder.tv_bt_status.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tv_bt_name.setTextColor(holder.nameColors);
            holder.tv_bt_name.setTypeface(holder.nameTypeface);

            holder.tv_bt_address.setTextColor(holder.addressColors);
            holder.tv_bt_address.setTypeface(holder.addressTypeface);

            holder.tv_bt_status.setTextColor(holder.statusColors);
            holder.tv_bt_status.setTypeface(holder.statusTypeface);
        }
        // A new listener on each bind keeps the reported position in step with recycling.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        // One row per list element, including any element that splits into fewer than three parts.
        return btList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // One row type for every position.
        return 0;
    }

    /**
     * Besides its views, the holder stores the looks that the rows after row 0 fall back to.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bt_name, tv_bt_address, tv_bt_status;
        private ColorStateList nameColors, addressColors, statusColors;
        private Typeface nameTypeface, addressTypeface, statusTypeface;

        public ViewHolder(View view) {
            super(view);
            tv_bt_name = (TextView) view.findViewById(R.id.tv_bt_name);
            tv_bt_address = (TextView) view.findViewById(R.id.tv_bt_address);
            tv_bt_status = (TextView) view.findViewById(R.id.tv_bt_status);
            // These are read right after inflation, before any bind has changed them, so they hold
            // the layout's own values. Reading them later could pick up the black bold style set
            // for row 0.
            nameColors = tv_bt_name.getTextColors();
            addressColors = tv_bt_address.getTextColors();
            statusColors = tv_bt_status.getTextColors();
            nameTypeface = tv_bt_name.getTypeface();
            addressTypeface = tv_bt_address.getTypeface();
            statusTypeface = tv_bt_status.getTypeface();
        }
    }

}
