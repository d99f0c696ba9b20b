/*
 * Collects a new password, its confirmation and a one-time code, checks them locally, then posts
 * them with the account identifier to the server's reset endpoint. onViewCreated reads the
 * identifier from the arguments and binds the views through initView. A submit click runs isValid
 * and then callLoginApi, which builds a name/value request list and runs it on YourAsyncTask. The
 * response callback fills the shared code, message and success fields. On success, showDialog pops
 * this fragment and opens Login once the user taps OK; without a stored web service directory, a
 * base-URL fetch starts instead.
 */
package com.valsatec.myproject.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.SplashActivity;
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

public class ResetPassword extends BaseFragment implements View.OnClickListener, AppConstants {

    View view;
    /**
     * Set only by the reset response callback and overwritten on each reply.
     */
    private int code;
    private String message;
    private boolean success;
    private TextView tvSubmit,tvVerify;
    private EditText etNewpassword,etconFirmpassword,etEnteropt;
    /**
     * These four hold field text captured at the moment of the submit click; isValid reads them
     * rather than the views, so they must be refreshed before it runs.
     */
    private String newPassword="";
    private String confirmPassword="";
    private String Otp="";
    private String verificationCode="";
    AppSession appSession;
    private ImageView ivBack;
    private InputMethodManager mgr;
    private LinearLayout ll_parent;
    /**
     * Taken from the "YourKey" argument and left empty when the key is absent; it is sent as both
     * the email and the username value.
     */
    String loginId = "";
    String mobileNo = "";
    String email = "";
    Bundle bundle;
    HashMap<String,String> hashMap;
    Fragment fragment;
    Context context;
    Utilities utilities;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reset_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context is set first because AppSession, Utilities and the input method service below
        // are all built from it.
        context = getActivity();
        initView();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("YourKey"))
                loginId = bundle.getString("YourKey");
            if (bundle.containsKey("verification_code"))
                verificationCode = bundle.getString("verification_code");
            if (TextUtils.isDigitsOnly(loginId)) {
                mobileNo = loginId;
                email = "";
            } else {
                email = loginId;
                mobileNo = "";
            }
        }
    }
    void initView(){
        ScrollView sv_layout=view.findViewById(R.id.sv_layout);
        // Dragging the scroll view hides the soft keyboard when one is active; returning false
        // lets the ScrollView keep handling the drag and scroll normally.
        sv_layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event!=null&&event.getAction() == MotionEvent.ACTION_MOVE){
                    InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isAcceptingText())
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);

                }
                return false;
            }

        });
        ll_parent=(LinearLayout)view.findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(this);
        ivBack=(ImageView)view.findViewById(R.id.iv_header_back);
        ivBack.setOnClickListener(this);
        etNewpassword=(EditText)view.findViewById(R.id.et_new_pass);
        etconFirmpassword=(EditText)view.findViewById(R.id.et_confirm_pass);
        etEnteropt=(EditText)view.findViewById(R.id.et_enter_otp);
        tvSubmit=(TextView)view.findViewById(R.id.tv_submit);
        tvVerify=(TextView) view.findViewById(R.id.tv_verify);
        tvSubmit.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back:
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                mgr.hideSoftInputFromWindow(etNewpassword.getWindowToken(), 0);
                getActivity().onBackPressed();
                break;
            case R.id.ll_parent:
                Utilities.hideKeyboard();
                break;
            case R.id.tv_submit:
                // The fields are re-read and trimmed on every tap, so validation always sees the
                // current input, and whitespace-only entries count as empty.
                newPassword = etNewpassword.getText().toString().trim();
                confirmPassword = etconFirmpassword.getText().toString().trim();
                Otp = etEnteropt.getText().toString().trim();
                if (isValid()) {
                    // Network availability is checked here and checked again inside callLoginApi.
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
                    } else
                        callLoginApi(confirmPassword,Otp);
                }
                break;
        }
    }
    /**
     * Shown only after a successful reset; OK dismisses the dialog, pops the current fragment and
     * shows a fresh Login with empty arguments, so the host activity must be a SplashActivity or
     * the cast fails.
     */
    private void showDialog(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_ok);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setText(msg);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((SplashActivity)context).popFragment();
                Login login = new Login();
                login.setArguments(new Bundle());
                showFragment(login, "Login");
            }
        });
        dialog.show();
    }
    // ***************************Validations************************************************
    public boolean isValid() {
        if (newPassword == null || newPassword.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_new_pass), getString(R.string.ok), false);
            etNewpassword.requestFocus();
            return false;
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_password), getString(R.string.ok), false);
            etNewpassword.requestFocus();
            return false;
        } else if (confirmPassword == null || confirmPassword.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_conform_pass), getString(R.string.ok), false);
            etconFirmpassword.requestFocus();
            return false;
        } else if (confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_password), getString(R.string.ok), false);
            etconFirmpassword.requestFocus();
            return false;

        }
        else if (!confirmPassword.equals(newPassword)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_confirm_pass_doesnot), getString(R.string.ok), false);
            etconFirmpassword.requestFocus();
            return false;
        }
        else if (Otp == null || Otp.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_otp), getString(R.string.ok), false);
            etEnteropt.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * The parameters shadow the fields of the same names, so the values sent are the arguments
     * passed in, not the stored fields.
     */
    void callLoginApi(String newPassword,String verificationCode)
    {
        if (!utilities.isNetworkAvailable()){
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        }else {
            // A request is built only when a non-empty web service directory is stored in the
            // session.
            if(appSession.getUrls()!=null &&appSession.getUrls().getResult().getWebServiceDirectory()!=null&&!appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                // The request is a list of name/value maps in the order email, username,
                // new_password, verify_code; hashMap is reassigned for each entry so every list
                // element is a distinct map.
                ArrayList<HashMap<String, String>> requestList = new ArrayList<>();
                hashMap = new HashMap<>();
                hashMap.put("name", "email");
                hashMap.put("value", "" + loginId);
                requestList.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "username");
                hashMap.put("value", "" + loginId);
                requestList.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "new_password");
                hashMap.put("value", newPassword);
                requestList.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "verify_code");
                hashMap.put("value", verificationCode);
                requestList.add(hashMap);
                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {

                            // Only a top-level JSON object is handled; a reply that is an array or
                            // a bare value shows no dialog, and a reply that fails to parse falls
                            // into the catch below.
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject object = new JSONObject(response);
                                code = object.optInt("code");
                                message = object.optString("message");
                                success = object.optBoolean("success");
                                Gson gson = new Gson();
                                if (object.optJSONObject("result") != null) {
                                    UserDTO userDTO = gson.fromJson(object.optJSONObject("result").toString(), UserDTO.class);
                                }
                                if (success) {
                                    // The regex strips anything between angle brackets, so
                                    // "<b>Password changed</b>" is shown as "Password changed".
                                    showDialog(message.replaceAll("\\<[^>]*>", ""));
                                } else {
                                    Utilities.hideKeyboard();
                                    utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or display error ends with a check-connection dialog
                            // instead of propagating.
                            e.printStackTrace();
                            Utilities.hideKeyboard();
                            utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                        }
                    }


                };
                YourAsyncTask YourAsyncTask = new YourAsyncTask(context, onTaskCompleted, requestList, "", true);
                // The endpoint path is appended directly to the stored directory string.
                YourAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth/reset_password");
            }
            else {
                // When no directory is stored, a base-URL fetch starts and the user is told to
                // check the connection; the reset is not retried automatically, so the user must
                // submit again.
                BaseUrlTask baseUrlTask=new BaseUrlTask(getActivity(),false);
                baseUrlTask.execute("https://auto.example/app/api/auth2/baseUrl","","","");
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }
}
