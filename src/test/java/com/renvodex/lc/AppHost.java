package com.renvodex.lc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: stubs/backend on the port that lc.server names, and the main looper. */
public final class AppHost {
    public static final byte[] APK = new byte[150_000];
    private static Backend backend;

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31 + i / 7);
        }
    }

    /** The back end, started once, serving version 2 of the app (the manifest's is 1). */
    public static Backend backend() throws IOException {
        if (backend == null) {
            Path apk = Files.createTempFile("lc", ".apk");
            Files.write(apk, APK);
            backend = new Backend("2", "修复若干问题", apk);
            backend.start(port());
        }
        backend.versionCode = "2";
        return backend;
    }

    public static int port() {
        return URI.create(System.getProperty("lc.server")).getPort();
    }

    /** Runs the main looper until done, or fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts of the shown TextViews under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
