package com.valsatec.myproject.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.valsatec.myproject.R;

/**
 * Common base of the app's screens: fragment navigation through the activity's support
 * FragmentManager.
 */
public class BaseFragment extends Fragment {

    /**
     * Replaces the content of containerId and adds the transaction to the back stack under
     * backStackName, so Back returns to the current screen.
     */
    public void replaceFragmentWithBack(int containerId, Fragment fragment, String tag, String backStackName) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(backStackName);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the content of containerId without touching the back stack.
     */
    public void replaceFragmentWithoutBack(int containerId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows a screen in the activity's R.id.container, without adding to the back stack.
     */
    public void showFragment(Fragment fragment, String tag) {
        replaceFragmentWithoutBack(R.id.container, fragment, tag);
    }
}
