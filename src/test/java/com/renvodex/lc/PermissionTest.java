/*
 * Tests PermissionRequestActivity.requestPermission with the storage permission. The callback gets
 * hasPermission when the permission is already held or granted at the prompt. It gets
 * lossPermission when the user denies while a rationale is due or the request is interrupted. A
 * denial without a rationale brings up a 权限申请 prompt: cancel reports loss, and the other button
 * opens the app's settings page with no callback. calls records the callback names, so a test
 * checks both which callback ran and that none ran too early.
 */
package com.renvodex.lc;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.renvodex.lc.base.PermissionRequestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Callback names in the order they arrive.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Built fresh for each test, because JUnit makes a new instance of the test class for every
     * test method.
     */
    private final PermissionRequestActivity activity =
            Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();

    /**
     * Requests WRITE_EXTERNAL_STORAGE with the text 读写手机存储, which a later prompt shows as its
     * message.
     */
    private void ask() {
        activity.requestPermission("读写手机存储", new PermissionRequestActivity.CallBack() {
            @Override
            public void hasPermission() {
                calls.add("has");
            }

            @Override
            public void lossPermission() {
                calls.add("loss");
            }
        }, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the pending system request under request code 1088. It first checks that exactly the
     * storage permission was asked for and that no callback has fired yet.
     */
    private void answer(int result) {
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Collections.emptyList(), calls);
        activity.onRequestPermissionsResult(1088, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {result});
    }

    /** Denied for good: the settings prompt, whose button is then tapped. */
    private void tapPromptButton(int which) {
        ask();
        answer(PackageManager.PERMISSION_DENIED);
        // The prompt is the latest dialog; its first two shown texts must be its title, then its
        // message.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("权限申请", "读写手机存储"),
                AppHost.texts(prompt.getWindow().getDecorView()).subList(0, 2));
        prompt.getButton(which).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper must idle
        // before the listener runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alreadyGrantedHasPermissionAtOnce() {
        // With the permission granted beforehand, ask must call hasPermission at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ask();
        assertEquals(Collections.singletonList("has"), calls);
        // No system request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantedAtPromptHasPermission() {
        ask();
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Collections.singletonList("has"), calls);
    }

    @Test
    public void deniedWithRationaleLosesPermission() {
        // Makes a rationale due, so the denial below is expected to count as a plain loss.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        ask();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Collections.singletonList("loss"), calls);
    }

    @Test
    public void interruptedRequestLosesPermission() {
        ask();
        // Empty arrays, as the system sends when the permission request is interrupted.
        activity.onRequestPermissionsResult(1088, new String[0], new int[0]);
        assertEquals(Collections.singletonList("loss"), calls);
    }

    @Test
    public void deniedForGoodPromptCancelLosesPermission() {
        // The negative button is the prompt's cancel.
        tapPromptButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("loss"), calls);
    }

    @Test
    public void deniedForGoodPromptOpensAppSettings() {
        tapPromptButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app through a package: URI.
        assertEquals("package:com.renvodex.lc", settings.getDataString());
        // Opening settings fires neither callback.
        assertTrue(calls.isEmpty());
    }
}
