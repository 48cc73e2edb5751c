/*
 * AsyncTask base that runs on the application's shared pool and by default returns its result
 * field.
 */
package com.renvodex.lc.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class BaseAsynctask <T> extends AsyncTask<Object,T,T>{
    T result;
    @SuppressLint("NewApi")
    public void excute() {
        // On HONEYCOMB and later the shared pool lets tasks run in parallel; this needs
        // BaseApplication.onCreate to have created the pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(BaseApplication.LIMITED_TASK_EXECUTOR);
        } else {
            execute();
        }
    }

    @Override
    protected T doInBackground(Object... objects) {
        return result;
    }
}
