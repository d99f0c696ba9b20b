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

    @Override
    public void onInit(int status) {

    }

    @Override
    protected void onPreExecute() {
        mtts = MainActivity.mtts;
        if(mtts==null) {
            mtts = new TextToSpeech(MainActivity.context, this);
            mtts.setLanguage(Locale.US);
            mtts.setSpeechRate(0.8f);
            mtts.setPitch(1.0f);
            MainActivity.mtts=mtts;
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        text=strings[0];
        String utteranceId=this.hashCode() + "";
        int ret = mtts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        if (ret != TextToSpeech.SUCCESS) {
            Log.i(TAG, "TTS Speak ERROR");
        }
        return text;
    }

    @Override
    protected void onPostExecute(String s) {

    }
}
