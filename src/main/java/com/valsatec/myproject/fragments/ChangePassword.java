/*
 * Lets a signed-in user change the account password from three text fields. Tapping the change
 * button reads the fields, and isValid checks them in order, showing a dialog for the first
 * failure. callChangePasswordApi then encrypts the old and new passwords with MCrypt, hex-encodes
 * them and sends them with the session's auth token through YourAsyncTask. On success the response
 * listener stores the new password in the session user and shows a dialog whose OK button leaves
 * the screen; on failure it shows the server's message. When the session has no web service
 * directory yet, the call starts BaseUrlTask instead and asks the user to check the connection.
 */
package com.valsatec.myproject.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Changes password
 */
public class ChangePassword extends BaseFragment implements
        View.OnClickListener, AppConstants {

    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private TextView tvChangePassword;

    /**
     * onClick copies the field values here on each tap, and isValid reads them here because it
     * takes no arguments.
     */
    private String currentPassword = "", newPassword = "", confirmPassword = "", seCrPass ="";
    private MCrypt mcrypt;
    HashMap<String, String> hashMap;
    View view;
    /**
     * Filled from the last server response in the listener; success chooses between the success
     * dialog and the error dialog.
     */
    private boolean success;
    private String message;

    private int code;
    Utilities utilities;
    AppSession appSession;
    Context context;
    UserDTO userDTO;

    Bundle bundle;
    Fragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_change_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        // One MCrypt instance encrypts both passwords of every request.
        mcrypt = new MCrypt();

        initToolbar();
        initView(view);

        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).hideBell();
        ((MainActivity)context).hideDelete();
        ((MainActivity)context).hideSpinner();

    }

    private void initToolbar(){
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton(getResources().getString(R.string.change_password));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    void initView(View view) {
        etCurrentPassword = (EditText) view.findViewById(R.id.et_current_password);
        etNewPassword = (EditText) view.findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        tvChangePassword = (TextView)view.findViewById(R.id.tv_change_password);

        tvChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_change_password:
                currentPassword = etCurrentPassword.getText().toString();
                // An empty current-password field is replaced by a fixed placeholder text. At 11
                // characters it passes the non-blank and 6 to 20 length checks in isValid, and it
                // is sent as the old password.
                if(currentPassword.isEmpty() || currentPassword.length() == 0){
                    currentPassword = "No pASSWORD";
                }
                newPassword = etNewPassword.getText().toString();
                confirmPassword = etConfirmPassword.getText().toString();
                // The confirmation value is what gets sent as the new password; isValid has
                // already required it to equal the new-password field.
                if(isValid()){
                    if (!utilities.isNetworkAvailable())
                        utilities.dialogOK(getActivity(), "", getResources()
                                        .getString(R.string.network_error),
                                getString(R.string.ok), false);
                    else
                        callChangePasswordApi(currentPassword, confirmPassword);
                }
                break;
        }
    }

    /**
     * Checks current, new and confirm in that order, each for being non-blank after trimming and
     * for an untrimmed length of 6 to 20, then checks that confirm equals new. The first failure
     * shows its message, focuses that field and returns false. For example, a five-letter new
     * password shows the valid-password message and focuses the new-password field, while six
     * spaces fail the blank check rather than the length check.
     */
    public boolean isValid() {
        if (currentPassword.trim().length() == 0) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_current_password), "OK",
                    false);
            etCurrentPassword.requestFocus();
            return false;
        } else if (currentPassword.length() < 6
                || currentPassword.length() > 20) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_valid_password), "OK",
                    false);
            etCurrentPassword.requestFocus();
            return false;
        }
        if (newPassword.trim().length() == 0) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_new_password), "OK",
                    false);
            etNewPassword.requestFocus();
            return false;
        } else if (newPassword.length() < 6
                || newPassword.length() > 20) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_valid_password), "OK",
                    false);
            etNewPassword.requestFocus();
            return false;
        }
        if (confirmPassword.trim().length() == 0) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_confirm_password), "OK",
                    false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (confirmPassword.length() < 6
                || confirmPassword.length() > 20) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.please_enter_valid_password), "OK",
                    false);
            etConfirmPassword.requestFocus();
            return false;
        }
        if (!confirmPassword.equals(newPassword)) {
            utilities.dialogOK(getActivity(), "",
                    getResources().getString(R.string.your_confirm_pass_doesnot), "OK",
                    false);
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void showDialog(String message) {

        // Builds an untitled dialog that does not close on an outside touch. Its window background
        // is transparent, so only the layout's own drawing shows.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_ok);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);

        tvMessage.setText(message);

        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                // Closes the dialog, then triggers the activity's back action to leave this
                // screen.
                getActivity().onBackPressed();
            }
        });
        dialog.show();
    }

    void callChangePasswordApi(String oldPassword, String newPassword) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources()
                            .getString(R.string.network_error),
                    getString(R.string.ok), false);
        } else {
            // The chain short-circuits, so a null getUrls goes to the else branch; when getUrls is
            // non-null, its getResult must also be non-null.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                    !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                // Each entry is a name/value pair. The list holds old_password and then
                // new_password, each value being the MCrypt ciphertext written as hex.
                ArrayList<HashMap<String, String>> listData_head = new ArrayList<>();

                try {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "old_password");
                    hashMap.put("value", MCrypt.bytesToHex(mcrypt.encrypt(oldPassword)));

                    listData_head.add(hashMap);

                    hashMap = new HashMap<>();
                    hashMap.put("name", "new_password");
                    hashMap.put("value", MCrypt.bytesToHex(mcrypt.encrypt(newPassword)));

                    listData_head.add(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            // Only a JSON object is handled. An array or plain text leaves the
                            // screen unchanged, and a parse exception does the same apart from the
                            // printed trace.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(response);

                                // The opt getters give 0, an empty string and false for missing
                                // keys, so a response without a success key is treated as a
                                // failure.
                                code = responseObject.optInt("code");
                                message = responseObject.optString("message");
                                success = responseObject.optBoolean("success");

                                Gson gson = new Gson();
                                UserDTO resultUser = null;

                                if (responseObject.optJSONObject("result") != null)
                                    resultUser = gson.fromJson(responseObject.optJSONObject("result").toString(), UserDTO.class);

                                if (success == true) {
                                    // show dialog when the change succeeded
                                    UserDTO user = appSession.getUser();
                                    // newPassword here is the method parameter holding the
                                    // confirmation value, not the field of the same name.
                                    // appSession.getUser must return a user at this point.
                                    user.setPassword(newPassword);
                                    appSession.setUser(user);

                                    // The regex removes anything between angle brackets, so
                                    // "<b>Password changed</b>" becomes "Password changed".
                                    showDialog(message.replaceAll("\\<[^>]*>", ""));
                                } else {
                                    Utilities.hideKeyboard();
                                    utilities.dialogOK(context, "",
                                            message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The request URL is the session's web service directory with the change-password
                // path appended, and the auth token is passed as a string.
                YourAsyncTask asyncTask = new YourAsyncTask(context, listener,
                        listData_head, "" + appSession.getUser().getAuthToken(), true);
                asyncTask.execute(appSession.getUrls().getResult()
                        .getWebServiceDirectory() + "auth2/change_password");
            }
            else {
                // Starts BaseUrlTask against a fixed backend address and tells the user to check
                // the connection. The change itself is not sent in this call, so the user has to
                // tap again.
                new BaseUrlTask(getActivity(), false).execute("https://api.carrepair.example/backend/api/auth2/baseUrl", "", "", "");
                utilities.dialogOK(getActivity(), "", getResources()
                                .getString(R.string.check_connection),
                        getString(R.string.ok), false);
            }
        }
    }
}
