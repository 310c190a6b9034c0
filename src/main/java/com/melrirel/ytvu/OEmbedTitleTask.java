/*
 * Runs one blocking HTTP read and JSON parse on a background thread, with the oEmbed URL fixed at
 * construction as its only state. An AsyncTask runs only once, so each look-up needs a new task.
 */
package com.melrirel.ytvu;

import android.os.AsyncTask;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Looks up the title of a video or playlist from its oEmbed URL. When the look-up fails the task
 * cancels itself, so that get() throws and the caller keeps its own text.
 */
public class OEmbedTitleTask extends AsyncTask<Void, Void, String> {
    private final String oembedUrl;

    public OEmbedTitleTask(String oembedUrl) {
        this.oembedUrl = oembedUrl;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The whole body is read as UTF-8 and parsed, and its "title" string is taken. A
            // network error, bad JSON or a missing key all end in the catch.
            return new JSONObject(IOUtils.toString(new URL(oembedUrl), StandardCharsets.UTF_8)).getString("title");
        } catch (Exception e) {
            // A cancelled task reports to onCancelled instead of onPostExecute, so this null never
            // reaches a caller as a title.
            cancel(false);
            return null;
        }
    }
}
