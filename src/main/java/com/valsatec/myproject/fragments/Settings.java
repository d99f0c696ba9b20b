/*
 * Runs the settings screen. Three rows toggle location, OBD and TTS flags, whose icons mirror the
 * flags on the session's stored user, and the other rows open other fragments. onViewCreated sets
 * context, appSession and utilities before anything else, because every click handler and API call
 * reads them. A toggle click hands the new value to a call*Api method, which posts one name/value
 * pair to the "auth/settings" endpoint through YourAsyncTask. Its callback parses the JSON reply
 * into the shared success, message and code fields. The nested AsyncTasks fetch an image by URL
 * into my_image and write it to external storage.
 */
package com.valsatec.myproject.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements View.OnClickListener so one onClick handles every registered row and image by view
 * id.
 */
public class Settings extends BaseFragment implements View.OnClickListener, AppConstants {

    ImageView my_image;
    String URL = "https://app.example/assets/uploads/chat/images/1522070417877.jpeg";
    Button btnShowProgress;

    public static final int progress_bar_type = 0;

    View view;
    Context context;
    AppSession appSession;
    Utilities utilities;
    /**
     * Each call*Api method replaces this field with a fresh map before adding it to its own list,
     * so a request already sent keeps its own pair.
     */
    HashMap<String, String> hashMap;
    private ImageView ivObd, ivUpdate, ivLocation, ivTts;
    private RelativeLayout rl_notification_settings,
            rl_app_configuration, rl_location, rl_obd, rl_tts, rl_update;
    Bundle bundle;
    Fragment fragment;
    /**
     * success, message and code are shared by every call*Api callback, so they hold only the reply
     * that arrived last.
     */
    private boolean success;
    private String message;
    private int code;
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every cast of context to MainActivity below requires the fragment to be hosted by
        // MainActivity; any other host throws ClassCastException.
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        initToolbar();
        // initView must come before setData, because setData draws into the icon views that
        // initView looks up.
        initView(view);

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();

        // Draws the icons once from the stored flags; the toggle paths call it again to redraw.
        setData();
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("Settings");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Looks up the clickable rows and icons in the inflated layout and makes this fragment the
     * click listener for the five rows and for my_image.
     */
    void initView(View view) {
        rl_notification_settings = (RelativeLayout) view.findViewById(R.id.rl_notification_settings);
        rl_app_configuration = (RelativeLayout) view.findViewById(R.id.rl_app_configuration);
        rl_location = (RelativeLayout) view.findViewById(R.id.rl_location);
        rl_obd = (RelativeLayout) view.findViewById(R.id.rl_obd);
        rl_tts = (RelativeLayout) view.findViewById(R.id.rl_tts);

        rl_notification_settings.setOnClickListener(this);
        rl_app_configuration.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_obd.setOnClickListener(this);
        rl_tts.setOnClickListener(this);

        // iv_right4, iv_right6 and iv_right7 are the location, OBD and TTS icons that setData and
        // onClick draw into.
        ivLocation = (ImageView) view.findViewById(R.id.iv_right4);
        ivObd = (ImageView) view.findViewById(R.id.iv_right6);
        ivTts = (ImageView) view.findViewById(R.id.iv_right7);
        my_image = (ImageView) view.findViewById(R.id.iv);

        my_image.setOnClickListener(this);
    }

    /**
     * Shows the stored location, obd and tts flags. getLocation(), getObd() and getTts() must not
     * return null, since equals is called on them. Only the exact text "on" shows the on icon; "ON"
     * or any other value shows off.
     */
    void setData() {
        // appSession.getUser() must return a user here, or the getters below throw.
        UserDTO user = appSession.getUser();

        // Conditional form of the same on/off choice that the if/else blocks below make for OBD
        // and TTS.
        ivLocation.setImageDrawable(context.getResources().getDrawable(user.getLocation().equals("on") ? R.drawable.on : R.drawable.off));

        if (user.getObd().equals("on")) {
            ivObd.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        } else {
            ivObd.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }

        if (user.getTts().equals("on")) {
            ivTts.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        } else {
            ivTts.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
    }

    @Override
    public void onClick(View v) {
        // On a toggle row the icon changes at once, before the server answers. The stored flag
        // changes only when the response reports success; when it does not, or no request is
        // sent, setData redraws the icon from the stored flag.
        switch (v.getId()) {

            // Opens ReviewFeedback on the back stack with the bundle field as its arguments; any
            // exception while doing so is caught and ignored.
            case R.id.iv:

                try {
                    fragment = new ReviewFeedback();
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "ReviewFeedback", "Settings");

                } catch (Exception e) {
                }
                break;

            case R.id.rl_app_configuration:
                replaceFragmentWithBack(R.id.container, new AppConfiguration(), "AppConfiguration", "Settings");
                break;

            case R.id.rl_location:
                // The value sent is the opposite of the stored flag: stored "on" sends "off", and
                // any other stored text, including "ON", sends "on".
                if (appSession.getUser().getLocation().equals("on")) {
                    ivLocation.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callLocationApi("off");
                } else {
                    ivLocation.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callLocationApi("on");
                }
                break;

            case R.id.rl_notification_settings:
                replaceFragmentWithBack(R.id.container, new NotificationSettings(), "NotificationSettings", "Settings");
                break;

            case R.id.rl_obd:
                if (appSession.getUser().getObd().equals("on")) {
                    ivObd.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callObdApi("off");
                } else {
                    ivObd.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callObdApi("on");
                }
                break;

            case R.id.rl_tts:
                if (appSession.getUser().getTts().equals("on")) {
                    ivTts.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callTtsApi("off");
                } else {
                    ivTts.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callTtsApi("on");
                }
                break;
        }
    }

