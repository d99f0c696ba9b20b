/*
 * Shows notification entries in a RecyclerView, one row per NotificationListDTO. The constructor
 * keeps the caller's list and layout resource. onCreateViewHolder inflates that layout, and the
 * ViewHolder looks up its text views once. onBindViewHolder then writes the title, estimate id and
 * message for a position and wires a click listener that carries that position to the shared
 * callback. The list reference is stored, not copied, so the next count or bind sees any change
 * the caller makes to it.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.NotificationListDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> implements AppConstants {
    private List<NotificationListDTO> alertList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    private int layout;
    boolean status;

    /**
     * The list must be non-null, because its size is logged right away and both getItemCount and
     * onBindViewHolder index into it. The layout must contain the view ids that the ViewHolder
     * looks up.
     */
    public NotificationListAdapter(Context context, List<NotificationListDTO> gmailDetailList, OnItemClickListener.OnItemClickCallback onItemClickCallback, int layout,boolean status) {
        this.alertList = gmailDetailList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        this.layout = layout;
        this.status=status;
        Log.i(getClass().getName(),"detail "+gmailDetailList.size());
    }

    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false so that RecyclerView attaches the row itself. The holder is also
        // stored as the view's tag, so code that has only the view can reach it.
        v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        NotificationListAdapter.ViewHolder viewHolder = new NotificationListAdapter.ViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationListAdapter.ViewHolder holder, int position) {
        Log.i(getClass().getName(),"onBindViewHolder ");
        if (status) {
            // The title and estimate id are joined by a colon, so title "Service" with id 42 shows
            // "Service:42".
            holder.tv_issue_type.setText(alertList.get(position).getTitle()+":"+alertList.get(position).getEstimateId());
            holder.tv_issue_description.setText(alertList.get(position).getMessage());
        } else {
            holder.tv_issue_type.setText(alertList.get(position).getTitle()+":"+alertList.get(position).getEstimateId());
            holder.tv_issue_description.setText(alertList.get(position).getMessage());
        }
        // A new listener is made on each bind, so a recycled row reports the position it was last
        // bound to.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tv_issue_description.getText().toString();

    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single layout passed in, so one view type is enough.
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_issue_type, tv_issue_description,tv_issue_code;

        public ViewHolder(View view) {
            super(view);
            tv_issue_code = (TextView) view.findViewById(R.id.tv_issue_code);
            tv_issue_type = (TextView) view.findViewById(R.id.tv_issue_type);
            tv_issue_description=(TextView) view.findViewById(R.id.tv_issue_description);
        }

    }


}
