/*
 * Runs one request without any loader: a post when request_type is 0 and a get otherwise, then
 * passes the response to OnTaskCompleted. Unlike YourAsyncTask, a caught exception leaves response
 * at its earlier value, "" at first, rather than null.
 */
package com.valsatec.myproject.util;

import android.content.Context;
import android.os.AsyncTask;

import com.valsatec.myproject.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class obdUploadAsyncTask extends AsyncTask<String, Void, String> implements
        AppConstants {
    Context context;
    private OnTaskCompleted taskCompleted;
    List<? extends Map<String, String>> parameterList;
    String response = "";
    String token    = "";
    // 0: post, anything else: get
    int request_type = 1 ;
    Utilities utilities ;
    boolean loaderStatus = false ;
    /**
     * Starts as true and the constructor leaves it so; the server-error dialog in onPostExecute
     * appears only when it is false.
     */
    boolean dashboardStatus = true;
    public obdUploadAsyncTask(Context context,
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

    /**
     * Does nothing, so no loader is shown before the request.
     */
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            response = (this.request_type== 0)?new RemoteRequestResponseNew().doPostAndExecute(
                    this.context, urls[0], this.parameterList, this.token,"") :
                            new RemoteRequestResponseNew().doGetAndExecute(
                                    this.context, urls[0], this.parameterList, this.token,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if(result == null){
                if( !dashboardStatus )
                    utilities.dialogOK(context, "", this.context.getResources()
                                    .getString(R.string.server_error),
                            this.context.getString(R.string.ok), false);
            }
            // Called for every result, including null; exceptions from it are caught and printed.
            taskCompleted.onTaskCompleted(result);
            this.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
