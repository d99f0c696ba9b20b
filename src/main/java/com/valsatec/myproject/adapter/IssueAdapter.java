/*
 * Binds IssueDTO.ALRT alert entries to RecyclerView rows and shows each alert's type, code and
 * description. The caller chooses the row layout resource through the constructor, and both
 * branches of onCreateViewHolder inflate that same layout, so the view type has no effect on
 * appearance. ViewHolder looks up the three text views once per inflated row. onBindViewHolder
 * fills them for the bound position and wires an OnItemClickListener that reports the position to
 * the supplied callback.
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
import com.valsatec.myproject.dto.IssueDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.util.List;

public class IssueAdapter extends RecyclerView.Adapter<IssueAdapter.ViewHolder> implements AppConstants {

    private List<IssueDTO.ALRT> alertList;
    private Context context;
    /**
     * Layout resource inflated for every row; it must define tv_issue_code, tv_issue_type and
     * tv_issue_description, or the holder fields are null and setText throws during binding.
     */
    private int layout;

    Utilities utilities;
    AppSession appSession;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public IssueAdapter(Context context, List<IssueDTO.ALRT> Items, OnItemClickListener.OnItemClickCallback onItemClickCallback, int layout) {
        this.alertList = Items;
        this.context = context;
            this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        this.layout = layout;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i(this.getClass().getName(), "onBindViewHolder ");

        final IssueDTO.ALRT itemMyIssuesDTO = alertList.get(position);

        // The type is turned into a String by concatenation, so a null shows as "null"; code and
        // description are passed to setText unchanged.
        holder.tv_issue_type.setText(""+itemMyIssuesDTO.getTYP());
        holder.tv_issue_code.setText(itemMyIssuesDTO.getCODE());
        holder.tv_issue_description.setText(itemMyIssuesDTO.getDES());

        // A new listener is made on each bind, so it carries the position this holder was most
        // recently bound to.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }


    @Override
    public int getItemCount() {
        return alertList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type keeps every row in one recycling pool.
        return 0;
    }


    /********************
     * VIEW HOLDER CLASS
     ********************/

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_issue_code, tv_issue_type, tv_issue_description;
        public ViewHolder(View view) {
            super(view);
            tv_issue_code = (TextView) view.findViewById(R.id.tv_issue_code);
            tv_issue_type = (TextView) view.findViewById(R.id.tv_issue_type);
            tv_issue_description = (TextView) view.findViewById(R.id.tv_issue_description);
        }

    }
}
