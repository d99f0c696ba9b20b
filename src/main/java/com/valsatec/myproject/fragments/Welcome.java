/*
 * Shows the welcome screen: a streamed video with playback controls, a link that opens a how-to
 * video page in the Terms fragment, and a start action that opens Login. Before Login opens,
 * uploadOpenActivity may read the phone number and the accounts whose names look like email
 * addresses into mPhoneNumber, possibleEmail and username, which the start handler passes to Login
 * as arguments. Once an email-shaped account yields a username, uploadOpenData reports an "open"
 * activity through ActivityLog. Permission results for request code 104 re-enter the same
 * collection path.
 */
package com.valsatec.myproject.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.ActivityLog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

import java.util.regex.Pattern;

public class Welcome extends BaseFragment implements AppConstants {
    private static final int PERMISSION_REQUEST_CODE = 100;
    VideoView videoView;
    /**
     * getActivity() returns null while the fragment is not yet attached, so initiView replaces
     * this value before uploadOpenActivity and uploadOpenData read it.
     */
    Activity activity = getActivity();

    private LinearLayout ll_play_video;

    private TextView tvGetStart, tvSee;
    private Utilities utilities;
    // for video play
    private MediaController mMediaController;
    private int position = 0;
    private boolean contactFlag = false;
    /**
     * Filled by uploadOpenActivity and read by the start click handler; they start empty, so Login
     * receives empty strings when nothing was collected.
     */
    String mPhoneNumber = "", possibleEmail = "", username = "";
    /**
     * Both permissions are requested together under code 104, and each one gates a separate branch
     * of uploadOpenActivity.
     */
    String[] wantAccountPermissions = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE
    };

    public Welcome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initiView(view);
    }

    /**
     * Runs from onViewCreated, so every lookup here targets the just-inflated welcome layout.
     */
    private void initiView(View view) {
        activity = getActivity();
        mMediaController = new MediaController(getActivity());
        videoView = (VideoView) view
                .findViewById(R.id.videoView1);
        // The controller gives the user play, pause and seek controls; nothing here starts
        // playback.
        videoView.setMediaController(mMediaController);

        String url = "http://acme.example/blog/wp-content/uploads/2017/05/welcome-1.mp4";
        Uri videoUri = Uri
                .parse(url);

        videoView.setVideoURI(videoUri);

        videoView.requestFocus();
        utilities = Utilities.getInstance(getContext());
        ll_play_video = (LinearLayout)view.findViewById(R.id.ll_play_video);
        ll_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadYoutube();
            }
        });

        // The code 104 passed here must match the case handled in onRequestPermissionsResult,
        // which is where collection resumes when the permissions still have to be granted.
        if(contactFlag){
            // 104 is the request code for the account permissions
            if(utilities.checkPermissions(getActivity(), wantAccountPermissions, 104))
                uploadOpenActivity();
        }

        tvGetStart = (TextView) view.findViewById(R.id.tv_message);
        tvSee = (TextView) view.findViewById(R.id.tv_see);
        tvGetStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new Login();
                Bundle bundle = new Bundle();
                // When no email was found yet, collection runs synchronously here, so the bundle
                // below carries whatever it found.
                if(possibleEmail.isEmpty()){
                    uploadOpenActivity();
                }
                bundle.putString("email", possibleEmail);
                bundle.putString("phone", mPhoneNumber);
                bundle.putString("username", username);

                fragment.setArguments(bundle);
                // The last two arguments are the tags that replaceFragmentWithBack uses for the
                // new fragment and the back entry, so Back returns to this screen.
                replaceFragmentWithBack(R.id.container, fragment, "Login", "Welcome");
            }
        });
    }

    private void loadYoutube() {
        // Terms receives the page address and title as arguments, with the same back-stack tagging
        // as the Login transition.
        Fragment fragment = new Terms();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://www.youtube.com/watch?v=Afe8Zb4DtCw");
        bundle.putString("title", "How to use Acme Auto app?");
        fragment.setArguments(bundle);
        replaceFragmentWithBack(R.id.container, fragment, "Terms", "Welcome");
    }


    /**
     * Each permission is checked on its own: the phone number is read only with READ_PHONE_STATE,
     * and accounts only with GET_ACCOUNTS. uploadOpenData runs only inside the accounts branch.
     */
    private void uploadOpenActivity() {
        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mPhoneNumber = tMgr.getLine1Number();

        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            AccountManager manager = (AccountManager) AccountManager.get(activity);
            Account[] accounts = manager.getAccounts();

            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            for (Account account : accounts) {
                // Each matching account overwrites the previous values, so the last email-shaped
                // account in the array wins.
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                    username = manager.getPreviousName(account);
                    if (possibleEmail != null && !possibleEmail.isEmpty()) {
                        String[] usernmae = possibleEmail.split("@");
                        if (usernmae.length > 1)
                            username = usernmae[0];
                    }

                }
            }

            uploadOpenData();
        }
    }

    private void uploadOpenData() {
        // Nothing is reported unless a username was derived, so a device with no email-shaped
        // account sends no open event.
        if (username != null && !username.equals("")) {
            new ActivityLog(activity).uploadOpenData(username, possibleEmail, "open");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 104: {
                // uploadOpenActivity runs once per granted entry, so when both permissions are
                // granted it runs twice; a denied entry is skipped.
                for (int i = 0; i < grantResults.length; i++) {
                    switch (grantResults[i]) {
                        case PackageManager.PERMISSION_GRANTED:
                            uploadOpenActivity();
                            break;
                    }
                }
            }
        }
    }


}
