/*
 * Renders a chat conversation. Each ChatMessageDTO becomes a row that contains both an own bubble
 * and an other-party bubble. Binding shows one and hides the other by comparing the sender id with
 * the logged-in user's id from AppSession. Inside the visible bubble, Picasso loads any attached
 * file from a fixed upload location, and text and creation date appear when present. Image taps go
 * to one of two callbacks. The add methods append to the list shared with the caller and do not
 * notify the RecyclerView, so the caller must do that.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.ChatMessageDTO;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    public static ImageView ivCapture;
    private List<ChatMessageDTO> chatMessageDTOS;
    private OnItemClickListener.OnItemClickCallback onImageMe;
    private OnItemClickListener.OnItemClickCallback onImageFrom;


    Context context;
    String user_id;
    /**
     * Holds the bitmap from the last call to StringToBitMap. If Base64 decoding throws, it keeps
     * the earlier value.
     */
    Bitmap bitmap;
    Utilities utilities;
    AppSession appSession;

    /**
     * imageme handles taps on the user's own images; imagefrom handles taps on the other party's
     * images.
     */
    public ChatAdapter(Context con, ArrayList<ChatMessageDTO> chatMessageDTOS, OnItemClickListener.OnItemClickCallback imageme, OnItemClickListener.OnItemClickCallback imagefrom) {
        this.context = con;
        this.chatMessageDTOS = chatMessageDTOS;
        this.onImageMe = imageme;
        this.onImageFrom = imagefrom;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(con);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The id is read again on every bind, so each row is compared against the session user as
        // it is now.
        user_id = appSession.getUser().getId();
        long lastOpenedMillis = new Date().getTime();
        Log.v("Base Image URl", " " + appSession.getUrls().getResult().getBaseUrl());

        // The comparison ignores case. A sender id that differs, or is null, puts the message on
        // the other party's side.
        if (user_id.equalsIgnoreCase(chatMessageDTOS.get(position).getSender_id())) {
            holder.llChatOther.setVisibility(View.GONE);
            holder.llChatMe.setVisibility(View.VISIBLE);

            // A file counts only if its name is non-null and non-empty. The name is appended to
            // the upload prefix, and Picasso shows the logo if the load fails.
            if (chatMessageDTOS.get(position).getFile() != null && !chatMessageDTOS.get(position).getFile().equalsIgnoreCase("")) {
                Log.d("fileadap", chatMessageDTOS.get(position).getFile());

                    Picasso.with(context).
                        load("http://media.example/uploads/"+chatMessageDTOS.get(position).getFile() ) .
                        error(R.drawable.logo) .
                        into(holder.ivCaptureMe);


                holder.ivCaptureMe.setVisibility(View.VISIBLE);
                holder.llImageMe.setVisibility(View.VISIBLE);
            } else {

                // Loading the logo into the hidden view replaces the image a recycled holder had
                // shown for an earlier row.
                Picasso.with(context).
                        load(R.drawable.logo).
                        error(R.drawable.logo) .
                        into(holder.ivCaptureMe);

                holder.ivCaptureMe.setVisibility(View.GONE);
                holder.llImageMe.setVisibility(View.GONE);
            }
            // Text shows only when non-empty. Otherwise the view is hidden, which also hides any
            // text left from a recycled row.
            if (chatMessageDTOS.get(position).getMessage() != null && !chatMessageDTOS.get(position).getMessage().equalsIgnoreCase("")) {


                holder.tv_my_msg.setText(chatMessageDTOS.get(position).getMessage());
                holder.tv_my_msg.setVisibility(View.VISIBLE);
            } else {
                holder.tv_my_msg.setVisibility(View.GONE);
            }
            // With a null or empty created_at, the date field is not touched, so a recycled row
            // keeps the date it showed before.
            if (chatMessageDTOS.get(position).getCreated_at() != null && !chatMessageDTOS.get(position).getCreated_at().equalsIgnoreCase("")) {
                try {

                    String da = utilities.formateCal(chatMessageDTOS.get(position).getCreated_at());
                    holder.tv_mychat_date.setText("" + da);
                } catch (Exception e) {
                    // an unparsable date clears the field
                    holder.tv_mychat_date.setText("");
                }
            }


        } else {
            // Mirrors the own-side branch, using the other party's views and the imagefrom
            // callback.
            holder.llChatOther.setVisibility(View.VISIBLE);
            holder.llChatMe.setVisibility(View.GONE);

            if (chatMessageDTOS.get(position).getFile() != null && !chatMessageDTOS.get(position).getFile().equalsIgnoreCase("")) {

                Picasso.with(context).
                        load("http://media.example/uploads/"+chatMessageDTOS.get(position).getFile() ) .
                        error(R.drawable.logo) .
                        into(holder.ivCaptureFrom);




                holder.ivCaptureFrom.setVisibility(View.VISIBLE);
                holder.llImageOther.setVisibility(View.VISIBLE);
            } else {


                Picasso.with(context).
                        load(R.drawable.logo).
                        error(R.drawable.logo) .
                        into(holder.ivCaptureFrom);

                holder.ivCaptureFrom.setVisibility(View.GONE);
                holder.llImageOther.setVisibility(View.GONE);
            }
            if (chatMessageDTOS.get(position).getMessage() != null && !chatMessageDTOS.get(position).getMessage().equalsIgnoreCase("")) {
                holder.tv_otherchat_msg.setText(chatMessageDTOS.get(position).getMessage());
                holder.tv_otherchat_msg.setVisibility(View.VISIBLE);
            } else {
                holder.tv_otherchat_msg.setVisibility(View.GONE);

            }

            // Unlike the own side, a formatting failure here keeps the previous date text.
            if (chatMessageDTOS.get(position).getCreated_at() != null && !chatMessageDTOS.get(position).getCreated_at().equalsIgnoreCase("")) {
                try {
                    String da = utilities.formateCal(chatMessageDTOS.get(position).getCreated_at());

                    holder.tv_otherchat_date.setText("" + da);
                } catch (Exception e) {
                    // an unparsable date leaves the field as it is
                }
            }
        }
        // Both listeners are set on every row. Views set to GONE receive no touches, so only the
        // visible side's callback can fire.
        holder.ivCaptureFrom.setOnClickListener(new OnItemClickListener(position, onImageFrom));
        holder.ivCaptureMe.setOnClickListener(new OnItemClickListener(position, onImageMe));

    }

    @Override
    public int getItemCount() {
        return chatMessageDTOS.size();
    }


    /**
     * Appends without notifying the RecyclerView. The caller must signal the insert before the row
     * appears.
     */
    public void add(ChatMessageDTO chatMessageDTO) {
        chatMessageDTOS.add(chatMessageDTO);
    }

    /**
     * Same as add: an image message goes into the one list like any other message.
     */
    public void addimage(ChatMessageDTO chatMessageDTO) {
        chatMessageDTOS.add(chatMessageDTO);
    }


    /**
     * Appends all messages in their list order, also without notifying.
     */
    public void add(List<ChatMessageDTO> list) {
        chatMessageDTOS.addAll(list);
    }

    /**
     * Holds both bubbles of a row, since binding chooses the visible side anew for every message.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_my_msg, tv_otherchat_msg, tv_mychat_date, tv_otherchat_date;
        LinearLayout llChatOther, llChatMe, llImageMe, llImageOther;
        ImageView ivCaptureMe, ivCaptureFrom;

        public MyViewHolder(View view) {
            super(view);
            ivCaptureMe = (ImageView) view.findViewById(R.id.iv_capture_me);

            ivCaptureFrom = (ImageView) view.findViewById(R.id.iv_capture_from);

            tv_my_msg = (TextView) view.findViewById(R.id.tv_my_msg);
            tv_mychat_date = (TextView) view.findViewById(R.id.tv_mychat_date);
            tv_otherchat_date = (TextView) view.findViewById(R.id.tv_otherchat_date);
            tv_otherchat_msg = (TextView) view.findViewById(R.id.tv_other_msg);
            llChatOther = (LinearLayout) view.findViewById(R.id.ll_chat_from);
            llChatMe = (LinearLayout) view.findViewById(R.id.ll_chat_me);

            llImageMe = (LinearLayout) view.findViewById(R.id.ll_image_me);
            llImageOther = (LinearLayout) view.findViewById(R.id.ll_image_other);

        }

    }


    /**
     * Writes the bitmap as a JPEG at quality 10 of 100 into ChatApp/media/images on external
     * storage, first deleting any file with the same name. The folders are created only when the
     * ChatApp folder is absent. Write errors are printed and swallowed.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String imageName) {
        File wallpaperDirectory;

        File file2 = new File(Environment.getExternalStorageDirectory() + "/ChatApp");
        if (!file2.exists()) {

            wallpaperDirectory = new File("/sdcard/ChatApp/media/images");
            wallpaperDirectory.mkdirs();
        }

        File file = new File(new File("/sdcard/ChatApp/media/images"), imageName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 10, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Decodes with Base64.DEFAULT flags, then decodes the bytes as an image. It returns null when
     * Base64 decoding throws, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
