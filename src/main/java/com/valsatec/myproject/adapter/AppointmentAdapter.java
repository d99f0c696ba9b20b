/*
 * Shows appointments in a RecyclerView, one row per AppointmentDTO, with the same row layout at
 * every position. Binding colours each row's border by status, fills the status, date and time,
 * and sets a click listener that reports the row position to the caller's callback. The optional
 * state string given at construction decides whether the shop name is written into the title. The
 * adapter keeps the caller's list itself, so the caller's later changes show only after the
 * adapter is notified.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.AppointmentDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> implements AppConstants {

    private List<AppointmentDTO> detailDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    /**
     * Empty unless the four-argument constructor sets it. The value "1" stops the shop name from
     * being written, so the title keeps the layout's text.
     */
    String state = "";

    public AppointmentAdapter(Context con, List<AppointmentDTO> dtoList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.detailDTOList = dtoList;
        this.context = con;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // Logs the list size, so a null list throws here during construction.
        Log.i(getClass().getName(), "detail " + dtoList.size());
    }


    /**
     * Same as the three-argument constructor, plus the state flag that binding reads for every
     * row.
     */
    public AppointmentAdapter(Context con, List<AppointmentDTO> dtoList, OnItemClickListener.OnItemClickCallback onItemClickCallback, String state) {
        this.detailDTOList = dtoList;
        this.context = con;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        this.state = state;
        Log.i(getClass().getName(), "detail " + dtoList.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int cell_type;
        // getItemViewType always returns 0, so the appointment row layout is the one inflated.
        cell_type = viewType == 0 ? R.layout.myappointment_list_item : -1;
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(cell_type, parent, false);
        holder = new ViewHolder(rootView);
        // The tag lets code that holds only the row view reach its holder.
        rootView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            Log.i(getClass().getName(), "onBindViewHolder ");
            // Only case 0 exists, which matches every position.
            switch (getItemViewType(position)) {

                case 0:
                    final AppointmentDTO dto = detailDTOList.get(position);
                    // The match ignores case, so "RESCHEDULE_BY_SHOP" also gets the red border.
                    // Every other status sets the white border again, so a recycled row loses an
                    // earlier red one. A null status throws, which the catch below swallows.
                    if (dto.getStatus().equalsIgnoreCase("Reschedule_by_shop")) {
                        holder.rl.setBackground(context.getResources().getDrawable(R.drawable.border_red));
                    } else {
                        holder.rl.setBackground(context.getResources().getDrawable(R.drawable.border_round_white_bg));
                    }

                    if (!state.equals("1")) {
                        // The "" prefix turns a null shop name into the text "null".
                        holder.tv_title.setText("" + dto.getShop_name());
                    }
                    holder.tv_status.setText("Status: " + dto.getStatus());
                    // Date and time both come from the same datetime value, each formatted by its
                    // own Utilities helper. The "" concatenation turns a null value into "null"
                    // before formatting.
                    holder.tv_date.setText(Utilities.formateDateShow(dto.getAppointmentDatetime() + ""));
                    holder.tv_time.setText(Utilities.formateTimeShow(dto.getAppointmentDatetime() + ""));
                    // A new listener on every bind keeps the reported position equal to the row
                    // now shown.
                    holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
                    break;


            }
        } catch (Exception e) {
            // a malformed item leaves the row as it is
        }
    }

    @Override
    public int getItemCount() {
        return detailDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // One row type for every position, which both onCreateViewHolder and onBindViewHolder rely
        // on.
        return 0;
    }

    /**
     * Finds the row's views once per inflated layout so binds don't search the tree again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_status, tv_date, tv_time;
        RelativeLayout rl;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            rl = (RelativeLayout) view.findViewById(R.id.rl);


        }
    }

}
