/*
 * Shows vehicle detail records in a RecyclerView, one row per entry. Each row shows the formatted
 * creation date, the estimate as a dollar amount, the description and the shop name, and gets a
 * click listener built from its position and the callback.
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
import com.valsatec.myproject.dto.VehicleDetailDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class VehicleDetailAdapter extends RecyclerView.Adapter<VehicleDetailAdapter.ViewHolder> implements AppConstants {

    Utilities utilities;
    AppSession appSession;

    private List<VehicleDetailDTO> vehicleDetailDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public VehicleDetailAdapter(Context context, List<VehicleDetailDTO> onOffDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.vehicleDetailDTOList = onOffDTOList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;

        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // The list size is read here, so the list passed in must not be null.
        Log.i(getClass().getName(), "detail "+onOffDTOList.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int listItemLayout = -1;

        // getItemViewType returns only 0, so the shop_detail_list_item layout is always used.
        switch (viewType) {
            case 0:
                listItemLayout = R.layout.shop_detail_list_item;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(listItemLayout, parent, false);
        VehicleDetailAdapter.ViewHolder viewHolder = new VehicleDetailAdapter.ViewHolder(itemView);


        itemView.setTag(viewHolder);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VehicleDetailAdapter.ViewHolder holder, final int position) {
        Log.i(getClass().getName(), "onBindViewHolder ");

        VehicleDetailDTO dto = vehicleDetailDTOList.get(position);

        // String concatenation turns a null creation date or estimate into the text null before
        // formatting or display, e.g. "$null".
        holder.tv_date.setText(Utilities.formateDateShow("" + dto.getCreatedAt()));
        // The estimate is shown as stored, with only a dollar sign prefixed and no number
        // formatting.
        holder.tv_currency.setText("$" + dto.getEstimatePrice());
        holder.tv_issue.setText(dto.getDescription());
        holder.tv_shop.setText(dto.getShopName());


        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return vehicleDetailDTOList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date, tv_currency, tv_issue, tv_shop;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_currency = (TextView) itemView.findViewById(R.id.tv_currency);
            tv_issue = (TextView) itemView.findViewById(R.id.tv_issue);
            tv_shop = (TextView) itemView.findViewById(R.id.tv_shop);
        }
    }
}