    /**
     * Follows the same offline, send and missing-directory flow as callLocationApi for the update
     * flag, but no branch here calls setData.
     */
    void callUPdategApi(final String update) {
        // Offline is checked first, so no request is queued and no base-URL fetch starts without a
        // network.
        if (utilities.isNetworkAvailable() == false) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            // Reached only when the session holds URLs with a non-empty web-service directory. The
            // request body is a list holding one map, name "update" and value as passed.
            ArrayList<HashMap<String, String>> hashlist = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "update");
            hashMap.put("value", update);
            hashlist.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String builder) {
                    try {
                        // A body that parses to something other than a JSON object, such as an
                        // array, is skipped with no dialog. Text that cannot be tokenized at all,
                        // such as an empty reply, throws and goes to the catch.
                        if (new JSONTokener(builder).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(builder);
                            // The opt getters never throw on a missing key: code becomes 0,
                            // message "" and success false, so a reply without "success" counts as
                            // a failure.
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();

                            if (success) {
                                // The flag is set on the user taken from the session, and that
                                // user is passed back to setUser.
                                UserDTO user = appSession.getUser();
                                if (update.equals("on")) {
                                    user.setUpdate("on");
                                    appSession.setUser(user);
                                } else {
                                    user.setUpdate("off");
                                    appSession.setUser(user);
                                }

                            } else {
                                Utilities.hideKeyboard();
                                // The regex strips anything shaped like an HTML tag, so
                                // "<b>Failed</b> to save" is shown as "Failed to save".
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                            }
                        }

                    } catch (Exception e) {
                        // A parse error is only printed. There is no dialog, and the stored flag
                        // is left unchanged.
                        e.printStackTrace();
                    }

                }
            };

            // The token is concatenated onto "" so the argument is a String whatever getAuthToken
            // returns.
            YourAsyncTask getMenuData = new YourAsyncTask(context, onTaskCompleted, hashlist,
                    "" + appSession.getUser().getAuthToken(), true);

            // The endpoint is the directory plus "auth/settings", so the directory must end in a
            // slash: "dir/" gives "dir/auth/settings".
            getMenuData.execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth/settings"});

        } else {
            // Starts BaseUrlTask with the base-URL endpoint and three empty strings, and shows the
            // check-connection dialog at once, without waiting for that task.
            new BaseUrlTask(getActivity(), false).execute(new
                    String[]{"https://app.example/api/auth2/baseUrl", "", "", ""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);
        }
    }

    /**
     * location is the value that onClick has already drawn on the icon. On success it becomes the
     * stored flag, so the next click sends its opposite.
     */
    void callLocationApi(final String location) {
        if (utilities.isNetworkAvailable() == false) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);
            // No request is sent, so the icon that onClick just flipped goes back to the stored
            // flag.
            setData();

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<HashMap<String, String>> hashlist = new ArrayList<>();
            hashMap = new HashMap<>();
            // The body is one pair, name "location" and the value passed in.
            hashMap.put("name", "location");
            hashMap.put("value", location);
            hashlist.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String builder) {
                    try {
                        if (new JSONTokener(builder).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(builder);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();

                            if (success) {
                                UserDTO user = appSession.getUser();
                                // Only the exact text "on" is stored as "on"; any other value
                                // passed in is stored as "off".
                                if (location.equals("on")) {
                                    user.setLocation("on");
                                    appSession.setUser(user);
                                } else {
                                    user.setLocation("off");
                                    appSession.setUser(user);
                                }

                            } else {
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                // Redraws after the dialog so the icon matches the unchanged
                                // stored flag.
                                setData();
                            }
                        }

                    } catch (Exception e) {
                        // A parse error is only printed, so the icon keeps the state onClick gave
                        // it.
                        e.printStackTrace();
                    }

                }
            };

            YourAsyncTask getMenuData = new YourAsyncTask(context, onTaskCompleted, hashlist,
                    "" + appSession.getUser().getAuthToken(), true);

            getMenuData.execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth/settings"});

        } else {
            new BaseUrlTask(getActivity(), false).execute(new
                    String[]{"https://app.example/api/auth2/baseUrl", "", "", ""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);
            // This branch sends nothing for the flag, so the icon is redrawn from the stored
            // value.
            setData();
        }
    }

    /**
     * Toggles the OBD flag through the same flow as callLocationApi, with name "obd" in the
     * request body.
     */
    void callObdApi(final String obd) {
        if (utilities.isNetworkAvailable() == false) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);
            setData();

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<HashMap<String, String>> hashlist = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "obd");
            hashMap.put("value", obd);
            hashlist.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String builder) {
                    try {
                        if (new JSONTokener(builder).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(builder);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();

                            if (success) {
                                UserDTO user = appSession.getUser();
                                if (obd.equals("on")) {
                                    user.setObd("on");
                                    appSession.setUser(user);
                                } else {
                                    user.setObd("off");
                                    appSession.setUser(user);
                                }

                            } else {
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                setData();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            // Uses the YourAsyncTask constructor that takes an extra int, here 0. The token is
            // passed as returned, not concatenated onto "".
            YourAsyncTask getMenuData = new YourAsyncTask(context, onTaskCompleted, hashlist,
                    appSession.getUser().getAuthToken(), 0, true);

            getMenuData.execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth/settings"});

        } else {
            new BaseUrlTask(getActivity(), false).execute(new
                    String[]{"https://app.example/api/auth2/baseUrl", "", "", ""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);
            setData();
        }
    }

    /**
     * Toggles the TTS flag through the same flow as callLocationApi, with name "tts" in the
     * request body.
     */
    void callTtsApi(final String tts) {
        if (utilities.isNetworkAvailable() == false) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);
            setData();

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<HashMap<String, String>> hashlist = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "tts");
            hashMap.put("value", tts);
            hashlist.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String builder) {
                    try {
                        if (new JSONTokener(builder).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(builder);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();

                            if (success) {
                                UserDTO user = appSession.getUser();
                                if (tts.equals("on")) {
                                    user.setTts("on");
                                    appSession.setUser(user);
                                } else {
                                    user.setTts("off");
                                    appSession.setUser(user);
                                }

                            } else {
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                setData();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            YourAsyncTask getMenuData = new YourAsyncTask(context, onTaskCompleted, hashlist,
                    "" + appSession.getUser().getAuthToken(), true);

            getMenuData.execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth/settings"});

        } else {
            new BaseUrlTask(getActivity(), false).execute(new
                    String[]{"https://app.example/api/auth2/baseUrl", "", "", ""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);
            setData();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 10 of 100 to imageName inside a fixed folder under
     * /sdcard. It creates the folder when needed and deletes any file already at that path first.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String imageName) {

        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // surfaces later when the stream is opened.
        if (!new File("/sdcard/Autoapp/media/images").exists()) {
            File folder = new File("/sdcard/Autoapp/media/images");
            folder.mkdirs();
        }
        File myPicDirectory = new File(new File("/sdcard/Autoapp/media/images"), imageName);

        if (myPicDirectory.exists()) {
            myPicDirectory.delete();
        }
        FileOutputStream fos = null;
        try {
            // The file is created before compressing. If bitmapImage is null, compress throws and
            // the catch prints it, leaving an empty file behind.
            fos = new FileOutputStream(myPicDirectory);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 10, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when compress or flush threw. After the normal close above,
            // closing again has no effect.
            closeQuietly(fos);
        }

    }

    /**
     * Accepts null and swallows any error from close, so it can run in finally blocks without
     * hiding the first exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fetches an image on a worker thread, then shows it and saves it on the UI thread.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first argument is used. It is read before the try, so executing with no
            // argument throws instead of returning null.
            String imageURL = URL[0];

            Bitmap bitmap = null;
            InputStream input = null;
            try {
                input = new java.net.URL(imageURL).openStream();
                // decodeStream returns null for data it cannot decode, so a failed fetch or decode
                // yields a null result.
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(input);
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // On a null result, setImageBitmap clears the view, and saveToInternalStorage writes
            // an empty file and prints the error.
            my_image.setImageBitmap(result);
            saveToInternalStorage(result, "Ahjahju.jpeg");
        }
    }

    /**
     * Streams a URL to a fixed file in the external storage root and reports percent progress.
     * When done, it loads that file into my_image with Picasso.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; url.openStream below
                // opens a second connection for the data.
                URLConnection conection = url.openConnection();
                conection.connect();
                // Get file length
                int lenghtOfFile = conection.getContentLength();
                // Input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/wewewe.jpg");
                // Reads in 1 KB chunks, and total counts all bytes so far.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent is total * 100 / length, so 4096 of 8192 bytes gives "50". An
                    // unknown length of -1 gives negative values, and a length of 0 throws
                    // ArithmeticException, which the catch logs.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }

            // Always returns null; onPostExecute does not use its argument and rebuilds the path
            // itself.
            return null;
        }

        /**
         * Receives the percent strings from publishProgress and does nothing with them.
         */
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs whether or not the download succeeded, so it shows whatever file is at this
            // path.
            String imagePath = Environment.getExternalStorageDirectory().toString() + "/wewewe.jpg";
            Picasso.with(context)
                    .load(new File(imagePath))
                    .into(my_image);

        }

    }

}
