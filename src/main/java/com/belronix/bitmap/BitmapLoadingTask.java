/*
 * An AsyncTask over strings whose background step does no work and returns null.
 */
package com.belronix.bitmap;

import android.os.AsyncTask;

public class BitmapLoadingTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {

        return null;
    }
}
