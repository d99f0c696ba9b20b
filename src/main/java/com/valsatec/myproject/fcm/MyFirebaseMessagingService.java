/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed token is stored in AppSession, and each
 * data message has its known keys copied into instance fields, wakes the screen, and is routed by
 * whether this app's package owns the top running task. In the foreground, CHAT_MESSAGE_NOTIFY and
 * SERVER_MSG become broadcasts with the actions "chatnotify" and "servermsg", and any other type
 * opens NotificationDialog with the fields as extras and then broadcasts "shopmsg". In the
 * background the same fields go into a MainActivity intent that sendNotification wraps in a system
 * notification. sendNotification reads title and message from the fields, so it must run after
 * parsing in the same call. getBitmapFromURL downloads and decodes an image.
 */
package com.valsatec.myproject.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.activity.NotificationDialog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements AppConstants {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These fields are reset at the start of each message, so a key missing from this payload
     * leaves its field empty.
     */
    private String title = "", message = "",type = "",vehicleId = "",estimateId = "",userId = "",filename = "",chatMsg = "",senderid ="",shopId = "",appointmentId = "";
    private AppSession appSession;

    boolean  isCalling = false;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        // A fresh AppSession is built here because the appSession field is only assigned in
        // onMessageReceived.
        new AppSession(getApplicationContext()).setFCMToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        appSession = new AppSession(getApplicationContext());
        title = message = type = vehicleId = estimateId = userId = filename = chatMsg = senderid = shopId = appointmentId = "";
        Log.d(TAG, "Body : " + remoteMessage.getData().toString());

        Map<String, String> data = remoteMessage.getData();

        // An empty data map skips all parsing; everything below then uses the empty field
        // values.
        if (!remoteMessage.getData().isEmpty()) {
            // The lowercase key wins when both spellings are present: {"title":"A","Title":"B"}
            // leaves title as "A". The same precedence holds for message and type.
            if (data.containsKey("title")) {
                title = data.get("title");
            } else if (data.containsKey("Title")) {
                title = data.get("Title");
            }

            if (data.containsKey("message")) {
                message = data.get("message");
            } else if (data.containsKey("Message")) {
                message = data.get("Message");
            }
            if (data.containsKey("type")) {
                type = data.get("type");
            } else if (data.containsKey("Type")) {
                type = data.get("Type");
            }
            // The remaining keys have only one accepted spelling; a capitalized variant is ignored
            // and the field stays "".
            if (data.containsKey("users_id")) {
                userId = data.get("users_id");
            }
            if (data.containsKey("vehicle_id")) {
                vehicleId = data.get("vehicle_id");
            }
            if (data.containsKey("estimate_id")) {
                estimateId = data.get("estimate_id");
            }


            if (data.containsKey("filename")) {
                filename = data.get("filename");
            }
            if (data.containsKey("appointment_id")) {
                appointmentId = data.get("appointment_id");
            }

            // The payload key "msg" is forwarded under the extra name "chatmsg", not "msg".
            if (data.containsKey("msg")) {
                chatMsg = data.get("msg");
            }
            // sender_id carries a JSON object, and only its "id" becomes shopId. optString gives
            // "" when "id" is absent. Unparseable JSON is only logged, and shopId stays empty.
            if (data.containsKey("sender_id")) {
                senderid = data.get("sender_id");
                try {
                    JSONObject obj = new JSONObject(senderid);
                    shopId = obj.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT and FULL with ACQUIRE_CAUSES_WAKEUP turn the screen on when the message
        // arrives, and ON_AFTER_RELEASE keeps it lit briefly after release. The lock has no
        // timeout and is released at the end of this method.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getClass().getName());
        wakeLock.acquire();


        ActivityManager mngr = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // The maximum task count passed is the number of running app processes, but only the first
        // returned task is inspected below.
        Iterator<ActivityManager.RunningTaskInfo> taskIterator = mngr.getRunningTasks(mngr.getRunningAppProcesses().size()).iterator();

        // the app is in the foreground when its package owns the top task
        boolean isActivityFound = taskIterator.hasNext()
                && taskIterator.next().topActivity.getPackageName().equals(this.getApplicationContext().getPackageName());

        if (isActivityFound) {
            // Chat notifications send only the type, so a receiver must fetch the chat content
            // itself.
            if (type != null && type.equals("CHAT_MESSAGE_NOTIFY")) {
                Intent mIntent = new Intent();
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setAction("chatnotify");
                sendBroadcast(intent);
            } else if (type != null && type.equals("SERVER_MSG")) {
                Intent mIntent = new Intent();
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("message", message);
                intent.setAction("servermsg");
                sendBroadcast(intent);
            } else {

                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; with
                // MULTIPLE_TASK each message can open its own dialog task, and
                // EXCLUDE_FROM_RECENTS keeps those tasks out of the recents list.
                Intent iTemp = new Intent(getBaseContext(), NotificationDialog.class);
                Bundle bundle = new Bundle();

                bundle.putString("title", title);
                bundle.putString("filename", filename);
                bundle.putString("type", type);
                bundle.putString("vehicle_id", vehicleId);
                bundle.putString("estimate_id", estimateId);
                bundle.putString("users_id", userId);
                bundle.putString("message", message);
                bundle.putString("chatmsg", chatMsg);
                bundle.putString("shop_id", shopId);//parsed from sender_id:{"id":<shopid>}
                bundle.putString("appointmentId", appointmentId);

                iTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                iTemp.putExtras(bundle);

                startActivity(iTemp);

                // The "shopmsg" broadcast goes out after the dialog is started and carries only
                // type and title.
                Intent mIntent = new Intent();
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("title", title);
                intent.setAction("shopmsg");
                sendBroadcast(intent);

            }
        } else {
            // In the background the activity is not launched directly; the intent, with the same
            // extras except that "chatmsg" comes earlier, only runs when the user taps the
            // notification.
            Intent iTemp = new Intent(getBaseContext(), MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("filename", filename);
            bundle.putString("type", type);
            bundle.putString("chatmsg", chatMsg);
            bundle.putString("vehicle_id", vehicleId);
            bundle.putString("estimate_id", estimateId);
            bundle.putString("users_id", userId);
            bundle.putString("message", message);

            bundle.putString("shop_id", shopId);
            bundle.putString("appointmentId", appointmentId);


            iTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            iTemp.putExtras(bundle);

            // sendNotification takes the title and text from the parsed title and message fields,
            // so either key spelling shows notification text.
            sendNotification(remoteMessage.getData(), iTemp);
        }
        // Release pairs with the acquire above; both branches reach it when no exception is
        // thrown.
        wakeLock.release();


    }

    /**
     * Builds and posts one auto-cancelling notification with the default notification sound; the
     * title and text come from the fields, not from the body map.
     */
    private void sendNotification(Map<String, String> body, Intent intent) {

        // Using the current time as request code keeps each PendingIntent distinct. PendingIntent
        // matching ignores extras, so with flags 0 a repeated request code would reuse the earlier
        // intent and its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                (int) System.currentTimeMillis(), intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

        // setColor only affects the notification accent from Lollipop onward, so it is applied
        // just there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setColor(getResources().getColor(R.color.app_gray_light));
        }

        try {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentIntent(pendingIntent);
        // BigTextStyle shows the full message when the notification is expanded, where the content
        // text alone would be cut to one line.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is the millisecond clock truncated to int, so successive messages
        // stack rather than replace each other. Two messages within the same millisecond would
        // share an id.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Opens an HTTP connection, decodes the response body and returns the Bitmap. It returns null
     * when an IOException occurs, which includes MalformedURLException, or when BitmapFactory
     * cannot decode the stream. The inner finally closes the stream before the outer one
     * disconnects. The call does network I/O on the calling thread, so it must not run on the main
     * thread.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
