/*
 * Keeps a socket.io connection to a chat server for a customer user and sends that user's messages
 * to an admin. The constructor opens the socket at once, and on each connect the listener logs the
 * customer in with a loginUser event. A connectResponse event then triggers a request for the
 * message history with to_admin. sendMessageToServer builds a to/from/msg/msgDate JSON payload and
 * emits it, and close disconnects. The to_admin field is shared between sending and the history
 * request.
 */
package com.valsatec.myproject.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.valsatec.myproject.dto.ChatMessageDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyChat implements AppConstants
{
   /**
    * Replaced on each connectSocket call; the listener callbacks read this field, so they always
    * act on the current socket.
    */
   private Socket socket;
   /**
    * Id of the admin the chat targets; read by the connectResponse listener and refreshed before
    * each send.
    */
   private String to_admin;
   private AppSession appSession;
   private Context context;

   public MyChat(Context context)
   {
       this.context  = context;
       appSession = new AppSession(this.context);
       connectSocket();

       // A null admin id and an empty one both fall back to "1".
       if (appSession.getUser().getAdminId() != null && !appSession.getUser().getAdminId().isEmpty())
       {
           to_admin = appSession.getUser().getAdminId();
       }
       else
       {
           to_admin = "1";
       }

   }


    public void sendMessageToServer(Bundle bundle)
    {
        // Stays empty when the bundle is null or has no "msg" key, and an empty message is still
        // sent.
        String message = "";

        if (bundle != null && bundle.containsKey("msg"))
        {
            message  = bundle.getString("msg");
        }


        // Re-read on every send so a change to the session user's admin id takes effect without
        // building a new MyChat.
        if (appSession.getUser().getAdminId() != null && !appSession.getUser().getAdminId().isEmpty())
        {
            to_admin = appSession.getUser().getAdminId();
        }
        else
        {
            to_admin = "1";
        }

        try
        {
            JSONObject object = new JSONObject();

            JSONObject to = new JSONObject();
            to.put("id",to_admin);
            to.put("type","Admin");

            object.put("to",to);

            JSONObject from = new JSONObject();
            from.put("id",appSession.getUser().getId());
            from.put("type","Customer");
            object.put("from",from);

            object.put("msg",message);
            Date date = new Date();
            // HH is the 24-hour clock, so 2 PM becomes 14; the time uses the device's default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            object.put("msgDate",sdf.format(date)+ "");


            JSONArray params = new JSONArray();
            params.put(object);

            Log.v("Chat Message"," "+object);
            // The object is emitted on its own; any JSON or session failure above is only logged,
            // and nothing is sent.
            socket.emit("send_message", object);


        }catch (Exception ex)
        {
            Log.v("EXception ", " "+ex);
        }

    }




    /**
     * Builds a fresh socket with its own manager (forceNew) and automatic reconnection off, so
     * recovery depends on the listeners below calling connect again.
     */
    public void connectSocket()
    {


        try
        {
            socket = null;
        }
        catch (Exception ex)
        {
            Log.v("User Exception "," "+ex);
        }

        try
        {
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.reconnection = false;



            String TEST_SERVER = "https://chat.example:3000";


            socket = IO.socket(TEST_SERVER, opts);

            socket.connect();


            // Each successful connect logs the user in again through connectUser.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    Log.v("User ","connect "+args);
                    connectUser();

                }
            });

            // Timeout, failed reconnect, error and connect error all call connect again at once,
            // with no delay or retry limit.
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    Log.v("User Socket Excetion", "TimeOut");
                    socket.connect();
                }
            });

            socket.on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    Log.v("User Socket Excetion","ReConnect Error");
                    socket.connect();
                }
            });


            socket.on(Socket.EVENT_ERROR, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    Log.v("User Socket Excetion","Connect Error");
                    // The toast is posted to the main looper because socket callbacks do not run
                    // on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Connection to Chat Server Failed", Toast.LENGTH_SHORT).show());
                    socket.connect();
                }
            });



            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    Log.v("User Socket Excetion","Connect Error");
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Connection to Chat Server Failed", Toast.LENGTH_SHORT).show());
                    socket.connect();
                }
            });

            // After the login reply, asks for the history between this user (my_id) and to_admin;
            // a failure here is silently ignored.
            socket.on("connectResponse", new Emitter.Listener() {
                @Override
                public void call(Object... args) {




                    try
                    {

                        JSONObject object = new JSONObject();
                        object.put("my_id", appSession.getUser().getId());
                        object.put("id",to_admin);
                        object.put("type","Customer");


                        Log.v("Chat History Response", "1234");
                        socket.emit("get_message_history", object);
                    }catch (Exception ex)
                    {

                    }
                }
            });


            socket.on("send_message_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.v ("Chat History Response"," "+args[0]);

                    try
                    {

                        // The reply in args[0] is parsed from its string form; a parse failure is
                        // only logged.
                        JSONObject obj = new JSONObject(args[0].toString());

                        Gson gson = new Gson();
                        ChatMessageDTO messagesList = new ChatMessageDTO();

                        JSONArray array = obj.optJSONArray("data");


                    }catch (Exception ex)
                    {
                        Log.v("EXception ", ""+ex);
                    }


                }
            });

            socket.on("end_chat_typing_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });


        }
        catch (Exception ex)
        {
            Log.v("User Socket Exception"," "+ex);
            // This toast is shown directly, so connectSocket must run on a thread with a looper,
            // such as when the constructor is called from the UI.
            Toast.makeText(context, "Connection to Chat Server Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Announces the session user under user_id with user_type "Customer"; a failure is logged and
     * reported with a toast.
     */
    public void connectUser()
    {
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", appSession.getUser().getId());
            object.put("user_type", "Customer");

            JSONArray params = new JSONArray();
            params.put(object);

            Log.v("User Login Object rece", "==> " + object);
            socket.emit("loginUser", object);

        }catch (Exception ex)
        {
            Log.v("Socket Exception ==> ", " "+ex);
            Toast.makeText(context, "Connection to Chat Server Failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Disconnects only a socket that is currently connected. The field keeps its reference, and a
     * later connectSocket call replaces it.
     */
    public void close()
    {
        if ( socket != null && socket.connected())
        {
            socket.disconnect();
        }
    }
}
