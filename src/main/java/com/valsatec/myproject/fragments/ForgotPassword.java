/*
 * Takes an email address or username, posts it to "auth/forgot_password", and on success opens
 * ResetPassword with the entered id as an argument. onViewCreated wires the views and creates the
 * session, utility and keyboard helpers. onClick handles submit, taps on the background that hide
 * the keyboard, and the back icon. On submit the input is trimmed, empty input is rejected, the
 * request field name is chosen by checkEmail, and the response either navigates or shows the
 * server message with tags stripped. If the stored base URLs are missing, BaseUrlTask is started
 * and a connection dialog is shown instead of the request.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgotPassword extends BaseFragment implements View.OnClickListener,AppConstants {

    private EditText etEmailAddress;
    private TextView tvSubmit;
    private ImageView ivBack;
    private LinearLayout ll_parent;
    Context context;
    /**
     * Set in onCreateView and used by initView to find child views, so initView must run after
     * inflation.
     */
    View view;
    HashMap<String,String> hashMap;
    Fragment fragment;
    /**
     * Read with optString, so a JSON boolean true becomes the text "true" and matches the check in
     * the callback.
     */
    private String success;
    private String message;
    private int code;
    private String loginId = "";
    private String verificationCode = "";
    AppSession appSession;
    private InputMethodManager mgr;
    Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.forgot_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();

        // Runs before appSession and utilities are created below; that is fine because its
        // listeners use them only on later touches and clicks.
        initView();
        setHasOptionsMenu(true);

        appSession = new AppSession(context);

        utilities =Utilities.getInstance(context);

        // Used to hide the keyboard on submit and on back, both against the email field's window.
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    void initView()
    {
        // Hide the keyboard while the form is being scrolled
        ScrollView sv_layout = (ScrollView) view.findViewById(R.id.sv_layout);
        sv_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acts only on drag movement, so plain taps on the form do not close the keyboard.
                if (event != null && (event.getAction() == MotionEvent.ACTION_MOVE)) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Skips the hide call when no text field currently takes input.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                }

                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_layout);
        ll_parent.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.iv_header_back);
        ivBack.setOnClickListener(this);

        etEmailAddress = (EditText)view.findViewById(R.id.et_email);

        tvSubmit = (TextView)view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_submit:
            {
                // Trimmed so that input made only of spaces counts as empty in isValid.
                loginId = etEmailAddress.getText().toString().trim();
                if (isValid())
                {

                    mgr.hideSoftInputFromWindow(etEmailAddress.getWindowToken(), 0);

                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
                    } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

                        // Chooses the request field name. Text that checkEmail accepts goes as
                        // "email"; anything else, such as a plain login name, goes as "username".
                        if(utilities.checkEmail(loginId))
                        {
                             hashMap = new HashMap<>();
                            hashMap.put("name", "email");
                            hashMap.put("value", loginId);
                            arrayList.add(hashMap);
                        }
                        else
                        {
                            hashMap = new HashMap<>();
                            hashMap.put("name", "username");
                            hashMap.put("value", loginId);
                            arrayList.add(hashMap);
                        }
                        Log.d("type", "digits only");

                        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted(String serverString) {

                                try {

                                    // A JSON value that is not an object, like text that fails to
                                    // parse, leads to the connection dialog.
                                    if (new JSONTokener(serverString).nextValue() instanceof JSONObject) {
                                        JSONObject jsonObjectParent = new JSONObject(serverString);

                                        code = jsonObjectParent.optInt("code");
                                        message = jsonObjectParent.optString("message");
                                        success = jsonObjectParent.optString("success");

                                        if(success.equals("true")) {

                                            try {
                                                // The entered id is passed under "YourKey" together
                                                // with verificationCode, which this fragment never
                                                // changes from its empty default.
                                                fragment = new ResetPassword();
                                                Bundle args = new Bundle();
                                                args.putString("YourKey", loginId);
                                                args.putString("verification_code", verificationCode);
                                                fragment.setArguments(args);
                                                utilities.hideKeyboard();
                                                replaceFragmentWithBack(R.id.container, fragment,"ResetPassword","ForgotPassword");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                                            }
                                        }
                                        else {
                                            utilities.hideKeyboard();
                                            // The regex removes anything between angle brackets,
                                            // so "<b>No user</b>" is shown as "No user".
                                            utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                        }
                                    }
                                    else {
                                        utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                                }

                            }
                        };

                        boolean boolvalue = true;
                        // The request is sent with an empty auth token string.
                        new YourAsyncTask(context, onTaskCompleted, arrayList, "", boolvalue).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth/forgot_password");

                    }
                    else
                    {
                        new BaseUrlTask(getActivity(), false).execute("https://auto.example/app/api/auth2/baseUrl", "", "", "");
                        utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
                    }
                }
            }
            break;

            case R.id.ll_layout:
            {
                utilities.hideKeyboard();
            }
            break;
            case R.id.iv_header_back:
            {
                mgr.hideSoftInputFromWindow(etEmailAddress.getWindowToken(), 0);
                // Back is handed to the activity, which pops this fragment off the back stack.
                getActivity().onBackPressed();
            }
            break;
        }
    }

    /**
     * Checks only that something was entered; any non-empty text is sent, and its format decides
     * only the field name in onClick.
     */
    public boolean isValid()
    {


        if((loginId == null || loginId.equals(""))) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_your_email_mob_number), getString(R.string.ok), false);
            etEmailAddress.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Numeric input is accepted only with 10 to 14 digits; other input must pass checkEmail.
     * Example: "0123456789" is valid, "12345" is not, and "" fails because isNumeric("") is true
     * but the length is 0.
     */
    boolean validEmail(String loginId)
    {
        boolean isValid = false;


       if (isNumeric(loginId))
        {
            if(loginId.length() >= 10 && loginId.length() <=14)
            {
                isValid = true;
            }
        }
        else
        {
            isValid = utilities.checkEmail(loginId);
        }

        return isValid;
    }

    /**
     * Returns true for an empty string, because the loop has nothing to reject. Character.isDigit
     * also accepts non-ASCII Unicode digits.
     */
    public static boolean isNumeric(String str)
    {
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }
}
