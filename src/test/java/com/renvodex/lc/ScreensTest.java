/*
 * Runs Robolectric checks of the app's screens: MainActivity's two tabs and its back key,
 * OneFragment releasing its presenter, LoginOutActivity's notice, the news list adapter, and the
 * load dialog helpers, using SpalashActivity as host. Tests that open MainActivity first make the
 * shared back end report version 1. The helpers tap a view and then idle the main looper so posted
 * work runs. They tell tab icons apart by the resource id each background drawable was made from.
 */
package com.renvodex.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvodex.lc.activity.LoginOutActivity;
import com.renvodex.lc.activity.MainActivity;
import com.renvodex.lc.activity.other.SpalashActivity;
import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.bean.BeanNewsData;
import com.renvodex.lc.fragment.OneFragment;
import com.renvodex.lc.fragment.TwoFragment;
import com.renvodex.lc.recycleview.RecyclerUtils;
import com.renvodex.lc.recycleview.adapter.OneNewsListAdapter;
import com.renvodex.lc.widget.LoadDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Makes the back end report version 1, then builds MainActivity and runs it through setup.
     */
    private static ActivityController<MainActivity> openMain() throws Exception {
        AppHost.backend().versionCode = "1";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Clicks the view and idles the main looper, so work the click posted has run before the test
     * checks.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertTabIcons(Activity activity, int one, int two) {
        // getCreatedFromResId gives the resource the background came from, which separates pressed
        // icons from normal ones.
        assertEquals(one, shadowOf(((ImageView) activity.findViewById(R.id.iv_one)).getBackground()).getCreatedFromResId());
        assertEquals(two, shadowOf(((ImageView) activity.findViewById(R.id.iv_two)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void mainTabsSwitchTitleFragmentAndIcons() throws Exception {
        MainActivity main = openMain().get();
        TextView title = main.findViewById(R.id.tv_title_name);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        Fragment one = fragments.get(0);
        assertEquals("首页", title.getText().toString());
        // The title bar's left button is hidden on the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.btn_title_left).getVisibility());
        assertTrue(one instanceof OneFragment && one.isVisible());
        assertTabIcons(main, R.mipmap.icon_maintab_one_press, R.mipmap.icon_maintab_two_normal);

        tap(main, R.id.ll_two);
        // The list is read again after the tap; the second tab's fragment sits at index 1.
        Fragment two = main.getSupportFragmentManager().getFragments().get(1);
        assertEquals("我", title.getText().toString());
        // Switching tabs hides the first fragment instead of removing it.
        assertTrue(two instanceof TwoFragment && two.isVisible() && one.isHidden());
        assertTabIcons(main, R.mipmap.icon_maintab_one_normal, R.mipmap.icon_maintab_two_press);

        tap(main, R.id.ll_one);
        assertEquals("首页", title.getText().toString());
        // Going back reuses the same two fragment instances and adds no new one.
        assertEquals(Arrays.asList(one, two), main.getSupportFragmentManager().getFragments());
        assertTrue(one.isVisible() && two.isHidden());
    }

    @Test
    public void mainBackTwiceMovesToBackground() throws Exception {
        MainActivity main = openMain().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The key goes straight to onKeyDown, without key dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast above; the activity neither finishes nor moves to
        // the back.
        assertFalse(main.isFinishing() || shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second press, with no clock advance in between, moves the task to the back instead of
        // finishing.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void oneFragmentReleasesItsPresenterWithItsView() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        Fragment one = controller.get().getSupportFragmentManager().getFragments().get(0);
        // Read by reflection: the fragment keeps its presenter in mPresenter, and the presenter
        // keeps the fragment in mBindView.
        Object presenter = ReflectionHelpers.getField(one, "mPresenter");
        assertSame(one, ReflectionHelpers.getField(presenter, "mBindView"));
        // destroy also destroys the fragment's view, whose onDestroyView calls the presenter's
        // destory.
        controller.destroy();
        assertNull(ReflectionHelpers.getField(presenter, "mBindView"));
    }

    @Test
    public void loginOutNoticeShowsInfoAndReturnsToWebFront() {
        // The notice text comes in the intent extra "info".
        LoginOutActivity notice = Robolectric.buildActivity(LoginOutActivity.class,
                new Intent().putExtra("info", "登录已失效, 请重新登录")).setup().get();
        assertEquals("登录已失效, 请重新登录", ((TextView) notice.findViewById(R.id.hint_tv)).getText().toString());
        notice.onBackPressed();
        // Back is ignored, so the notice stays until OK is tapped.
        assertFalse(notice.isFinishing());

        tap(notice, R.id.OK_tv);
        // Tapping OK must start WebViewActivity and finish the notice.
        assertEquals(WebViewActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void newsListShowsTitlesAndReportsTappedPosition() {
        // Uses a plain Activity as host, so the list is tested apart from the app's screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(RecyclerUtils.createVerticalManager(host));
        OneNewsListAdapter adapter = new OneNewsListAdapter(host);
        // A one-element array lets the lambda store the tapped position; -1 means there was no
        // tap.
        int[] tapped = {-1};
        adapter.setEventClick(position -> tapped[0] = position);
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // With no data yet, the adapter lays out no rows.
        assertEquals(0, list.getChildCount());

        // After setListData and an idle, one row per item shows its title, in order.
        adapter.setListData(Arrays.asList(new BeanNewsData("新品上架"), new BeanNewsData("周末特惠")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("新品上架", "周末特惠"), AppHost.texts(list));
        // Clicking the second row must report position 1 to the listener.
        list.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void loadDialogShowsChangesTextAndCloses() {
        ActivityController<SpalashActivity> controller = Robolectric.buildActivity(SpalashActivity.class).setup();
        SpalashActivity activity = controller.get();
        activity.showLoadDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // showLoadDialog shows a LoadDialog, which becomes the latest dialog.
        assertTrue(dialog instanceof LoadDialog && dialog.isShowing());
        activity.setLoadDialog("加载中");
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("加载中"));

        // delayCloseDialog changes the text at once and closes the dialog after 500 ms.
        activity.delayCloseDialog("完成", 500);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("完成"));
        // After 499 ms the dialog is still up; the next 1 ms reaches the delay and closes it.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        activity.showLoadDialog();
        // closeLoadDialog right after showing leaves the dialog hidden.
        activity.closeLoadDialog();
        assertFalse(dialog.isShowing());
        activity.showLoadDialog();
        // Destroying the activity while the dialog shows must leave it closed.
        controller.destroy();
        assertFalse(dialog.isShowing());
    }
}
