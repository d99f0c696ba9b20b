/*
 * Shows time slots as text rows and marks one as selected with a blue border, while the others get
 * a white rounded border. The selected row is the position equal to the static selectionIndex,
 * which every instance shares and reads on each bind. Each row's click listener is built from its
 * position and the given callback.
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
import com.valsatec.myproject.dto.TimeDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> implements AppConstants {

    /**
     * A value of -1 selects no row. Because the field is static, a value set for one list applies
     * to every TimeAdapter, and rows show a change only when they are rebound.
     */
    public static int selectionIndex = -1;
    Utilities utilities;

    private List<TimeDTO> timeDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public TimeAdapter(Context context, List<TimeDTO> timeDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.timeDTOList = timeDTOList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        Log.i(getClass().getName(), "RebatesListDTO ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns only 0, so the time row layout is always used.
        int listItemLayout = -1;

        switch (viewType) {
            case 0:
                listItemLayout = R.layout.time_list_item;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(listItemLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);


        itemView.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));

        holder.tvTime.setText(timeDTOList.get(position).getTimeText());
        // Both branches set a background, so a recycled row that was selected loses its blue
        // border.
        if (selectionIndex == position) {
            holder.tvTime.setBackground(context.getResources().getDrawable(R.drawable.border_time_blue));
        } else {
            holder.tvTime.setBackground(context.getResources().getDrawable(R.drawable.border_round_white_time));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return timeDTOList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
