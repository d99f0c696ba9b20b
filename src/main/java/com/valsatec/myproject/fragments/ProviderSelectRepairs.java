/*
 * Inflates the select_repairs layout and, once its view exists, takes the hosting activity as
 * context and creates an AppSession and the shared Utilities instance for it.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

public class ProviderSelectRepairs extends BaseFragment implements AppConstants {

    CheckBox cb_shop,cb_mobile,cb_insurance,cb_roadside,cb_bodyshop,cb_tire,cb_warranty;
    AppSession appSession;
    Context context;
    Button ok_button,skip_button;
    Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.select_repairs, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and appSession both come from the hosting activity, while utilities is looked up
        // through getContext.
        context=getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());

    }
}
