/*
 * Provides a text console for sending raw OBD commands through the Bluetooth service and showing
 * the replies. The views are held in static fields, so the static display and clear methods can
 * update whichever console is on screen from any caller. These methods do nothing while the fields
 * are null. Tapping the message field strips leading prompts, echoes the command to the scrolling
 * log, sends it through BtOBDService and appends the reply. When the reply holds a known error
 * text, it also puts a hint in the status field.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatec.myproject.BtOBDService;
import com.valsatec.myproject.R;
import com.valsatec.myproject.btDataRec;
import com.valsatec.myproject.util.BaseFragment;

/**
 * Diagnostics console for sending OBD messages
 */

public class Console extends BaseFragment implements View.OnClickListener {

    /**
     * Static fields let the static display methods run without an instance. They are null until
     * onViewCreated runs and after onDestroyView, and otherwise point to the views of the last instance created.
     */
    private static Context context;
    private static TextView diagmsgView;
    private static EditText diagtextStatusEntry, textDiagEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_console, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        diagtextStatusEntry = (EditText) view.findViewById(R.id.editDiagTextStatus);
        textDiagEntry = (EditText) view.findViewById(R.id.editDiagTextMsg);
        diagmsgView = (TextView) view.findViewById(R.id.textDiagView1);
        // Lets the log view scroll as displayDiagList appends lines to it.
        diagmsgView.setMovementMethod(new ScrollingMovementMethod());

        initiView(view);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // The fields are cleared only when the log field still points to this instance's view,
        // compared by reference. A console created later therefore keeps its fields when an older
        // one is destroyed.
        if (root != null && diagmsgView == root.findViewById(R.id.textDiagView1)) {
            context = null;
            diagmsgView = null;
            diagtextStatusEntry = null;
            textDiagEntry = null;
        }
        super.onDestroyView();
    }

    private void initiView(View view) {
        textDiagEntry.setOnClickListener(this);

        // Seeds the message field with the prompt that onClick strips off.
        textDiagEntry.setText(">");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editDiagTextMsg:
                // Leading ">" prompts are not part of the command; the field then shows the
                // prompt and the command sent.
                String diagmsg = textDiagEntry.getText().toString().replaceFirst("^>+", "");
                textDiagEntry.setText(">" + diagmsg);
                // For a field holding ">>abc", "abc" is sent and the field then shows ">abc".
                diagreadOBDData(diagmsg);
                break;
        }
    }

    private void setupEditDiagText(View view) {
        textDiagEntry = (EditText) view.findViewById(R.id.editDiagTextMsg);
        textDiagEntry.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key-down event, not only Enter, sends the whole field text and clears the
                // field; other actions return false so the key is handled normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    String diagmsg = textDiagEntry.getText().toString();
                    diagreadOBDData(diagmsg);
                    textDiagEntry.setText("");
                    return true;
                }
                return false;
            }
        });
    }

    public void displayDiagToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void displayDiagToastStatic(String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void displayDiagList(String message) {
        if (message != null && diagmsgView != null)
            diagmsgView.append(message + "\n");
    }

    public static void displayDiagStatusText(String statustext) {
        if (diagtextStatusEntry == null)
            return;
        // Because the field is cleared first, a null status leaves it empty.
        diagtextStatusEntry.setText("");
        if (statustext != null)
            diagtextStatusEntry.setText(statustext);
    }

    /**
     * The argument is ignored; the field is always emptied when it exists.
     */
    public static void clearDiagStatusText(String statustext) {
        if (diagtextStatusEntry != null)
            diagtextStatusEntry.setText("");
    }

    public static void displayDiagMsgText(String diagMsgtext) {
        if (diagMsgtext != null && textDiagEntry != null)
            textDiagEntry.setText(diagMsgtext);
    }

    public static void clearDiagMsgText(String diagMsgText) {
        if (textDiagEntry != null)
            textDiagEntry.setText("");
    }

    public static void displayDiagMsg(String diagMsg) {
        displayDiagList(diagMsg);
    }

    public btDataRec diagreadOBDData(String readdiagMsg) {
        btDataRec returnValue = null;
        // The command is echoed to the log before sending, whether or not the send succeeds.
        displayDiagList(readdiagMsg);

        // Send the request over Bluetooth, then read back the response

        if (BtOBDService.sendOBDMessage(readdiagMsg) == true) {

            returnValue = BtOBDService.diagOBDIOreadOBD(readdiagMsg);

            // Decodes the first length bytes of the reply buffer with the platform default
            // charset; returnValue must not be null here.
            String recvdMessage = new String(returnValue.buffer, 0, returnValue.length);

            // OBDReadError is tested before Unable, so a reply holding both texts gets the
            // Bluetooth hint. Every reply is appended to the log either way.
            if (recvdMessage.contains("OBDReadError")) {
                displayDiagStatusText("OBD Disconnected, Please Turn ON Bluetooth\n");
                displayDiagList(recvdMessage);
            } else if (recvdMessage.contains("Unable")) {
                displayDiagStatusText("Is OBD connected and Ignition ON?");
                displayDiagList(recvdMessage);
            } else {
                displayDiagList(recvdMessage);
            }

        }
        return returnValue;
    }

}
