/*
 * Lists pid entries in a RecyclerView as three text columns: pid, description and value. Each
 * entry is parsed from a semicolon-separated string. The mode passed at construction decides how
 * entries are read and which row is drawn as a bold black header. In mode 0 only two fields show
 * and the value column stays blank. Other modes show a third field, or "No Data" when there is
 * none. The ViewHolder saves each text view's original colors and typefaces, so onBindViewHolder
 * can restore them on rows that are not the header after RecyclerView reuses a holder.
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
import com.valsatec.myproject.diagConstants;
import com.valsatec.myproject.fragments.Diagnostics;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;

public class PIDListAdapter extends RecyclerView.Adapter<PIDListAdapter.ViewHolder> implements AppConstants, diagConstants {
    /**
     * Untyped list. Each element is turned into text with String.valueOf before it is split, so
     * any object works as long as its string form follows the pid;description[;value] pattern.
     */
    private ArrayList pidList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    private int layout;
    /**
     * Mode 0 leaves the value column empty and any other mode fills it. Mode 1 alone takes its
     * header row from Diagnostics.ECUList.size() instead of row 0.
     */
    private int mode = 0;

    public PIDListAdapter(Context context, ArrayList pidList, int mode, OnItemClickListener.OnItemClickCallback onItemClickCallback, int layout) {
        this.pidList = pidList;
        this.mode = mode;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        this.layout = layout;
    }

    @Override
    public PIDListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        PIDListAdapter.ViewHolder viewHolder = new PIDListAdapter.ViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PIDListAdapter.ViewHolder holder, int position) {
        // Each entry is "pid;description[;value]"
        String[] result = String.valueOf(pidList.get(position)).split(";");
        // The first two branches read result[1]; the last one also accepts a single field. For example,
        // "p1;desc;12" splits into "p1", "desc" and "12".
        if (result != null && result.length > 1 && mode == 0) {
            holder.tv_pid.setText(result[0]);
            holder.tv_pid_des.setText(result[1]);
            holder.tv_pid_value.setText("");
        } else {
            if (result != null && result.length > 2) {
                holder.tv_pid.setText(result[0]);
                holder.tv_pid_des.setText(result[1]);
                holder.tv_pid_value.setText(result[2]);
            } else {
                // This branch is reached by mode-0 entries with a single field and by other modes
                // with fewer than three fields. In mode 1, "p1;desc" shows "p1", "desc" and "No
                // Data". A bare "p1" in any mode shows "p1", an empty description and "No Data".
                holder.tv_pid.setText(result[0]);
                holder.tv_pid_des.setText(result.length > 1 ? result[1] : "");
                holder.tv_pid_value.setText("No Data");
            }
        }
        // Header row is shown in bold black
        if (((position == 0) && mode != 1) || (position == Diagnostics.ECUList.size() && mode == 1)) {
            holder.tv_pid.setTextColor(Color.BLACK);
            holder.tv_pid.setTypeface(null, Typeface.BOLD);
            holder.tv_pid_des.setTextColor(Color.BLACK);
            holder.tv_pid_des.setTypeface(null, Typeface.BOLD);
            holder.tv_pid_value.setTextColor(Color.BLACK);
            holder.tv_pid_value.setTypeface(null, Typeface.BOLD);
        } else {
            // Non-header rows get back the colors and typefaces captured when the holder was
            // created. Without this, a holder that once showed the header would stay bold black
            // after being reused for another row.
            holder.tv_pid.setTextColor(holder.pidColors);
            holder.tv_pid.setTypeface(holder.pidFace);
            holder.tv_pid_des.setTextColor(holder.desColors);
            holder.tv_pid_des.setTypeface(holder.desFace);
            holder.tv_pid_value.setTextColor(holder.valueColors);
            holder.tv_pid_value.setTypeface(holder.valueFace);
        }
        // A click reports the position this holder was last bound to through the shared callback.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));


    }

    @Override
    public int getItemCount() {
        return pidList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pid, tv_pid_des, tv_pid_value;
        private ColorStateList pidColors, desColors, valueColors;
        private Typeface pidFace, desFace, valueFace;


        public ViewHolder(View view) {
            super(view);
            tv_pid = (TextView) view.findViewById(R.id.tv_pid);
            tv_pid_des = (TextView) view.findViewById(R.id.tv_pid_des);
            tv_pid_value = (TextView) view.findViewById(R.id.tv_pid_value);
            // These are captured in the constructor before any bind changes them, so they hold the
            // layout's own text colors and typefaces.
            pidColors = tv_pid.getTextColors();
            desColors = tv_pid_des.getTextColors();
            valueColors = tv_pid_value.getTextColors();
            pidFace = tv_pid.getTypeface();
            desFace = tv_pid_des.getTypeface();
            valueFace = tv_pid_value.getTypeface();
        }

    }
}
