/*
 * Runs AppActivity under Robolectric against the stub SDKs and checks its effects through the
 * Android log, where each stub records its calls under its class's simple name. startApp builds a
 * fresh activity before every test after resetting the TVSDKClient statics, which would otherwise
 * carry over from earlier tests. Tests then feed it gamepad keys, stick moves, static engine calls
 * and lifecycle steps, and compare the logged messages in order. Work the controller stub posts to
 * the main looper is run with idleMainLooper before logs are read. Purchase reports are awaited by
 * polling the engine's tag.
 */
package org.bralarel.killebola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.holyblade.tv.sdk.TVSDKClient;
import com.nibiru.lib.controller.ControllerServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Drives AppActivity as the engine, a controller and the system do, and reads what reached the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * These must equal the simple class names that the Cocos2dxHelper and Cocos2dxGLSurfaceView
     * stubs log under, or the lookups come back empty.
     */
    private static final String ENGINE = "Cocos2dxHelper";
    private static final String VIEW = "Cocos2dxGLSurfaceView";

    /**
     * Kept so later lifecycle steps (pause, resume, newIntent, destroy) drive the same activity
     * that setup created.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void startApp() {
        // The stub's init returns this text unchanged, so bossId, userId and maxPrice become what
        // getplatformId, getaccount and getMaxPrice return.
        TVSDKClient.userInfo = "{\"bossId\":\"12\",\"userId\":\"7\",\"maxPrice\":\"500\"}";
        TVSDKClient.paid = false;
        TVSDKClient.unfinishedOrders.clear();
        // setup() takes the activity through create, start and resume, so the register and resume
        // calls are already logged when a test begins.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsEngineRegistersControllerAndReadsSignedInUser() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getInstance returns the last view the engine stub built, so sameness shows that view is
        // the first content child.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        assertTrue(logs("ControllerService").contains("register"));
        // Index 0 requires init to be the first call the client logs; the info map prints as
        // HashMap's key=value pairs.
        String init = logs("TVSDKClient").get(0);
        assertTrue(init, init.contains("key=YOUR_CP_KEY") && init.contains("cpId=YOUR_CP_ID")
                && init.contains("gameId=YOUR_GAME_ID"));
        assertEquals("12", AppActivity.getplatformId());
        assertEquals("7", AppActivity.getaccount());
        assertEquals("500", AppActivity.getMaxPrice());
        assertEquals("YOUR_GAME_ID", AppActivity.getgameid());
        assertSame(activity, AppActivity.getActivity());
    }

    @Test
    public void userInfoThatDoesNotParseLeavesDefaults() {
        // The user fields are static and the launch in startApp already filled them, so they are
        // set to known values to tell "left alone" from "overwritten".
        AppActivity.platformId = "";
        AppActivity.account = "";
        AppActivity.maxPrice = "1000000";
        // The closing brace is missing, so parsing fails; setup must not throw, and the three
        // fields keep the values set above.
        TVSDKClient.userInfo = "{\"bossId\":\"12\"";
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("", AppActivity.getplatformId());
        assertEquals("", AppActivity.getaccount());
        assertEquals("1000000", AppActivity.getMaxPrice());
    }

    @Test
    public void loginReportsEachUnfinishedOrderAsPaid() {
        // With no unfinished orders, the stub's getUnfinshOrders returns "", and the engine gets
        // no callback.
        AppActivity.TVSDK_LOGIN("", "");
        ShadowLooper.idleMainLooper();
        assertTrue(logs("TVSDKClient").contains("login"));
        assertEquals(List.of(), logs(ENGINE));

        // Now the stub returns the JSON array ["o1","o2"]; each order gives one callback, in list
        // order, with code 0, result 1 and the order id in all four string slots.
        TVSDKClient.unfinishedOrders.addAll(Arrays.asList("o1", "o2"));
        AppActivity.TVSDK_LOGIN("", "");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("goumaicallbackJava 0 1 o1 o1 o1 o1",
                "goumaicallbackJava 0 1 o2 o2 o2 o2"), logs(ENGINE));
    }

    @Test
    public void buyReportsPaidAndUnpaidAnswers() throws Exception {
        // paid is false, so the stub answers payResult "false" and payResultInfo "not paid"; the
        // report carries result 0 and that info text four times.
        AppActivity.buybuybuy("gem", "");
        assertEquals("goumaicallbackJava 0 0 not paid not paid not paid not paid", awaitPurchase());
        String pay = logs("TVSDKClient").get(logs("TVSDKClient").size() - 1);
        // orderCode must be 7 followed by 14 to 16 more digits, ended by the comma or brace of the
        // map's printout.
        assertTrue(pay, pay.matches("pay \\{.*orderCode=7\\d{14,16}[,}].*") && pay.contains("userId=7")
                && pay.contains("productId=gem"));

        // Cleared because awaitPurchase insists on exactly one engine line.
        ShadowLog.clear();
        TVSDKClient.paid = true;
        AppActivity.buybuybuy("gem", "");
        // A paid answer reports result 1 with the product id, not the info text, in each slot.
        assertEquals("goumaicallbackJava 0 1 gem gem gem gem", awaitPurchase());
    }

    @Test
    public void closeClosesTheSdkSoABuyGetsNoAnswer() throws Exception {
        // close sets the stub's open to false, so pay then returns null and the report holds
        // "result null" in each slot.
        AppActivity.cloexex("", "");
        assertTrue(logs("TVSDKClient").contains("close"));
        AppActivity.buybuybuy("gem", "");
        assertEquals("goumaicallbackJava 0 0 result null result null result null result null",
                awaitPurchase());

        // Cleared first so that the second check shows destroy itself logs close.
        ShadowLog.clear();
        controller.pause().stop().destroy();
        assertTrue(logs("TVSDKClient").contains("close"));
    }

    @Test
    public void controllerKeysReachTheEngineMapped() {
        // Traced from the expected list: 98 and 99 reach the view as 23, 96, 97 and 109 as 199,
        // and 100 stays 100, each as a down/up pair.
        for (int code : new int[] {98, 99, 96, 97, 109, 100}) {
            assertTrue(activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_DOWN, code)));
            assertTrue(activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_UP, code)));
        }
        // The stub posts listener calls to the handler, so nothing reaches the view until the
        // looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onKeyDown 23", "onKeyUp 23", "onKeyDown 23", "onKeyUp 23",
                "onKeyDown 199", "onKeyUp 199", "onKeyDown 199", "onKeyUp 199", "onKeyDown 199",
                "onKeyUp 199", "onKeyDown 100", "onKeyUp 100"), logs(VIEW));
    }

    @Test
    public void fullStickDeflectionsPressAndReleaseTheDpad() {
        // Trace: left down 21; the repeat adds nothing; right adds down 22 without releasing 21;
        // centre releases 21 then 22.
        stick(-1, 0);
        stick(-1, 0);
        stick(1, 0);
        stick(0, 0);
        // Up gives down 19; x of 0.5 with y still -1 adds nothing; y of 1 gives down 20; centre
        // releases 19 then 20.
        stick(0, -1);
        stick(0.5f, -1);
        stick(0, 1);
        stick(0, 0);
        assertEquals(List.of("onKeyDown 21", "onKeyDown 22", "onKeyUp 21", "onKeyUp 22",
                "onKeyDown 19", "onKeyDown 20", "onKeyUp 19", "onKeyUp 20"), logs(VIEW));
    }

    @Test
    public void onlyEventsNotFromAControllerGoOnToDefaultHandling() {
        // The stub takes gamepad-sourced events, so BACK from a gamepad neither finishes the
        // activity nor reaches the view log.
        activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // A plain KeyEvent has no gamepad source, so it takes default handling: the view logs code
        // 4 and the activity finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("onKeyDown 4", "onKeyUp 4"), logs(VIEW));
    }

    @Test
    public void lifecycleReachesServiceAndSdkAndKeepsScreenOnOnlyWithAController() {
        // Launch order: register, onStart, onResume, then handleFullScreenMode.
        assertEquals(List.of("register", "onStart", "onResume", "handleFullScreenMode"),
                logs("ControllerService"));
        assertTrue(logs("TVSDKClient").contains("onResume"));
        // No gamepad input yet, so the stub reports no device and the flag stays off.
        assertFalse(keepsScreenOn());

        // Any gamepad key sets the stub's connected flag; after it, resume turns keep-screen-on on
        // and each pause turns it off.
        activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_DOWN, 96));
        ShadowLog.clear();
        controller.pause();
        assertFalse(keepsScreenOn());
        controller.resume();
        assertTrue(keepsScreenOn());
        controller.pause();
        assertFalse(keepsScreenOn());
        assertEquals(List.of("onPause", "onResume", "onPause"), logs("TVSDKClient"));

        controller.newIntent(new Intent("next"));
        assertEquals(1, logs("TVSDKGlobe").size());
        controller.stop().destroy();
        // handleFullScreenMode repeats on every resume, and teardown ends with onStop then
        // unregister.
        assertEquals(List.of("onPause", "onResume", "handleFullScreenMode", "onPause", "onStop",
                "unregister"), logs("ControllerService"));
    }

    @Test
    public void controllerCallsReachTheServiceUntilItIsGone() throws Exception {
        activity.startCursorMode(5);
        activity.setArrowResId(6);
        activity.showGameGuide(true);
        assertEquals(List.of("createCursor 5", "setCursorResource 6"), logs("CursorService"));
        assertTrue(logs("ControllerService").contains("showGameGuide true"));
        assertTrue(activity.isControllerServiceEnable());
        assertSame(activity.mControllerService, activity.getControllerService());
        // The stub reports a device only after it has handled gamepad input.
        assertFalse(activity.hasDeviceConnected());
        activity.dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_DOWN, 96));
        assertTrue(activity.hasDeviceConnected());

        // The stub never throws, so the exception below must come from the activity once it has
        // dropped its service on destroy.
        controller.pause().stop().destroy();
        assertFalse(activity.isControllerServiceEnable());
        assertNull(activity.getControllerService());
        try {
            activity.hasDeviceConnected();
            fail("no service, no answer");
        } catch (ControllerServiceException expected) {
        }
    }

    /**
     * Arguments are down time, event time, action, code, repeat, meta state, device id, scan code,
     * flags and source; only the source makes the stub handle the event.
     */
    private static KeyEvent gamepadKey(int action, int code) {
        return new KeyEvent(0, 0, action, code, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    private void stick(float x, float y) {
        // obtain's x and y are the AXIS_X and AXIS_Y values the stub reads; without the joystick
        // source the stub returns false and assertTrue fails.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
        move.setSource(InputDevice.SOURCE_JOYSTICK);
        assertTrue(activity.dispatchGenericMotionEvent(move));
        // Idled after every move so each listener call finishes before the next move.
        ShadowLooper.idleMainLooper();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages keep logging order, covering everything logged under the tag since the last
        // ShadowLog.clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The buy runs on a thread of its own: waits for its report, five seconds at most. */
    private static String awaitPurchase() throws InterruptedException {
        // Main-looper work is run first; then the log is polled every 10 ms until a line appears
        // or 5000 ms pass.
        ShadowLooper.idleMainLooper();
        long deadline = System.currentTimeMillis() + 5000;
        while (logs(ENGINE).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Exactly one line: a timeout leaves none, and a second report also fails.
        assertEquals(1, logs(ENGINE).size());
        return logs(ENGINE).get(0);
    }
}
