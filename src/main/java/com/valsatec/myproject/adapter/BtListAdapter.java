package com.valsatec.myproject.adapter;

import android.content.Context;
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

/**
 * Shows entries from an untyped list, one row per entry, using the layout given at construction.
 */
public class BtListAdapter extends RecyclerView.Adapter<BtListAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    private ArrayList btList;
    private int layout;
    private int mode = 0;


    /**
     * The layout is inflated for every row, so it must contain tv_bt_name, tv_bt_address and
     * tv_bt_status.
     */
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
        // String.valueOf turns a null entry into "null" and any other object into its toString
        // text before the split.
        String[] ss = ds.split(";");
        // With fewer than three parts, all three texts stay unchanged. split drops trailing empty
        // parts, so "a;b;" yields only two.
        if (ss != null && ss.length > 2) {
            holder.tv_bt_name.setText(ss[0]);
            holder.tv_bt_address.setText(ss[1]);
            holder.tv_bt_status.setText(ss[2]);
        }
        // Only position 0 gets black bold text; no other row changes colour or typeface here.
        if (position == 0) {
            holder.tv_bt_name.setTextColor(Color.BLACK);
            holder.tv_bt_name.setTypeface(null, Typeface.BOLD);

            holder.tv_bt_address.setTextColor(Color.BLACK);
            holder.tv_bt_address.setTypeface(null, Typeface.BOLD);

            holder.tv_bt_status.setTextColor(Color.BLACK);
            holder.tv_bt_status.setTypeface(null, Typeface.BOLD);
        }
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        return btList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bt_name, tv_bt_address, tv_bt_status;

        public ViewHolder(View view) {
            super(view);
            tv_bt_name = (TextView) view.findViewById(R.id.tv_bt_name);
            tv_bt_address = (TextView) view.findViewById(R.id.tv_bt_address);
            tv_bt_status = (TextView) view.findViewById(R.id.tv_bt_status);
        }
    }

}
