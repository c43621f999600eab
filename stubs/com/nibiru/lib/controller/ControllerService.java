// Stand-in for the controller SDK's service: no driver is reached. Gamepad keys and joystick moves
// that the activity hands in go to its listeners through its handler; the other calls are logged
// under this class's name.
package com.nibiru.lib.controller;

import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControllerService {

    private static final String TAG = ControllerService.class.getSimpleName();

    public interface OnControllerSeviceListener {
        void onControllerServiceReady(boolean serviceState);
    }

    /** Stand-in for the SDK's on-screen cursor; its calls are logged under this class's name. */
    public static class CursorService {

        public void createCursor(int cursorResId) {
            Log.d(CursorService.class.getSimpleName(), "createCursor " + cursorResId);
        }

        public void setCursorResource(int resId) {
            Log.d(CursorService.class.getSimpleName(), "setCursorResource " + resId);
        }
    }

    private final CursorService cursorService = new CursorService();
    private OnKeyListener keyListener;
    private OnSimpleStickListener stickListener;
    private OnStateListener stateListener;
    private OnControllerSeviceListener serviceListener;
    private Handler handler;
    private boolean enabled;
    private boolean connected;

    public void setKeyListener(OnKeyListener listener) {
        keyListener = listener;
    }

    public void setSimpleStickListener(OnSimpleStickListener listener) {
        stickListener = listener;
    }

    public void setStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    public void setControllerServiceListener(OnControllerSeviceListener listener) {
        serviceListener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isServiceEnable() {
        return enabled;
    }

    public void register() throws ControllerServiceException {
        enabled = true;
        Log.d(TAG, "register");
    }

    public void unregister() {
        enabled = false;
        Log.d(TAG, "unregister");
    }

    public boolean hasDeviceConnected() {
        return connected;
    }

    public CursorService getCursorService() {
        return cursorService;
    }

    public boolean handleExternalInput(final KeyEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_GAMEPAD)) {
            return false;
        }
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyListener.onControllerKeyDown(1, event.getKeyCode(), new ControllerKeyEvent());
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    keyListener.onControllerKeyUp(1, event.getKeyCode(), new ControllerKeyEvent());
                }
            }
        });
        return true;
    }

    public boolean handleExternalInput(MotionEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
            return false;
        }
        connected = true;
        final float x = event.getAxisValue(MotionEvent.AXIS_X);
        final float y = event.getAxisValue(MotionEvent.AXIS_Y);
        handler.post(new Runnable() {
            public void run() {
                stickListener.onLeftStickChanged(1, x, y);
            }
        });
        return true;
    }

    public void showGameGuide(boolean isJoystick) {
        Log.d(TAG, "showGameGuide " + isJoystick);
    }

    public void handleFullScreenMode() {
        Log.d(TAG, "handleFullScreenMode");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }
}
