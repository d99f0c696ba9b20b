/*
 * Collects a star rating, a required comment and an optional gallery image, then posts them to the
 * "auth/feedback" path of the session's web service directory. onViewCreated sets up the
 * MainActivity toolbar, choosing a back or menu button from classStatus, and wires the attach and
 * submit buttons. onClick either launches an image picker or validates the text and calls
 * callFeedbackApi. onActivityResult stores the saved image in imagePath, which later decides
 * between a plain and a multipart request. The response callback shows a dialog and then closes
 * the screen on success, or logs out on an expired token.
 */
package com.valsatec.myproject.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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

/**
 * App feedback: a star rating, a comment and an optional screenshot from the gallery. Opened from
 * the side menu, Settings and the Dashboard screenshot icon. The picked image comes back as
 * request code 151, which MainActivity forwards to the tag "ReviewFeedback".
 */
public class ReviewFeedback extends BaseFragment implements AppConstants, View.OnClickListener {

    /**
     * False when opened from the side menu (MainActivity clears it first), true when opened from
     * another screen. It is set back to true when this screen closes.
     */
    public static boolean classStatus = true;

    private static final int REQUEST_SCREENSHOT = 151;

    private RatingBar rbRating;
    private EditText etFeedback;
    private ImageView ivScreenshot;
    /**
     * Path of the saved screenshot; it stays null until a pick succeeds, and submit reads it to
     * decide whether the image is uploaded.
     */
    private String imagePath;

    private Context context;
    private AppSession appSession;
    private Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast below requires a MainActivity host; any other activity throws
        // ClassCastException here.
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        MainActivity activity = (MainActivity) context;
        activity.mTitle.setVisibility(View.VISIBLE);
        // classStatus still holds the value set before this screen opened, so only menu entries
        // get the menu button.
        if (classStatus) {
            activity.createBackButton("Feedback");
        } else {
            activity.crateMenuButton("Feedback");
        }
        // Clears the toolbar icons that other screens show, since the activity keeps them across
        // fragment changes.
        activity.hideCar();
        activity.hideCloud();
        activity.hidePhone();
        activity.hideBell();
        activity.hideDelete();
        activity.hideSpinner();

        rbRating = (RatingBar) view.findViewById(R.id.rb_rating);
        etFeedback = (EditText) view.findViewById(R.id.et_feedback);
        ivScreenshot = (ImageView) view.findViewById(R.id.iv_screenshot);
        TextView tvAttach = (TextView) view.findViewById(R.id.tv_attach);
        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        tvAttach.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        classStatus = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attach:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // MainActivity receives the result and forwards it here by tag.
                getActivity().startActivityForResult(intent, REQUEST_SCREENSHOT);
                break;
            case R.id.tv_submit:
                Utilities.hideKeyboard();
                // Trimming makes whitespace-only text count as empty; the rating is not checked,
                // so zero stars is sent as "0.0".
                String feedback = etFeedback.getText().toString().trim();
                if (feedback.equals("")) {
                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_description), getString(R.string.ok), false);
                    etFeedback.requestFocus();
                } else {
                    // The float rating is turned into text by concatenation, for example 3.5f
                    // becomes "3.5".
                    callFeedbackApi("" + rbRating.getRating(), feedback);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored, so an earlier screenshot stays
        // attached.
        if (requestCode == REQUEST_SCREENSHOT && resultCode == Activity.RESULT_OK) {
            // A null path leaves both imagePath and the preview unchanged.
            String path = AddCar.saveImage(context, data, "feedback_screenshot.jpg");
            if (path != null) {
                imagePath = path;
                ivScreenshot.setVisibility(View.VISIBLE);
                ivScreenshot.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
    }

    private void callFeedbackApi(String rating, String feedback) {
        // Network is checked first; the base URL check then guards every getUrls().getResult()
        // call made further down.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", getString(R.string.network_error), getString(R.string.ok), false);
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            // Each form field is one map holding a "name" and a "value" entry.
            ArrayList<HashMap<String, String>> params = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("name", "rating");
            map.put("value", rating);
            params.add(map);

            map = new HashMap<>();
            map.put("name", "feedback");
            map.put("value", feedback);
            params.add(map);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // A response that is not a JSON object, such as an array or an HTML page,
                        // gets the connection dialog instead of a parse attempt.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            // Strips HTML tags from the server message, so "<b>Thanks</b>" is
                            // shown as "Thanks".
                            String message = object.optString("message").replaceAll("\\<[^>]*>", "");
                            if (object.optBoolean("success")) {
                                utilities.dialogOK(context, "", message, getString(R.string.ok), false);
                                // The dialog is shown first and the screen then closes, so the
                                // message appears over the screen that follows.
                                close();
                            } else if (object.optBoolean("expire_token")) {
                                // An expired token clears the stored user and login flag before
                                // the re-login dialog.
                                appSession.setUser(null);
                                appSession.setLogin(false);
                                utilities.dialogExpireToken(getActivity(), "", getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                            } else {
                                utilities.dialogOK(context, "", message, getString(R.string.ok), false);
                            }
                        } else {
                            utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
                        }
                    } catch (Exception e) {
                        // Any parse or runtime failure ends in the same connection message as a
                        // non-JSON reply.
                        e.printStackTrace();
                        utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
                    }
                }
            };

            String url = appSession.getUrls().getResult().getWebServiceDirectory() + "auth/feedback";
            // Requires a logged-in user; a null user from the session throws here.
            String token = appSession.getUser().getAuthToken();
            // With a screenshot the image list and mode 1 are used; without one, mode 0 and no
            // image list.
            if (imagePath != null) {
                ArrayList<HashMap<String, String>> images = new ArrayList<>();
                map = new HashMap<>();
                map.put("name", "screenshot");
                map.put("value", imagePath);
                images.add(map);
                new YourAsyncTask(context, onTaskCompleted, params, images, token, 1, true).execute(url);
            } else {
                new YourAsyncTask(context, onTaskCompleted, params, token, 0, true).execute(url);
            }
        } else {
            // Without a base URL the directory is fetched again and the user is told to retry; the
            // typed feedback is not sent.
            new BaseUrlTask(context, false).execute("https://api.example/app/api/auth2/baseUrl", "", "", "");
            utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
        }
    }

    /**
     * Back to the screen that opened this one, or to Dashboard when opened from the menu or
     * nothing is stacked.
     */
    private void close() {
        // close runs before onDestroyView resets classStatus, so the flag still tells whether the
        // screen came from the menu.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (classStatus && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            showFragment(new Dashboard(), "Dashboard");
        }
    }
}
