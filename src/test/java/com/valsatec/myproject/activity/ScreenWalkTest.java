package com.valsatec.myproject.activity;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Device;

/** The screens near the start on a phone of 360 by 740 dp, followed by touch as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private Device phone;

    @Test
    public void everyControlOnTheWayInIsOnTheScreenAndTakesATouch() throws Exception {
        phone = Device.start();
        phone.waitFor(4);
        touch("tv_message", "et_email_or_user_id");
        shown("et_password", "tv_forgot_password");
        touch("tv_sign_up", "et_first_name");
        shown("iv_header_back", "et_email", "et_create_password", "et_confirm_password", "tv_terms", "tv_skip_registration", "cb_provider");
        touch("tv_terms", "txt_terms_and_conditions_text");
        touch("img_cancel", "et_first_name");
        touch("iv_header_back", "tv_forgot_password");
        touch("tv_forgot_password", "tv_submit");
        touch("iv_header_back", "tv_login");
        phone.command("type et_email_or_user_id driver@example.com");
        phone.command("type et_password secret1");
        touch("tv_login", "android:button2");
        phone.waitFor(3);
        touch("android:button2", "rl_repair");
        shown("iv_bell", "tv_help_me", "tv_parking_location_update", "iv_parking", "rl_assistance", "rl_insurance", "rl_dealers", "tv_search");
        touch("rl_option", "lv_menu_list");
        shown("tv_user_id", "tv_sign_out", "tv_exit_app");
        touch("rl_profile_information", "tv_save_updates");
        touch("rl_option", "lv_menu_list");
        touch("tv_exit_app", "tv_yes");
    }

    /** The view that a person sees with this id name in the top window, else null. */
    private View find(String name) {
        View root = phone.window();
        int id = name.startsWith("android:") ? root.getResources().getIdentifier(name.substring(8), "id", "android")
                : root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View v = root.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    /** Each view shows, has a size and lies within the screen (360 by 740). */
    private void shown(String... names) {
        for (String name : names) {
            View v = find(name);
            assertTrue(name + " is not shown", v != null);
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " at " + at[0] + "," + at[1] + " is off the screen",
                    at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= 360 && at[1] + v.getHeight() <= 740);
        }
    }

    /** A finger on the middle of the view, through its window as Android delivers it; then the next view shows (a picture of each screen is in target/phone). */
    private void touch(String name, String next) throws Exception {
        shown(name);
        View v = find(name);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.waitFor(1);
        for (int frame = 0; frame < 3 && find(next) == null; frame++) {
            phone.screen(); // the screen is drawn (a drawer's slide moves on as it draws)
            phone.waitFor(0.5);
        }
        assertTrue("the touch on " + name + " did not reach it", find(next) != null);
        shown(next);
    }
}
