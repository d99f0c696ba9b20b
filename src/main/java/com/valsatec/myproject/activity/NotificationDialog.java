/*
 * Shows a notification in a small dialog-styled activity, with the title and the message (or the
 * chat text) taken from the launching intent's extras. When created, it also broadcasts a "notify"
 * action carrying the type, before the user answers. Cancel just closes it. OK closes it for
 * SHOP_CUSTOM_MSG and otherwise opens MainActivity in a fresh task with all the original extras.
 * The back key and outside touches are ignored.
 */
package com.valsatec.myproject.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.Utilities;

public class NotificationDialog extends FragmentActivity implements AppConstants, View.OnClickListener {

    private Context context = this;
    private TextView tvMessage, tvTitle, tvYes, tvNo;
    /**
     * The text fields start as empty strings, so the views show nothing instead of failing when
     * the activity starts without extras.
     */
    String title = "";
    String message = "";
    /**
     * Read without a default, so this becomes null when the extra is absent; both checks of it
     * test for null first.
     */
    String type = "";
    String locationkey = "";
    String requestId = "";
    String chatMsg = "";
    String estimateId = "";
    String appointmentId = "";
    AppSession appSession;
    Utilities utilities;
    /**
     * Kept so the OK button can forward every received extra to MainActivity; it stays null when
     * the intent had no extras.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_box_confirm);
            appSession = new AppSession(NotificationDialog.this);
            utilities = Utilities.getInstance(NotificationDialog.this);

            // Together with the empty onBackPressed, this means only the two buttons can close the
            // dialog.
            setFinishOnTouchOutside(false);

            Window window = getWindow();
            // Wrapping the window to its content with a transparent background makes the layout
            // float like a dialog instead of filling the screen.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Dialog dialog = new Dialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvMessage = (TextView) findViewById(R.id.tv_message);
            // Lets a long message scroll inside its TextView.
            tvMessage.setMovementMethod(new ScrollingMovementMethod());
            tvNo = (TextView) findViewById(R.id.tv_no);
            tvNo.setOnClickListener(this);
            tvNo.setText(getResources().getString(R.string.cancel));
            tvYes = (TextView) findViewById(R.id.tv_yes);
            tvYes.setOnClickListener(this);
            tvYes.setText(getResources().getString(R.string.ok));

            bundle = getIntent().getExtras();
            if (bundle != null) {
                type = bundle.getString("type");
                title = bundle.getString("title", "");
                message = bundle.getString("message", "");
                chatMsg = bundle.getString("chatmsg", "");
                estimateId = bundle.getString("estimate_id");
                appointmentId = bundle.getString("appointmentId");

                // Sent each time the activity is created with extras, so receivers of "notify"
                // learn the type as soon as the dialog appears, not when it is answered.
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setAction("notify");
                sendBroadcast(intent);
            }


            // Chat notifications show the chatmsg extra in place of message. A missing extra is
            // read as an empty string.
            if (type != null && type.equals("CHAT_MESSAGE_NOTIFY")) {
                tvMessage.setText("" + chatMsg);
            } else
                tvMessage.setText("" + message);
            tvTitle.setText("" + title);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty, so the back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                finish();
                break;

            case R.id.tv_yes:

                // For shop custom messages, OK only dismisses, the same as Cancel.
                if (type != null && type.equals("SHOP_CUSTOM_MSG")) {
                    finish();
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK with MULTIPLE_TASK starts MainActivity in a new task even if one
                    // already exists, and EXCLUDE_FROM_RECENTS keeps that task out of the
                    // recent-apps list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Passes on the same extras, so MainActivity receives the type and ids that
                    // came with the notification.
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                break;
        }

    }
}
