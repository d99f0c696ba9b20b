/*
 * Shows the signed-in user's stored profile in editable fields, checks the edits and posts them to
 * the web service's auth/edit_profile endpoint. onViewCreated binds the views, hides several
 * MainActivity toolbar items and fills the fields from the AppSession user. Tapping save copies
 * the trimmed field text into instance fields; isValid checks those same fields in a fixed order,
 * and callUpdateApi sends them as form data through YourAsyncTask. On a successful reply the
 * session user is overwritten with the submitted values, while an expired-token reply clears the
 * session user and login flag.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyProfile extends BaseFragment implements View.OnClickListener, AppConstants {
    private AppSession appSession;
    private Context context;
    /**
     * Bound in intiView, so they are null until onViewCreated has run.
     */
    private EditText etMobileNumber, etEmergencyPhone, etEmergencyEmail, etEmail, etFirstName, etLastName, etUserId;
    private TextView tv_change_password;
    private RelativeLayout rl_main;
    private Utilities utilities;
    /**
     * Holders for the trimmed field text; onClick writes them and isValid reads them, so they must
     * be filled before validation runs.
     */
    String latitude = "", longitude = "", ip = "", userId = "", firstName = "", lastName = "", email = "", phoneCountryCode = "", phone = "", emergencyEMail = "", emergencyPhone = "", deviceId = "", device_id = "",
            device_type = "", notification_id = "", app_version = "", deviceType = "", appVersion = "", notiificationId = "", gender = "male", zipcode = "";

    private TextView tvUpdateProfile;
    /**
     * keyDel is set to 1 by either phone watcher when it sees its text get shorter.
     */
    int keyDel = 0;
    /**
     * Last text length seen by a phone watcher; both watchers read and write this one value.
     */
    int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because initToolbar, intiView and every later helper use context.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // The host activity must be a MainActivity, since here and below context is cast to it.
        initToolbar();
        intiView(view);
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).hideDelete();
        // Runs after intiView, because it writes into the EditText fields that intiView binds.
        setData();
    }

    /**
     * Copies each non-empty profile value from the session user into its field; a null or empty
     * value leaves that field with its layout text.
     */
    void setData() {
        UserDTO userDTO = appSession.getUser();


        if (userDTO.getFirstName() != null && !userDTO.getFirstName().equals("")) {
            etFirstName.setText("" + userDTO.getFirstName());
        }

        if (userDTO.getLastName() != null && !userDTO.getLastName().equals("")) {
            etLastName.setText("" + userDTO.getLastName());
        }

        if (userDTO.getEmail() != null && !userDTO.getEmail().equals("")) {
            etEmail.setText("" + userDTO.getEmail());
        }

        if (userDTO.getContactNo() != null && !userDTO.getContactNo().equals("")) {
            etMobileNumber.setText("" + userDTO.getContactNo());
        }


        if (userDTO.getUsername() != null && !userDTO.getUsername().equals("")) {
            etUserId.setText("" + userDTO.getUsername());
        }

        if (userDTO.getEmergencyEmail() != null && !userDTO.getEmergencyEmail().equals("")) {
            etEmergencyEmail.setText("" + userDTO.getEmergencyEmail());
        }
        if (userDTO.getEmergencyNo() != null && !userDTO.getEmergencyNo().equals("")) {
            etEmergencyPhone.setText("" + userDTO.getEmergencyNo());
        }
    }

    /**
     * Strips spaces and parentheses, then rebuilds the digits as a phone pattern: "1234567890"
     * gives "(1", "2", "3) ", "45", "6-", "7890", i.e. "(123) 456-7890". Short input stops early
     * ("12" gives "(12"), empty input gives "", and a null argument throws at the first replace.
     */
    public String setFormatedMobileNumber(String mobileNo) {
        mobileNo = mobileNo.replace(" ", "");
        mobileNo = mobileNo.replace("(", "");
        mobileNo = mobileNo.replace(")", "");
        char[] chars = mobileNo.toCharArray();
        String o = "";

        // Only positions 0, 2 and 5 get extra characters, so input longer than ten digits is
        // appended unchanged after the dash.
        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                o += "(" + chars[0];

            } else if (i == 2) {
                o += chars[2] + ") ";

            } else if (i == 5) {

                o += chars[5] + "-";
            } else {
                o += chars[i];

            }
        }
        return o;
    }

    private void intiView(View view) {
        tv_change_password = (TextView) view.findViewById(R.id.tv_change_password);
        tv_change_password.setOnClickListener(this);

        ScrollView sv_layout = (ScrollView) view.findViewById(R.id.sv_layout);
        sv_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the scroll view hides the soft keyboard when it is showing.
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        InputMethodManager mInputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (mInputManager.isAcceptingText()) {
                            mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });


        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
        rl_main.setOnClickListener(this);

        etFirstName = (EditText) view.findViewById(R.id.et_first_name);
        etLastName = (EditText) view.findViewById(R.id.et_last_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etMobileNumber = (EditText) view.findViewById(R.id.et_mobile_number);
        etUserId = (EditText) view.findViewById(R.id.et_user_id);
        etEmergencyEmail = (EditText) view.findViewById(R.id.et_emergency_email);
        etEmergencyPhone = (EditText) view.findViewById(R.id.et_emergency_phone_number);
        tvUpdateProfile = (TextView) view.findViewById(R.id.tv_save_updates);

        String term = context.getResources().getString(R.string.term_cond);
        String simple = "<u>" + term + "</u>";

        tvUpdateProfile.setOnClickListener(this);


        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // a shorter text than last time means characters were deleted
                if (etMobileNumber.getText().length() > 0 && etMobileNumber.getText().length() < counter) {
                    keyDel = 1;
                }
                counter = etMobileNumber.getText().length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etEmergencyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // a shorter text than last time means characters were deleted
                if (etEmergencyPhone.getText().length() > 0 && etEmergencyPhone.getText().length() < counter) {
                    keyDel = 1;
                }
                counter = etEmergencyPhone.getText().length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Shows the activity title and sets the menu button text to "My Profile".
     */
    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).crateMenuButton("My Profile");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_main:
                // Tapping the background dismisses the keyboard.
                Utilities.hideKeyboard();
                break;
            case R.id.tv_change_password:
                // Pushes ChangePassword into the container with a back entry so Back returns here.
                replaceFragmentWithBack(R.id.container, new ChangePassword(), "ChangePassword", "MyProfile");
                break;

            case R.id.tv_save_updates: {
                // Fields are read and trimmed before isValid, because isValid checks these
                // instance fields, not the views.
                firstName = etFirstName.getText().toString().trim();
                lastName = etLastName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                phone = etMobileNumber.getText().toString().trim();
                userId = etUserId.getText().toString().trim();
                emergencyEMail = etEmergencyEmail.getText().toString().trim();
                emergencyPhone = etEmergencyPhone.getText().toString().trim();


                if (isValid()) {
                    // Only reached when every check passes; the values are also passed as
                    // arguments so the listener can later write them into the session user.
                    callUpdateApi(firstName, lastName, email, phone, userId, emergencyEMail, emergencyPhone);
                }
            }
            break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing its message in an OK
     * dialog and focusing that field. Names, email, mobile number and user id are required; the
     * two emergency fields may stay empty but must be well-formed when filled.
     */
    public boolean isValid() {

        if (firstName == null || firstName.equals("")) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.please_enter_first_name), context.getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        } else if (lastName == null || lastName.equals("")) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.please_enter_last_name), context.getString(R.string.ok), false);
            etLastName.requestFocus();
            return false;
        } else if (email == null || email.equals("")) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.please_enter_email), context.getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (!utilities.checkEmail(email)) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.please_enter_valid_email), context.getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (phone == null || phone.equals("")) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.mobile_number_empty), context.getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;
        } else if (!utilities.checkMobile(phone)) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.mobile_number_invalid), context.getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;

        } else if (userId == null || userId.equals("")) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    "Please enter user id.", context.getString(R.string.ok), false);
            etUserId.requestFocus();
            return false;

        } else if (!checkEmail(emergencyEMail)) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.please_enter_valid_email), context.getString(R.string.ok), false);
            etEmergencyEmail.requestFocus();
            return false;

        } else if (!checkMobile(emergencyPhone)) {
            utilities.dialogOK(context, context.getString(R.string.validation_title),
                    context.getString(R.string.mobile_number_invalid), context.getString(R.string.ok), false);
            etEmergencyPhone.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * True for an empty string, otherwise defers to Utilities.checkEmail; a null argument throws,
     * but callers pass trimmed text, which is never null.
     */
    boolean checkEmail(String s) {
        return s.isEmpty() || utilities.checkEmail(s);
    }

    /**
     * Same empty-allowed rule as checkEmail, applied with Utilities.checkMobile.
     */
    boolean checkMobile(String s) {
        return s.isEmpty() || utilities.checkMobile(s);
    }

    /**
     * Set from the last reply parsed by the update listener.
     */
    private int code;
    private String message;
    private boolean success;
    HashMap<String, String> hashMap;

    /**
     * Nothing is sent without a network or without a stored service directory; in those cases only
     * a dialog is shown.
     */
    void callUpdateApi(final String first_name, final String last_names, final String email, final String contact_no,
                       final String userId, final String emergency_email, final String emergency_no) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        } else {
            // The endpoint is built from the session's web service directory, so a missing or
            // empty directory blocks the request.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                ArrayList<HashMap<String, String>> formDataVariables = new ArrayList<>();
                // A new map is made for each entry; the list holds references, so reusing one map
                // would make every entry show the last name and value.
                hashMap = new HashMap<>();
                hashMap.put("name", "first_name");
                hashMap.put("value", first_name);
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "last_name");
                hashMap.put("value", last_names);
                formDataVariables.add(hashMap);


                hashMap = new HashMap<>();
                hashMap.put("name", "email");
                hashMap.put("value", email);
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "contact_no");
                hashMap.put("value", contact_no);
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "username");
                hashMap.put("value", userId);
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "password");
                // The stored password goes with every edit; the "" + prefix turns a null password
                // into the text "null".
                hashMap.put("value", "" + appSession.getUser().getPassword());
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "emergency_email");
                hashMap.put("value", emergency_email);
                formDataVariables.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "emergency_no");
                hashMap.put("value", emergency_no);
                formDataVariables.add(hashMap);


                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            // nextValue reveals the top-level JSON type; any reply that is not an
                            // object is ignored with no dialog.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                // The opt getters give defaults (0, "", false) for missing keys,
                                // so a reply without "success" takes the failure branch.
                                code = jsonObject.optInt("code");
                                message = jsonObject.optString("message");
                                success = jsonObject.optBoolean("success");
                                boolean expireToken = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();

                                if (jsonObject.optJSONObject("result") != null) {
                                    UserDTO resultUser = gson.fromJson(jsonObject.optJSONObject("result").toString(), UserDTO.class);
                                }
                                if (success) {
                                    // On success the session user is updated from the submitted
                                    // values, not from the reply, and saved back to AppSession.
                                    UserDTO userDTO = appSession.getUser();
                                    userDTO.setFirstName("" + first_name);
                                    userDTO.setLastName("" + last_names);
                                    userDTO.setEmail("" + email);
                                    userDTO.setContactNo("" + contact_no);
                                    userDTO.setUsername("" + userId);
                                    userDTO.setEmergencyEmail("" + emergency_email);
                                    userDTO.setEmergencyNo("" + emergency_no);
                                    appSession.setUser(userDTO);

                                    Utilities.hideKeyboard();
                                    utilities.dialogOK(context, "",
                                            message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                } else {
                                    Utilities.hideKeyboard();
                                    // An expired token logs the user out locally by clearing the
                                    // stored user and login flag before the expiry dialog is
                                    // shown.
                                    if (expireToken) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "",
                                                getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                                getString(R.string.ok), false);
                                    }
                                    // Shown on every failure, so an expired token brings up this
                                    // dialog as well as the expiry dialog.
                                    utilities.dialogOK(context, "",
                                            message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                }
                            }

                        } catch (Exception e) {
                            // Parse errors are only printed; the user sees no dialog.
                            e.printStackTrace();
                        }
                    }
                };
                // The session auth token is passed with the form data; a null token becomes the
                // text "null".
                YourAsyncTask myAsyncTask = new YourAsyncTask(context, listener, formDataVariables, "" + appSession.getUser().getAuthToken(), true);
                myAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth/edit_profile");


            } else {
                // With no stored service directory, a BaseUrlTask is started and the user is asked
                // to check the connection; the edit is not sent and must be retried.
                new BaseUrlTask(getActivity(), false).execute("https://api.example/app/api/auth2/baseUrl", "", "", "");
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }
}
