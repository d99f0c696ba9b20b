/*
 * Lists user ratings in a RecyclerView, with a name, date, average rating and feedback text in
 * each row. Each row is bound from one RatingDTO. The listSizeStatus given at construction decides
 * whether getItemCount caps the list at a short preview or shows every entry. Rows are inflated
 * from rating_list_item, and the ViewHolder caches their four text views once. onBindViewHolder
 * fills those views and then wires a click listener that reports the row's position to the shared
 * callback.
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
import com.valsatec.myproject.dto.RatingDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.ViewHolder> implements AppConstants {
    private List<RatingDTO> ratingDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;
    private int listSize;
    private String listSizeStatus;

    /**
     * listSizeStatus must be non-null, because getItemCount calls equals on it. ratingDTOList must
     * also be non-null, since its size is logged here.
     */
    public RatingAdapter(Context context, String listSizeStatus, int listSize, List<RatingDTO> ratingDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.ratingDTOList = ratingDTOList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.listSize = listSize;
        this.listSizeStatus = listSizeStatus;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        Log.i(getClass().getName(), "detail " + ratingDTOList.size());
    }

    @Override
    public RatingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType always returns 0, so every row is inflated from rating_list_item and -1
        // is never used.
        int layout = -1;
        switch (viewType) {
            case 0:
                layout = R.layout.rating_list_item;
                break;
        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        RatingAdapter.ViewHolder viewHolder = new RatingAdapter.ViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RatingAdapter.ViewHolder holder, int position) {
        Log.i(getClass().getName(), "onBindViewHolder ");
        RatingDTO ratingDTO = ratingDTOList.get(position);
        Log.i(getClass().getName(), "onBindViewHolder 2 " + ratingDTO.getAvgRating());

        // Both name parts are required. If either one is null the row shows "N/A" instead of a
        // partial name. Otherwise the two parts are joined with a single space.
        if (ratingDTO.getFirstName() != null && ratingDTO.getLastName() != null) {
            holder.tv_title.setText(ratingDTO.getFirstName() + " " + ratingDTO.getLastName());

        } else {
            holder.tv_title.setText("N/A");
        }

        // Concatenating with "" turns a null into the text "null". That text is what reaches
        // formateDateRating and the rating field. A null feedback shows as empty text.
        holder.tv_date.setText(Utilities.formateDateRating(ratingDTO.getCreatedAt() + ""));
        holder.tv_rating_values.setText(ratingDTO.getAvgRating() + "");
        holder.tv_description.setText(ratingDTO.getFeedback() != null ? ratingDTO.getFeedback() + "" : "");

        // A new listener is made on each bind, so a reused row reports the position it currently
        // shows.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    /**
     * Taking the minimum keeps a short list from being over-counted. With status "3", a list of 2
     * ratings gives 2 rows and a list of 5 gives 3 rows. Any other status shows all rows.
     */
    @Override
    public int getItemCount() {
        // "3" limits the list to a preview of at most three ratings
        if (listSizeStatus.equals("3"))
            return Math.min(3, ratingDTOList.size());
        else
            return ratingDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one layout exists, so every position returns the same type.
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_rating_values, tv_date, tv_description;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_rating_values = (TextView) view.findViewById(R.id.tv_rating_values);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_description = (TextView) view.findViewById(R.id.tv_description);

        }

    }

}
