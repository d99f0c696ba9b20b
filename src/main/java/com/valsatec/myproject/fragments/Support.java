/*
 * Help screen where the user enters a subject and a message and submits them to the server's
 * auth/support endpoint. A submit click trims both fields into member strings. isValid checks them
 * in order and focuses the first empty one, and callHelpApi sends them with the session's auth
 * token. Success shows the server message and replaces the screen with Dashboard, and a server
 * failure shows the server message. A malformed response, an exception or a missing web-service
 * directory shows the check-connection dialog. showFragment is overridden to replace the
 * activity's container even after state has been saved.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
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

public class Support extends BaseFragment implements AppConstants {

    //UI
    private EditText et_subject, et_message;
    private TextView tv_submit;

    //Strings
    private String subject = "";
    /**
     * Together with subject, holds the trimmed text from the last submit click; isValid reads
     * these fields rather than the EditTexts.
     */
    private String message = "";

    //Classes
    Context context;
    AppSession appSession;
    Utilities utilities;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.support, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = this.getActivity();
        appSession = new AppSession(this.getActivity());
        utilities = Utilities.getInstance(this.getContext());
        // initToolbar and the calls below cast the activity to MainActivity, so this fragment must
        // be hosted by it; the hide calls remove toolbar actions this screen does not use.
        initToolbar();
        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).hideBell();
        ((MainActivity)context).hideDelete();
        ((MainActivity)context).hideSpinner();
        initView(view);
    }

    private void initView(View view) {

        et_subject = (EditText) view.findViewById(R.id.et_subject);
        et_message = (EditText) view.findViewById(R.id.et_message);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input of only spaces count as empty, so it fails validation.
                subject = et_subject.getText().toString().trim();
                message = et_message.getText().toString().trim();
                if (isValid()){
                    callHelpApi(subject, message);
                }
            }
        });
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility( View.VISIBLE );
        ((MainActivity) getActivity() ).crateMenuButton( "Help" );
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor( getResources().getColor( R.color.white ) );
    }

    public boolean isValid() {
        // Subject is checked before message, so with both empty only the subject dialog appears
        // and focus moves to the subject field.
        if (subject == null || subject.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter subject", getString(R.string.ok), false);
            et_subject.requestFocus();
            return false;
        } else if (message == null || message.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter message", getString(R.string.ok), false);
            et_message.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * API call to Contact support
     * @param titile
     * @param msg
     */
    public void callHelpApi(String titile, String msg) {
        HashMap<String, String> mData = new HashMap<>();
        // A new AppSession shadows the field; it supplies the stored URLs and the auth token.
        AppSession appSession = new AppSession(context);

        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else if ((appSession.getUrls() != null) && (appSession.getUrls().getResult().getWebServiceDirectory() != null) && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            // Each form field becomes a name/value map in the request list, in the order subject
            // then message.
            ArrayList<HashMap<String, String>> mData_Array = new ArrayList<>();

            HashMap<String, String> mData_Item1 = new HashMap<>();
            mData_Item1.put("name", "subject");
            mData_Item1.put("value", titile);
            mData_Array.add(mData_Item1);

            HashMap<String, String> mData_Item2 = new HashMap<>();
            mData_Item2.put("name", "message");
            mData_Item2.put("value", msg);
            mData_Array.add(mData_Item2);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // A response that is not a JSON object shows the check-connection dialog.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject mainJson = new JSONObject(response);
                            String message = mainJson.optString("message");
                            boolean status = mainJson.optBoolean("success");
                            Gson gson = new Gson();

                            if (status) {
                                // The server's message is shown on both success and failure; only
                                // success also navigates to Dashboard through the showFragment
                                // override below.
                                utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
                                showFragment(new Dashboard(), "Dashboard");
                            } else {
                                utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
                            }
                        } else {
                            utilities.dialogOK(getActivity(), "", getString(R.string.check_connection), getString(R.string.ok), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        utilities.dialogOK(getActivity(), "", getString(R.string.check_connection), getString(R.string.ok), false);
                    }
                }
            };

            // The URL is the stored web-service directory with auth/support appended directly.
            new YourAsyncTask(context, onTaskCompleted, mData_Array, appSession.getUser().getAuthToken(), 0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth/support");
        } else {
            // With no usable directory, a base-URL fetch is started and the check-connection
            // dialog appears at the same time; the support message is not sent in this call.
            new BaseUrlTask(context, false).execute(new String[]{"https://auto.vendor.example/service/api/auth2/baseUrl", "", appSession.getLanguage()});
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    @Override
    public void showFragment(Fragment fragment, String tagFragmentName) {
        // Replaces whatever occupies R.id.container and tags the new fragment with the given name.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, as can happen when the network callback arrives late.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tagFragmentName);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
