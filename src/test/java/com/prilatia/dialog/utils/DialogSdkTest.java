/*
 * Robolectric tests of the dialog flow against CheckApiStub, which answers the app's HTTP requests
 * from stubs/check-api.json. Request callbacks are collected in blocking queues and read with 10-
 * or 15-second polls. The shared manager's show set and container activity are reset before each
 * test, so state does not carry over. Packages are installed through LaunchApp.install, and shown
 * dialogs are found through ShadowDialog.getLatestDialog.
 */
package com.prilatia.dialog.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.alibaba.fastjson.JSONObject;
import com.lordarix.rjk1.MainActivity;
import com.lordarix.rjk1.R;
import com.prilatia.dialog.cache.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;

import stub.CheckApiStub;
import stub.LaunchApp;

@RunWith(RobolectricTestRunner.class)
public class DialogSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DialogManager manager = DialogManager.newInstance();
    private CheckApiStub stub;

    @Before
    public void setUp() throws Exception {
        stub = new CheckApiStub("stubs/check-api.json").start();
        // cancelDropsTipWithoutOpening asserts that this set is empty afterwards, so an entry left
        // by another test would fail it.
        manager.getDialogShow().clear();
        manager.saveContainerActivity(null);
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    @Test
    public void startCachesDomainPostsStatsAndShowsTip() throws Exception {
        // With only the partner installed, the check-info list is expected to lead to a dialog;
        // see isShowDialogRules for the cases that show none.
        LaunchApp.install("com.example.partner");
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity shows the tip through runOnUiThread, so the main looper must run before the
        // dialog appears; this waits about 10 s at most.
        LaunchApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("New version", LaunchApp.text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        // If no stats arrive within 10 s, poll returns null and get throws NullPointerException,
        // which fails the test.
        assertEquals("1", stub.stats.poll(10, SECONDS).get("type"));
        assertEquals(stub.domain(), AppCache.getDialogDomain(app));
    }

    @Test
    public void domainLookupCachesDomainAndUserTag() throws Exception {
        // Both the first lookup and the retry are expected to succeed against the running stub.
        // The first one caches the domain and the configured userTag.
        assertTrue(lookUp(Request::getDomain));
        assertEquals(stub.domain(), AppCache.getDialogDomain(app));
        assertEquals("rjk1-default", SPUtils.getString(app, "app_cache", "user_tag"));
        assertTrue(lookUp(Request::retryGetDomain));
    }

    @Test
    public void domainLookupWithoutServerCachesFallbackAndFails() throws Exception {
        // With the servers down, the lookup must report failure and still leave a fallback domain
        // in the cache.
        stub.stop();
        assertFalse(lookUp(Request::getDomain));
        assertEquals("dialog-host.example", AppCache.getDialogDomain(app));
    }

    @Test
    public void postStatsSendsAssetTagsAndType() throws Exception {
        AppCache.setDialogDomain(app, stub.domain());
        // Type 2 here, unlike the 1 sent by MainActivity. The form is expected to carry the app's
        // fixed global and user tags.
        Request.postStats(app, 2);
        Map<String, String> form = stub.stats.poll(10, SECONDS);
        assertEquals("rjk1", form.get("globalAppTag"));
        assertEquals("rjk1_user", form.get("userAppTag"));
        assertEquals("2", form.get("type"));
    }

    @Test
    public void installCheckWantsFirstMissingAndAnotherInstalled() throws Exception {
        BlockingQueue<ArrayList<String>> got = new LinkedBlockingQueue<>();
        Request.getCheckInfo(app, new Request.RequestCheckInfoListener() {
            public void onSuccess(ArrayList<String> data) {
                got.add(data);
            }

            public void onFailure() {
            }
        });
        ArrayList<String> data = got.poll(10, SECONDS);
        // Order matters: by the test's name, the first entry must be missing and one of the others
        // installed.
        assertEquals(Arrays.asList("com.example.target", "com.example.partner", "com.example.other"), data);
        // None of the three is installed yet, so the answer is false; installing
        // com.example.other, a later entry, turns it true.
        assertFalse(manager.isShowDialog(app, data));
        LaunchApp.install("com.example.other");
        assertTrue(manager.isShowDialog(app, data));
    }

    @Test
    public void isShowDialogRules() {
        LaunchApp.install("com.example.partner");
        // With the partner installed, an empty list and a list holding only the target both give
        // false. Once the target is installed too, [target, partner] also gives false.
        assertFalse(manager.isShowDialog(app, new ArrayList<>()));
        assertFalse(manager.isShowDialog(app, new ArrayList<>(Arrays.asList("com.example.target"))));
        LaunchApp.install("com.example.target");
        assertFalse(manager.isShowDialog(app, new ArrayList<>(Arrays.asList("com.example.target", "com.example.partner"))));
    }

    @Test
    public void tipShowsServerTextsAndConfirmOpensDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = showTip(activity);
        assertEquals(Arrays.asList("New version", "The full app is ready to install.", "取消", "Download"), Arrays.asList(
                LaunchApp.text(dialog, R.id.tv_title), LaunchApp.text(dialog, R.id.tv_content),
                LaunchApp.text(dialog, R.id.btn_cancel), LaunchApp.text(dialog, R.id.btn_confirm)));
        // The tip must not be cancelable, and CHECKTIP must stay in the manager's show set while
        // it is up.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(manager.getDialogShow().contains(DialogType.CHECKTIP));
        // Confirm is expected to close the dialog, start a view intent for the download URL and
        // remove CHECKTIP.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://download.example/rjk1.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(manager.getDialogShow().contains(DialogType.CHECKTIP));
    }

    @Test
    public void cancelDropsTipWithoutOpening() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        showTip(activity).findViewById(R.id.btn_cancel).performClick();
        // Cancel must start no activity and leave the show set empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(manager.getDialogShow().isEmpty());
    }

    @Test
    public void atMostThreeTipsADayAndAnotherDayStartsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds the daily counter with a count of 3 from another day. The test expects the count
        // to restart, so three tips show and a fourth is refused.
        SPUtils.putString(app, "conf", "key_check_dialog_count", "2000.01.01&3");
        for (int i = 0; i < 3; i++) {
            assertNotNull(showTip(activity));
        }
        // A refused tip creates no new dialog, so showTip returns null.
        assertNull(showTip(activity));
    }

    @Test
    public void pendingTipShowsAgainInNextResumedActivity() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The tip is shown in the first MainActivity, which is then destroyed before anyone acts
        // on it.
        Dialog pending = showTip(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(pending, dialog);
        // The manager is expected to rebuild the tip as a new dialog whose base context is the
        // next resumed activity.
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void helpers() {
        assertTrue(TimeUtil.isToday(System.currentTimeMillis()));
        // 86400000 ms is 24 hours, so the same clock time yesterday must not count as today.
        assertFalse(TimeUtil.isToday(System.currentTimeMillis() - 86400000L));
        // The two characters backslash and n must become one newline.
        assertEquals("a\nb", StringUtil.unescape("a\\nb"));
        assertFalse(CheckUtils.checkPackage(app, "com.example.other"));
        LaunchApp.install("com.example.other");
        assertTrue(CheckUtils.checkPackage(app, "com.example.other"));
    }

    /**
     * Runs one domain request and waits up to 15 s for its callback. If none arrives, poll returns
     * null and unboxing it throws NullPointerException.
     */
    private boolean lookUp(BiConsumer<Context, Request.RequestDomainResultListener> request) throws Exception {
        BlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
        request.accept(app, new Request.RequestDomainResultListener() {
            public void onSuccess() {
                result.add(true);
            }

            public void onFailure() {
                result.add(false);
            }
        });
        return result.poll(15, SECONDS);
    }

    /** Shows the server's tip in the activity through showTipDialog; the dialog shown, null when none shows. */
    private Dialog showTip(Activity activity) throws Exception {
        BlockingQueue<JSONObject> tip = new LinkedBlockingQueue<>();
        Request.getCheckShowInfo(new Request.RequestCheckShowListener() {
            public void onSuccess(JSONObject data) {
                tip.add(data);
            }

            public void onFailure() {
            }
        });
        // If the tip request fails, poll returns null after 10 s and checkTip is left null.
        manager.checkTip = tip.poll(10, SECONDS);
        Dialog before = ShadowDialog.getLatestDialog();
        manager.showTipDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the last dialog from earlier calls, so an unchanged reference means
        // showTipDialog created none.
        return dialog == before ? null : dialog;
    }
}
