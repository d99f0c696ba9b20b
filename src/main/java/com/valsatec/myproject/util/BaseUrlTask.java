/*
 * Fetches the URL configuration on a background thread and, on a successful reply, saves it
 * through AppSession and notifies an optional callback. onPreExecute can show a transparent,
 * non-cancelable progress dialog. doInBackground passes the first and last two string arguments to
 * RemoteRequestResponseNew.doGetAndExecute. onPostExecute dismisses the dialog, parses the reply
 * as UrlDto and branches on its success flag, showing error toasts only when the dialog option is
 * on.
 */
package com.valsatec.myproject.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.fragments.Splash;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseUrlTask extends AsyncTask<String, Void, String> implements AppConstants {

    Context context = null;
    boolean isProgressDialog = false;
    /**
     * Optional; onSuccess is called only after a parsed reply reports success and has been saved.
     */
    Splash.OnTaskResult mOnTaskResult = null;
    ProgressDialog mProgressDialog;

    /********
     *
     * @param mContext context used for the dialog, toasts and session
     * @param isProgressDialog = true : Show progress dialog
     *                         = false : Not Show progress dialog
     */
    public BaseUrlTask(Context mContext, boolean isProgressDialog) {
        this.context = mContext;
        this.isProgressDialog = isProgressDialog;
    }

    public BaseUrlTask(Context mContext, boolean isProgressDialog, Splash.OnTaskResult mOnSaveResult) {
        this.context = mContext;
        this.isProgressDialog = isProgressDialog;
        this.mOnTaskResult = mOnSaveResult;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressDialog) {
            mProgressDialog = ProgressDialog.show(context, null, null);
            // ColorDrawable(0) is fully transparent, so only the spinner is visible.
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        RemoteRequestResponseNew srv = new RemoteRequestResponseNew();
        ArrayList<HashMap<String, String>> header = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> headerData = new HashMap<String, String>();
        // Needs at least one argument; with two, params[0] is also params[length - 2]. For
        // example, execute(a, b, c) passes a, then b and c.
        return srv.doGetAndExecute(context, params[0],
                header, params[params.length - 2],
                params[params.length - 1]);
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            if (isProgressDialog) {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
            // A null result throws here and is caught below, so no toast or callback follows; an
            // empty reply parses to null and takes the server_error branch.
            UrlDto urls = new Gson().fromJson(result.toString(), UrlDto.class);
            if (urls == null) {
                if (isProgressDialog)
                    Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
            } else {
                if (!urls.getSuccess()) {
                    if (isProgressDialog)
                        Toast.makeText(context, urls.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // The URLs are committed before onSuccess, so the callback can read them back
                    // through getUrls.
                    AppSession mAppSession = new AppSession(context);
                    mAppSession.setUrls(urls);
                    if (mOnTaskResult != null)
                        mOnTaskResult.onSuccess();
                }
            }
            // Reached only when no exception was thrown above.
            BaseUrlTask.this.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
