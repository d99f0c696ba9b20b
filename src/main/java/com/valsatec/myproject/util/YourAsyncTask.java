/*
 * Runs one network request off the main thread through RemoteRequestResponseNew and hands the raw
 * response string to an OnTaskCompleted callback on the main thread. request_type picks a post, a
 * post with images or a get, and callers pass the URL as the first argument to execute. When
 * loaderStatus is true, a non-cancelable loader dialog is shown in onPreExecute and dismissed in
 * onPostExecute before the callback runs. A null response also raises a server-error dialog, but
 * only when dashboardStatus is false.
 */
package com.valsatec.myproject.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import com.valsatec.myproject.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YourAsyncTask extends AsyncTask<String, Void, String> implements
        AppConstants {
    Context context;
    private OnTaskCompleted taskCompleted;
    List<? extends Map<String, String>> parameterList;
    ArrayList<HashMap<String, String>> imagList;
    String response = "";
    String token    = "";
    // 0: post, 1: post with images, anything else: get
    int request_type = 1 ;
    Utilities utilities ;
    /**
     * When true, onPreExecute shows mProgressDialog and onPostExecute dismisses it; with false,
     * mProgressDialog stays null.
     */
    boolean loaderStatus = false ;
    ProgressDialog mProgressDialog;
    /**
     * Defaults to true and only the seven-argument constructor sets it; while true, a null
     * response reaches the callback without the server-error dialog.
     */
    boolean dashboardStatus = true;
    public YourAsyncTask(Context context,
                         OnTaskCompleted taskCompleted,
                         List<? extends Map<String, String>> parameterList,
                         String token,
                         int request_type ,boolean loaderStatus) {
        this.context        = context;
        this.taskCompleted  = taskCompleted;
        this.parameterList  = parameterList;
        utilities           = Utilities.getInstance(context) ;
        this.token          = token;
        this.request_type   = request_type;
        this.loaderStatus   = loaderStatus;
    }

    public YourAsyncTask(Context context,
                         OnTaskCompleted taskCompleted,
                         List<? extends Map<String, String>> parameterList,
                         String token,
                         int request_type ,boolean loaderStatus, boolean dashboardStatus) {
        this.context        = context;
        this.taskCompleted  = taskCompleted;
        this.parameterList  = parameterList;
        utilities           = Utilities.getInstance(context) ;
        this.token          = token;
        this.request_type   = request_type;
        this.loaderStatus   = loaderStatus;
        this.dashboardStatus = dashboardStatus;
    }

    /**
     * Fixes request_type to 0, so this form always posts parameterList.
     */
    public YourAsyncTask(Context context,
                         OnTaskCompleted taskCompleted,
                         List<? extends Map<String, String>> parameterList,
                         String token, boolean loaderStatus) {
        this.context = context;
        this.taskCompleted = taskCompleted;
        this.parameterList = parameterList;
        utilities = Utilities.getInstance(context) ;
        this.token = token;
        this.request_type = 0;
        this.loaderStatus = loaderStatus;
    }

    /**
     * The only constructor that sets imagList, which request type 1 passes along with the
     * parameters; the others leave it null.
     */
    public YourAsyncTask(Context context, OnTaskCompleted taskCompleted,
                         List<? extends Map<String, String>> parameterList,
                         ArrayList<HashMap<String, String>> imagList,
                         String token, int request_type ,boolean loaderStatus) {
        this.context        = context;
        this.taskCompleted  = taskCompleted;
        this.parameterList  = parameterList;
        this.imagList       = imagList;
        utilities           = Utilities.getInstance(context) ;
        this.token          = token;
        this.request_type   = request_type;
        this.loaderStatus   = loaderStatus;
    }



    protected void onPreExecute() {
        try {

            if(loaderStatus){
                // ProgressDialog.show displays the dialog first; its content is then swapped for
                // the progress_loader layout on a transparent window, so only the custom loader
                // appears.
                mProgressDialog =  ProgressDialog.show(context,null,null);
                if(mProgressDialog!=null)
                {
                    mProgressDialog.setContentView(R.layout.progress_loader);
                    mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                    mProgressDialog.setCancelable(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is used. A caught exception sets response to null, so such
            // failures reach the server-error dialog below.
            response = (this.request_type== 0)?new RemoteRequestResponseNew().doPostAndExecute(
                    this.context, urls[0], this.parameterList, this.token,"") :
                    (this.request_type== 1)? new RemoteRequestResponseNew().doPostAndExecute(
                            this.context, urls[0], this.parameterList,this.imagList, this.token,"") :
                            new RemoteRequestResponseNew().doGetAndExecute(
                                    this.context, urls[0], this.parameterList, this.token,"");
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The loader is dismissed first so it is gone before the error dialog or the callback
            // runs.
            if(loaderStatus){
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            if(result == null){
                if( !dashboardStatus )
                utilities.dialogOK(context, "", this.context.getResources()
                                .getString(R.string.server_error),
                        this.context.getString(R.string.ok), false);

            }
            // The callback runs for null results too, so it must handle null; an exception it
            // throws is caught below and only printed.
            taskCompleted.onTaskCompleted(result);
            this.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
