package com.valsatec.myproject.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.UserDTO;

/**
 * Shown in SplashActivity after sign-up (Registration, no back entry) or after a login whose
 * account is not verified yet (Login, back entry "Login"). It asks the user to verify the email
 * and leads back to Login. The user is not kept logged in until the email is verified.
 */
public class CheckEmail extends BaseFragment implements View.OnClickListener {

    private AppSession appSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.check_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appSession = new AppSession(getActivity());
        // Login sets the flag before coming here; Splash would otherwise skip the login next time.
        appSession.setLogin(false);

        UserDTO user = appSession.getUser();
        String email = user != null && user.getEmail() != null ? user.getEmail() : "";
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(getString(R.string.check_email_message, email));

        TextView tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // The first entry is Welcome -> Login, so popping back to it shows that Login again.
            // After Registration this screen has no entry of its own, so it is removed explicitly.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
        } else {
            // Login reads these arguments unconditionally.
            UserDTO user = appSession.getUser();
            Bundle bundle = new Bundle();
            bundle.putString("email", user != null ? user.getEmail() : "");
            bundle.putString("phone", user != null ? user.getContactNo() : "");
            bundle.putString("username", user != null ? user.getUsername() : "");
            Login login = new Login();
            login.setArguments(bundle);
            showFragment(login, "Login");
        }
    }
}
