/*
 * Binds a list of EstimateDTO items to RecyclerView rows built from the list_item_estimate layout.
 * Each row shows labelled text for shop, status, date, description and estimate price.
 * getItemViewType returns 0 for every position, so onCreateViewHolder always takes its first
 * branch, and ViewHolder looks up the five TextViews once per inflated row. onBindViewHolder fills
 * those views for the bound position and attaches an OnItemClickListener that reports that
 * position to the callback given to the constructor.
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
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class EstimateAdapter extends RecyclerView.Adapter<EstimateAdapter.ViewHolder> implements AppConstants {

    /**
     * Kept by reference rather than copied; getItemCount and onBindViewHolder read the caller's
     * list directly, so RecyclerView sees changes to it only after the caller notifies the
     * adapter.
     */
    private List<EstimateDTO> estimateDTOList;
    private Context context;

    Utilities utilities;
    AppSession appSession;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public EstimateAdapter(Context context, List<EstimateDTO> Items, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.estimateDTOList = Items;
        this.context = context;
            this.onItemClickCallback = onItemClickCallback;
            utilities = Utilities.getInstance(context);
            appSession = new AppSession(context);
        // Calling size() here means a null list fails during construction rather than at the first
        // layout pass.
        Log.i(this.getClass().getName(), "detail " + Items.size());
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_estimate, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(-1, parent, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i(this.getClass().getName(), "onBindViewHolder ");

        // position indexes the list directly, so it must lie between 0 and getItemCount() - 1,
        // which holds as long as list changes are reported to the adapter.
        final EstimateDTO itemMyIssuesDTO = estimateDTOList.get(position);

        // capitalize works on the whole string, whose first character is the 'S' of the fixed
        // prefix, so a shop name of "acme" is shown as "Shop: acme".
        holder.tv_shop_name.setText(capitalize("Shop: "+itemMyIssuesDTO.getShopName()));
        holder.tv_status.setText("Status: "+itemMyIssuesDTO.getStatus());
        // The created-at value is turned into a String by concatenation before formatting, so a
        // null value reaches formateDateShow as the text "null".
        holder.tv_date.setText("Date: "+Utilities.formateDateShow(""+itemMyIssuesDTO.getCreatedAt()));
        holder.tv_description.setText("Description: "+itemMyIssuesDTO.getDescription());
        holder.tv_estimate.setText("Estimate: $"+itemMyIssuesDTO.getEstimatePrice());

        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }


    @Override
    public int getItemCount() {
        return estimateDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private String capitalize(final String line) {
        // Throws StringIndexOutOfBoundsException on an empty string; the only caller passes text
        // that starts with a fixed prefix, so its input is never empty.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }


    /********************
     * VIEW HOLDER CLASS
     ********************/

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_shop_name, tv_date, tv_description, tv_estimate, tv_status;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tv_estimate = (TextView) itemView.findViewById(R.id.tv_estimate);

        }

    }
}
