/*
 * Runs a live chat with one shop. onViewCreated sets up the list and opens a fresh socket, whose
 * listeners chain login, the history request and the display of messages. Server answers arrive on
 * the socket's thread, are parsed there, and are then applied to the shared messages list on the
 * UI thread. Text from the input box and photos returned by the image picker go out through
 * sendMessage. The socket's listeners are removed and it is closed together with the view.
 */
package com.valsatec.myproject.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.adapter.ChatAdapter;
import com.valsatec.myproject.dto.ChatMessageDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.OnItemClickListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat with one shop ("shop_id", "shop_name") over the chat server's socket.io, with the same
 * events as MyChat: loginUser, then get_message_history for the thread; send_message sends a text
 * or an image (Base64 JPEG in "image"). The server answers the history with
 * get_message_history_response and each new message with send_message_response, both
 * {"data": [messages]}.
 */
public class ChatFragment extends BaseFragment implements AppConstants, View.OnClickListener {

    /** MainActivity hands the results of 141 (camera) and 142 (gallery) back to the tag "ChatFragment". */
    static final int REQUEST_CAMERA = 141;

    private Context context;
    private String shopId = "", shopName = "", myId = "";
    private Socket socket;
    private RecyclerView rvChat;
    private EditText etChat;
    /**
     * Final and owned by the fragment, so it outlives any one view; the same list is handed to
     * ChatAdapter and is cleared for each new view and each history answer.
     */
    private final ArrayList<ChatMessageDTO> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shop_id", "");
            shopName = getArguments().getString("shop_name", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chatfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Requires a stored user; this id is the sender on every emit and one of the two ids the
        // live-message filter accepts.
        myId = new AppSession(context).getUser().getId();
        AddEstimate.initToolbar(context, shopName);
        rvChat = (RecyclerView) view.findViewById(R.id.rv_chat);
        etChat = (EditText) view.findViewById(R.id.et_chat);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.btn_image).setOnClickListener(this);
        rvChat.setLayoutManager(new LinearLayoutManager(context));
        // A fragment returning from the back stack still holds the old entries, so they are
        // dropped before the new adapter sees the list.
        messages.clear();
        // onImage is passed for both of the adapter's click callbacks.
        chatAdapter = new ChatAdapter(context, messages, onImage, onImage);
        rvChat.setAdapter(chatAdapter);
        connect();
    }

    /**
     * Opens the tapped message's file in a plain dialog and falls back to the app logo when the
     * load fails.
     */
    private final OnItemClickListener.OnItemClickCallback onImage = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Dialog dialog = new Dialog(context);
            ImageView imageView = new ImageView(context);
            Picasso.with(context).load("http://media.example/uploads/" + messages.get(position).getFile()).error(R.drawable.logo).into(imageView);
            dialog.setContentView(imageView);
            dialog.show();
        }
    };

    private void connect() {
        try {
            IO.Options opts = new IO.Options();
            // forceNew gives this screen its own connection, and with reconnection off a dropped
            // socket stays down until the view is created again.
            opts.forceNew = true;
            opts.reconnection = false;
            socket = IO.socket("https://chat.example:3000", opts);
            // The events run in this order: connecting sends loginUser, the server's
            // connectResponse triggers the history request, and the two response events feed show.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    emit("loginUser", "user_id", myId, "user_type", "Customer");
                }
            });
            socket.on("connectResponse", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    emit("get_message_history", "my_id", myId, "id", shopId, "type", "Customer");
                }
            });
            socket.on("get_message_history_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    show(args[0], true);
                }
            });
            socket.on("send_message_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    show(args[0], false);
                }
            });
            // The listeners are registered before connecting so that the first events cannot be
            // missed.
            socket.connect();
        } catch (Exception e) {
            // A bad server address or any other setup error is only logged, and the chat stays
            // empty.
            Log.v("Chat socket", " " + e);
        }
    }

    /**
     * Builds a flat object from alternating keys and values, so ("a", "1", "b", "2") gives
     * {"a":"1","b":"2"}. An odd count throws at the last key; this is logged and nothing is sent.
     */
    private void emit(String event, String... keyValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1]);
            }
            socket.emit(event, object);
        } catch (Exception e) {
            Log.v("Chat socket", " " + e);
        }
    }

    /**
     * Shows the messages of {"data": [...]}: the whole thread, or new ones of this conversation
     * (sent by me or by the shop) appended.
     */
    private void show(Object arg, final boolean history) {
        try {
            // A payload without "data" leaves data null, so the next line throws and the answer is
            // only logged.
            JSONArray data = new JSONObject(arg.toString()).optJSONArray("data");
            final ArrayList<ChatMessageDTO> list = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<ChatMessageDTO>>() {}.getType());
            // Socket callbacks run off the main thread, and an answer that arrives after the
            // fragment is detached is dropped here.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (history) {
                        messages.clear();
                    }
                    for (ChatMessageDTO message : list) {
                        // History is taken whole. A live message is kept only if this shop or this
                        // user sent it, so a message from another shop is skipped.
                        if (history || shopId.equals(message.getSender_id()) || myId.equals(message.getSender_id())) {
                            chatAdapter.add(message);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls to the newest message; an empty thread is left alone because
                    // position -1 is not valid.
                    if (!messages.isEmpty()) {
                        rvChat.scrollToPosition(messages.size() - 1);
                    }
                }
            });
        } catch (Exception e) {
            Log.v("Chat response", " " + e);
        }
    }

    /** Emits send_message {to: the shop, from: me, msg, msgDate[, image]}. */
    private void sendMessage(String text, String image) {
        try {
            JSONObject to = new JSONObject();
            to.put("id", shopId);
            to.put("type", "Shop");
            JSONObject from = new JSONObject();
            from.put("id", myId);
            from.put("type", "Customer");
            JSONObject object = new JSONObject();
            object.put("to", to);
            object.put("from", from);
            object.put("msg", text);
            // The timestamp uses the device clock and its default time zone.
            object.put("msgDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // Text messages leave the image key out, while photos are sent with an empty msg plus
            // the image.
            if (image != null) {
                object.put("image", image);
            }
            // Nothing is appended locally, so the thread only changes when a send_message_response
            // comes back.
            socket.emit("send_message", object);
        } catch (Exception e) {
            Log.v("Chat send", " " + e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Blank or whitespace-only text is ignored, and the box is cleared only when
                // something was sent.
                String text = etChat.getText().toString().trim();
                if (!text.isEmpty()) {
                    sendMessage(text, null);
                    etChat.setText("");
                }
                break;
            case R.id.btn_image:
                AddEstimate.pickImage(getActivity(), REQUEST_CAMERA);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result delivered here is read as a picked image; a
        // cancelled or unreadable pick gives null and nothing is sent.
        Bitmap bitmap = AddEstimate.readImage(context, resultCode, data);
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // NO_WRAP keeps the Base64 text on one line, and JPEG quality 80 keeps the upload
            // smaller than full quality.
            sendMessage("", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (socket != null) {
            // off() removes every listener first, so no late answer reaches show after the view is
            // gone.
            socket.off();
            socket.disconnect();
        }
    }
}
