/*
 * Shows conversation rows in a RecyclerView. Each row has a sender name, the message text, a time
 * or date stamp derived from created_at, an avatar loaded with Picasso, and an unread-count badge
 * that also changes the row background. Every row uses list_item_message, whose views MyViewHolder
 * looks up once. onBindViewHolder takes the image base URL from AppSession and forwards taps, with
 * the bound position, to the constructor's callback through OnItemClickListener. filter replaces
 * the list with a copy of a new one and rebinds every row.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.MessageDTO;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    /**
     * The constructor keeps the caller's list by reference; after filter runs, the adapter holds
     * its own copy instead.
     */
    private List<MessageDTO> messageListDTO;
    public static int msgPosition = 0;
    public static ImageView ivCapture;
    Context context;

    Utilities utilities;
    AppSession appSession;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvTime, tvMsg, tvMsgCount;
        View view;
        public ImageView ivProfilePicture;
        public LinearLayout ll;

        public MyViewHolder(View view) {
            super(view);
            tvMsgCount = (TextView) view.findViewById(R.id.tv_msg_count);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            // A child view with id "view", which the unread logic shows and hides together with
            // tvMsgCount.
            this.view = view.findViewById(R.id.view);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            ivProfilePicture = (ImageView) view.findViewById(R.id.iv_profile);
        }

    }

    public MessageListAdapter(Context context, ArrayList<MessageDTO> messageListDTO, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.messageListDTO = messageListDTO;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        Log.i(this.getClass().getName(), "RepairDTO ");
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i(this.getClass().getName(), "onBindViewHolder ");

        Date currDate = new Date();
        String strDate = null;

        long currDateLong = currDate.getTime();

        // tvTime is written only when created_at is present and parses with the pattern below,
        // using the device's default time zone. Otherwise the caught exception, or the skipped
        // block, leaves the view's previous text in place.
        if (messageListDTO.get(position).getCreated_at() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = (sdf.parse(messageListDTO.get(position).getCreated_at()));

                long milliSeconds = (currDateLong - date.getTime());

                // within the last day show the time, otherwise the date
                if (milliSeconds < 24 * 60 * 60 * 1000) {
                    // Example: a message 3 hours old gives 10,800,000 ms, which is below
                    // 86,400,000, so it shows as a 12-hour time with an AM/PM marker. A message 30
                    // hours old shows day, short month and year. A timestamp in the future gives a
                    // negative difference and also shows as a time.
                    strDate = new SimpleDateFormat("hh:mm a").format(date);
                    holder.tvTime.setText(strDate + "");

                } else {
                    strDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                    holder.tvTime.setText(strDate + "");

                }

            } catch (Exception e) {

            }
        }

        try {
            // Concatenation with "" makes a null message or name appear as the text "null". Any
            // exception from this block is logged, and the count handling below still runs.
            holder.tvMsg.setText(messageListDTO.get(position).getMessage() + "");
            holder.tvTitle.setText(messageListDTO.get(position).getName() + "");

            // The avatar URL joins the session's base URL and the filename with no separator
            // added. A null filename loads the logo, and a failed load also falls back to the
            // logo.
            if (messageListDTO.get(position).getFilename() != null) {
                Picasso.with(context).load(appSession.getUrls().getResult().getBaseUrl() + messageListDTO.get(position).getFilename())
                        .error(R.drawable.logo)
                        .into(holder.ivProfilePicture);
            } else {
                Picasso.with(context).load(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(holder.ivProfilePicture);
            }

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        if (messageListDTO.get(position).getUnread_msg_count() != null) {
            try {
                // The count arrives as text and is parsed with Integer.valueOf; non-numeric text
                // throws, and the catch leaves the badge, separator and background as they were.
                // For example, "2" shows the badge with 2 on a dark blue row, while "0" hides the
                // badge and separator and uses my_profile_bg.
                int count = Integer.valueOf(messageListDTO.get(position).getUnread_msg_count());
                if (count > 0) {
                    holder.tvMsgCount.setVisibility(View.VISIBLE);
                    holder.tvMsgCount.setText(count + "");
                    holder.view.setVisibility(View.VISIBLE);
                    holder.ll.setBackgroundColor(context.getResources().getColor(R.color.dark_blue));
                } else {
                    holder.tvMsgCount.setVisibility(View.GONE);
                    holder.view.setVisibility(View.GONE);
                    holder.ll.setBackgroundColor(context.getResources().getColor(R.color.my_profile_bg));

                }
            } catch (Exception e1) {

            }
        }


        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        return messageListDTO.size();
    }


    /**
     * Copies the given items into a new ArrayList, so later changes to the argument do not reach
     * the adapter; notifyDataSetChanged then rebinds every row. A null argument makes addAll
     * throw.
     */
    public void filter(ArrayList<MessageDTO> messageListDTO) {
        this.messageListDTO = new ArrayList<MessageDTO>();
        this.messageListDTO.addAll(messageListDTO);
        notifyDataSetChanged();
    }



}
