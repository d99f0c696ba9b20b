/*
 * Shows promotion images in a RecyclerView, one ImageView per PromotionDTO. Each bind builds the
 * image address from the base URL held in AppSession plus the DTO's image path. It hands that
 * address to Picasso, which loads it into the row's ImageView. A click on the row goes to the
 * shared callback with the row's position.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.PromotionDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> implements AppConstants {
    private List<PromotionDTO> promotionDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;


    public PromotionAdapter(Context context, List<PromotionDTO> promotionDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.promotionDTOList = promotionDTOList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // The list must be non-null, because its size is read here and again by getItemCount and
        // onBindViewHolder.
        Log.i(getClass().getName(), "Promotion size " + promotionDTOList.size());
    }

    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType always returns 0, so the switch always picks promotion_list_items and -1
        // never reaches inflate.
        int layout = -1;
        switch (viewType) {
            case 0:
                layout = R.layout.promotion_list_items;
                break;
        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        PromotionAdapter.ViewHolder viewHolder = new PromotionAdapter.ViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PromotionAdapter.ViewHolder holder, int position) {
        Log.i(getClass().getName(), "onBindViewHolder ");
        PromotionDTO promotionDTO = promotionDTOList.get(position);

        // Set on every bind, so the image view is visible whatever state the holder was left in.
        holder.ivPromotion.setVisibility(View.VISIBLE);

        // The base URL and image path are joined with one slash, so base "B" and image "a.png"
        // give "B/a.png". appSession.getUrls() and its result must both be non-null here.
        String url = appSession.getUrls().getResult().getBaseUrl() + "/" + promotionDTO.getImage();

        // Picasso loads in the background. Starting a new into() on the same ImageView replaces
        // any request still pending from the holder's earlier position.
        Picasso.with(context)
                .load(url)
                .into(holder.ivPromotion);
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        return promotionDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPromotion;

        public ViewHolder(View view) {
            super(view);
            ivPromotion = (ImageView) view.findViewById(R.id.iv_promotion);
        }
    }
}
