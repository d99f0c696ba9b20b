package com.valsatec.myproject.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import host.Device;

/**
 * The host's part of the app under Robolectric (picked up by name in place of
 * ValsatecApplication): the installed package carries a signing certificate, as on a phone.
 */
public class TestValsatecApplication extends ValsatecApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0102030405")};
        super.onCreate();
    }

    /** The test's end: the phone closes the app, so static state the screens clear on stop is cleared. */
    @Override
    public void onTerminate() {
        Device.close();
        super.onTerminate();
    }
}
