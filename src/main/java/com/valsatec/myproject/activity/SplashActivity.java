/*
 * Full-screen launch activity that places the Splash fragment in its container, turns off Firebase
 * Analytics collection, and passes permission results on to fragments looked up by tag.
 */
package com.valsatec.myproject.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsatec.myproject.R;
import com.valsatec.myproject.fragments.Splash;

public class SplashActivity extends AppCompatActivity {

    private TextView tv_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        showFragment(new Splash(), "Splash");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    /**
     * Replaces whatever fragment is in R.id.container. commitAllowingStateLoss lets the commit run
     * even after the activity state was saved, at the cost of losing that change if the activity
     * is later restored.
     */
    private void showFragment(final Fragment fragment, final String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        // With an empty back stack, nothing is popped.
        if ((count) > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Routes by request code: 104 goes to the fragment tagged "Welcome" and 106 to
        // "Registration". Any other code, or a tag with no fragment attached, is dropped.
        switch (requestCode) {
            case 104:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Welcome");

                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 106:
                Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("Registration");

                if (fragment2 != null) {
                    fragment2.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }
}
