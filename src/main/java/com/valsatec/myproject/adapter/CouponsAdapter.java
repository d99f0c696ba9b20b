/*
 * Lists coupon-like items as cards, one per CouponsDTO. The type string given at construction
 * picks the styling. "coupons" gives a yellow card with the name and promo code in black and the
 * price hidden. Any other value shows name, price and promo code in the layout's colours. Every
 * row loads its image through Picasso from the session base URL plus the DTO's image path, and
 * taps report the row position to the caller's callback.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.CouponsDTO;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.HorizontalViewHolder> {
    private List<CouponsDTO> couponsDTOList;
    private Context mContext;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    /**
     * The constructor always overwrites this default. A null argument makes the equals call in
     * binding throw.
     */
    private String type = "coupons";
    Utilities utilities;
    AppSession appSession;


    public CouponsAdapter(Context mContext, List<CouponsDTO> couponsdtoList, OnItemClickListener.OnItemClickCallback onItemClickCallback, String coupons) {
        this.mContext = mContext;
        this.couponsDTOList = couponsdtoList;
        this.type = coupons;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(mContext);
        appSession = new AppSession(mContext);

    }


    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coupons_items, parent, false);

        return new HorizontalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, int position) {
        final CouponsDTO dto = couponsDTOList.get(position);
        // Exact, case-sensitive match. Because the type is fixed for each adapter, every row takes
        // the same branch, so recycled rows never mix the two stylings.
        if (type.equals("coupons")) {
            holder.ll_cardview_coupons.setBackgroundColor(Color.YELLOW);
            holder.txtTitle.setText(dto.getName());
            holder.txtTitle.setTextColor(Color.BLACK);
            holder.tvPrice.setVisibility(View.GONE);

            holder.tvSku.setText(dto.getPromocode());
            holder.tvSku.setTextColor(Color.BLACK);
        } else {
            holder.txtTitle.setText(dto.getName());
            // Price and promo code are set directly from the DTO's getters.
            holder.tvPrice.setText(dto.getPrice());
            holder.tvSku.setText(dto.getPromocode());
        }

        // A base of "B" and an image path of "img/1.png" give "B/img/1.png". A base that already
        // ends in "/" gives a double slash.
        String image = appSession.getUrls().getResult().getBaseUrl() + "/" + dto.getImageUrl();
        Picasso.with(mContext).
                load(image) .
                into(holder.ivThumb);


        // A new listener on every bind keeps the reported position in step with recycling.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        return couponsDTOList.size();
    }


    /**
     * Caches the card's views. tvSku shows the promo code in both stylings.
     */
    class HorizontalViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, tvPrice;
        TextView tvSku;

        ImageView ivThumb;
        LinearLayout ll_cardview_coupons;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            ll_cardview_coupons = (LinearLayout) itemView.findViewById(R.id.ll_cardview_coupons);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvSku = (TextView) itemView.findViewById(R.id.tvSku);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
        }
    }

}
