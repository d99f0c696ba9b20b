/*
 * Speaks one string through a TextToSpeech engine shared via MainActivity.mtts. onPreExecute
 * reuses the engine or creates it with this task as its init listener; doInBackground asks it to
 * speak, and if that fails the text is marked pending so onInit speaks it once setup succeeds.
 * Both steps synchronize on this task, which keeps the pending flag consistent between the worker
 * thread and the init callback.
 */
package com.valsatec.myproject;

import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.valsatec.myproject.activity.MainActivity;

import java.util.Locale;

public class ttsasync extends AsyncTask<String, Integer, String> implements TextToSpeech.OnInitListener{
    private String TAG="ttasynctask";
    private TextToSpeech mtts=null;
    private String text=null;
    private boolean pending=false;

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mtts.setLanguage(Locale.US);
            mtts.setSpeechRate(0.8f);
            mtts.setPitch(1.0f);
            synchronized (this) {
                if (pending) {
                    pending = false;
                    // The utterance id is the task's hash code, the same id doInBackground uses;
                    // QUEUE_FLUSH drops any speech still queued.
                    mtts.speak(text, TextToSpeech.QUEUE_FLUSH, null, this.hashCode() + "");
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        mtts = MainActivity.mtts;
        if(mtts==null) {
            mtts = new TextToSpeech(MainActivity.context, this);
            MainActivity.mtts=mtts;
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        text=strings[0];
        String utteranceId=this.hashCode() + "";
        synchronized (this) {
            int ret = mtts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            if (ret != TextToSpeech.SUCCESS) {
                Log.i(TAG, "TTS Speak ERROR");
                pending = true;
            }
        }
        return text;
    }

    @Override
    protected void onPostExecute(String s) {

    }
}
