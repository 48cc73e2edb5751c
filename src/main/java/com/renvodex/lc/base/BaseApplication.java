/*
 * Application object that, on start, creates a shared fixed thread pool, keeps itself and the
 * application context in static fields for global access, and initializes ActiveAndroid, logging
 * and JPush. The static getters return null until onCreate has run.
 */
package com.renvodex.lc.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.renvodex.lc.utils.AppLogUtils;
import com.renvodex.lc.utils.AppSystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {

    private static Context context;
    private static BaseApplication instance;
    public static ExecutorService LIMITED_TASK_EXECUTOR;
    @Override
    public void onCreate() {
        super.onCreate();
        // The pool has three threads per processor plus two; for example, 4 cores give 14 threads.
        // BaseAsynctask.excute runs its tasks on it.
        LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool((Runtime.getRuntime()
                .availableProcessors() * 3) + 2);

        instance = this;
        context = getApplicationContext();
        ActiveAndroid.initialize(this);
        init();
    }

    public static BaseApplication getInstance(){
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    private void init() {
        AppLogUtils.init();
        // The JPush debug mode follows the app's debug flag and is set before JPushInterface.init.
        if (AppSystemUtils.isDebug()) {
            JPushInterface.setDebugMode(true);
        }else {
            JPushInterface.setDebugMode(false);
        }
        JPushInterface.init(this);
    }

}
