/*
 * Shows a palette of colour swatches, one per ColorDTO, each a circle drawable tinted with the
 * DTO's colour code. A check mark appears only on the row whose position equals the static
 * selectionIndex. This adapter reads selectionIndex but never writes it, so code elsewhere sets it
 * and then rebinds. Taps report the row position to the caller's callback.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.ColorDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> implements AppConstants {

    private List<ColorDTO> colorDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    /**
     * Static, so one value is shared by every ColorAdapter instance. -1 matches no row because
     * positions start at 0.
     */
    public static int selectionIndex = -1;


    public ColorAdapter(Context con, List<ColorDTO> colorDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.colorDTOList = colorDTOList;
        this.context = con;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        Log.i(getClass().getName(), "RebatesListDTO ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int cell_type;
        // The view type is always 0, so every row inflates the swatch layout.
        cell_type = viewType == 0 ? R.layout.item : -1;
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(cell_type, parent, false);
        holder = new ViewHolder(rootView);
        rootView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
                Log.i(getClass().getName(), "ColorCode" + colorDTOList.get(position).getCode());
                // mutate gives this row its own drawable state, so tinting it does not change
                // other rows that share the circle resource. The next line casts it to
                // GradientDrawable and parses the code with Color.parseColor, which takes
                // "#RRGGBB" or "#AARRGGBB" and throws on anything else. For example, "#FF0000"
                // gives red.
                holder.ivColor.setImageDrawable(context.getResources().getDrawable(R.drawable.circle).mutate());
                ((GradientDrawable) holder.ivColor.getDrawable()).setColor(Color.parseColor(colorDTOList.get(position).getCode()));

                // Both branches set visibility, so a recycled row drops an old check mark.
                // INVISIBLE keeps the mark's space, so rows stay the same size.
                if (selectionIndex == position) {
                    holder.iv_color_check.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_color_check.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        return colorDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One row type for every position.
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivColor;
        ImageView iv_color_check;

        public ViewHolder(View view) {
            super(view);
            ivColor = (ImageView) view.findViewById(R.id.iv_color);
            iv_color_check = (ImageView) view.findViewById(R.id.iv_color_check);
        }
    }

}
