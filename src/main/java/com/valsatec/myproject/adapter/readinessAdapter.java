/*
 * Shows a list of readiness entries in a RecyclerView, one row per list element, by turning each
 * element into text and splitting it on single spaces into three columns. The ViewHolder records
 * each TextView's layout color and typeface when the row is created. On every bind,
 * onBindViewHolder first restores those values, then applies red highlighting for a few patterns.
 * It then fills in the text, and finally styles position 0 black and bold as a header. Every row
 * uses one view type and the layout resource passed to the constructor.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;

public class readinessAdapter extends RecyclerView.Adapter<readinessAdapter.ViewHolder> implements AppConstants {

    /**
     * Raw list: each element is turned into text with String.valueOf, so any element type works as
     * long as its text form holds the space-separated columns.
     */
    private ArrayList alertList;
    private Context context;
    Utilities utilities;
    AppSession appSession;
    /**
     * Layout resource id inflated for every row; it must contain the three TextView ids the
     * ViewHolder looks up.
     */
    private int layout;

    public readinessAdapter(Context c, ArrayList list, int layout) {
        super();
        alertList=list;
        context=c;
        utilities=Utilities.getInstance(context);
        appSession=new AppSession(context);
        this.layout = layout;
    }



    @Override
    public int getItemViewType(int position) {

        final int MESSAGE_TYPE_SEND = 0;

            return MESSAGE_TYPE_SEND;


    }

   @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
View m=null;
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        m= LayoutInflater.from(parent.getContext()).inflate(layout,  parent, false);
        ViewHolder vh=new ViewHolder(m);
        m.setTag(vh);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int p) {

        Log.i(this.getClass().getName(), "onBindViewHolder ");

        // Consecutive spaces produce empty tokens, so "A  B C" splits into "A", "", "B", "C" and
        // the columns shift. An element with fewer than three tokens skips every check and setText
        // below, so its row keeps whatever text it had before.
        String[] strArray = String.valueOf(alertList.get(p)).split(" ");

        // A recycled row may still carry red or header styling, so start from the layout's own.
        holder.tv_readiness_test.setTextColor(holder.testColors);
        holder.tv_readiness_test.setTypeface(holder.testTypeface);
        holder.tv_readiness_available.setTextColor(holder.availableColors);
        holder.tv_readiness_available.setTypeface(holder.availableTypeface);
        holder.tv_readiness_completed.setTextColor(holder.completedColors);
        holder.tv_readiness_completed.setTypeface(holder.completedTypeface);

        // contains matches anywhere in the token, so "YES" and "NO" also qualify. For example,
        // "CAT Y N" turns all three columns red.
        if(strArray!=null && strArray.length > 2 && strArray[1].contains("Y") && strArray[2].contains("N")) {
            holder.tv_readiness_test.setTextColor(Color.RED);
            holder.tv_readiness_available.setTextColor(Color.RED);
            holder.tv_readiness_completed.setTextColor(Color.RED);
        }

        if(strArray!=null && strArray.length > 2 && strArray[0].equalsIgnoreCase("MIL_ON") && strArray[2].equalsIgnoreCase("ON")) {
            holder.tv_readiness_test.setTextColor(Color.RED);
            holder.tv_readiness_available.setTextColor(Color.RED);
            holder.tv_readiness_completed.setTextColor(Color.RED);
        }

        // For a DTC_COUNT row, a non-numeric third token makes parseInt throw
        // NumberFormatException out of onBindViewHolder. "DTC_COUNT x 2" is shown red and
        // "DTC_COUNT x 0" is not.
        if(strArray!=null && strArray.length > 2 && strArray[0].equalsIgnoreCase("DTC_COUNT") && Integer.parseInt(strArray[2])>0) {
            holder.tv_readiness_test.setTextColor(Color.RED);
            holder.tv_readiness_available.setTextColor(Color.RED);
            holder.tv_readiness_completed.setTextColor(Color.RED);
        }

        if(strArray!=null && strArray.length > 2 && strArray[0].equalsIgnoreCase("EVAP")) {
            // Runs after the color checks and before setText, so the note only changes the
            // displayed third column, never the highlighting.
            strArray[2]=strArray[2]+"  *incomplete EVAP maybe exempt in CA";
        }
        if(strArray!=null && strArray.length > 2) {
            holder.tv_readiness_test.setText(strArray[0]);
            holder.tv_readiness_available.setText(strArray[1]);
            holder.tv_readiness_completed.setText(strArray[2]);
        }

        // Placed last, so the header row overrides any red set above. setTypeface(null, BOLD)
        // drops any custom font, which is why the reset at the top is needed when this row is
        // recycled elsewhere.
        if(p==0){

            holder.tv_readiness_test.setTextColor(Color.BLACK);
            holder.tv_readiness_test.setTypeface(null, Typeface.BOLD);
            holder.tv_readiness_available.setTextColor(Color.BLACK);
            holder.tv_readiness_available.setTypeface(null, Typeface.BOLD);
            holder.tv_readiness_completed.setTextColor(Color.BLACK);
            holder.tv_readiness_completed.setTypeface(null, Typeface.BOLD);

        }
    }



    @Override
    public int getItemCount() {
        return alertList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{


        private TextView tv_readiness_test;
        private TextView tv_readiness_available;
        private TextView tv_readiness_completed;
        private ColorStateList testColors;
        private ColorStateList availableColors;
        private ColorStateList completedColors;
        private Typeface testTypeface;
        private Typeface availableTypeface;
        private Typeface completedTypeface;

        public ViewHolder(View m) {
            super(m);

            // Each id must exist in the inflated layout; if one is missing, findViewById returns
            // null and the getTextColors calls below throw.
            tv_readiness_test=(TextView)m.findViewById(R.id.tv_readiness_test);
            tv_readiness_available=(TextView)m.findViewById(R.id.tv_readiness_available);
            tv_readiness_completed=(TextView)m.findViewById(R.id.tv_readiness_completed);

            // Captured before any bind changes them, so these hold the layout's own styling, which
            // onBindViewHolder restores on every row.
            testColors=tv_readiness_test.getTextColors();
            availableColors=tv_readiness_available.getTextColors();
            completedColors=tv_readiness_completed.getTextColors();
            testTypeface=tv_readiness_test.getTypeface();
            availableTypeface=tv_readiness_available.getTypeface();
            completedTypeface=tv_readiness_completed.getTypeface();

        }
    }

}
