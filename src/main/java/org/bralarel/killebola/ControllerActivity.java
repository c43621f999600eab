/*
 * Connects a Nibiru controller service to a cocos2d-x activity. onCreate builds the service and
 * makes this activity its key, stick, state and service listener. The lifecycle methods forward
 * start, resume, pause, stop and destroy to the service, and resume and pause also switch
 * keep-screen-on depending on whether a controller is connected. Key and generic motion events go
 * to the service first and reach normal dispatch only when it does not handle them. Left-stick
 * changes become d-pad down and up calls on onControllerKeyDown and onControllerKeyUp, which a
 * subclass can override; the two pressed-state arrays carry state between calls so that only
 * changes fire.
 */
package org.bralarel.killebola;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.nibiru.lib.controller.Controller;
import com.nibiru.lib.controller.ControllerDevice;
import com.nibiru.lib.controller.ControllerKeyEvent;
import com.nibiru.lib.controller.ControllerService;
import com.nibiru.lib.controller.ControllerServiceException;
import com.nibiru.lib.controller.OnKeyListener;
import com.nibiru.lib.controller.OnSimpleStickListener;
import com.nibiru.lib.controller.OnStateListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 *
 *	nibiru controller 
 *
 */
public class ControllerActivity extends Cocos2dxActivity implements
        ControllerService.OnControllerSeviceListener, OnKeyListener, OnSimpleStickListener,
        OnStateListener {

    /**
     * Null until buildNibiruService runs and again after onDestroy, which is why most methods
     * check it before use.
     */
    public ControllerService mControllerService;
    /**
     * Left-stick pressed state per direction: index 0 up, 1 down, 2 left, 3 right.
     * currentPressedOld keeps the state from the previous stick event.
     */
    int [] currentPressedOld = new int[4];
    int [] currentPressed = new int[4];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        for(int i=0;i<currentPressed.length;i++)
		{
        	currentPressed[i] = 0;
		}
        for(int i=0;i<currentPressedOld.length;i++)
		{
        	currentPressedOld[i] = 0;
		}
        
        buildNibiruService();
    }

    /**
     * Gets the service from Controller, installs this activity as every listener and gives it a
     * Handler bound to the calling thread's looper. Registration is tried only when the service is
     * not already enabled. A ControllerServiceException is only printed, and the service object
     * stays in place.
     */
    void buildNibiruService() {
        mControllerService = Controller
                .getControllerService(this);
        mControllerService.setKeyListener(this);
        mControllerService.setSimpleStickListener(this);
        mControllerService.setStateListener(this);
        mControllerService.setControllerServiceListener(this);
        mControllerService.setHandler(new Handler());
        if (mControllerService != null)
            if (!mControllerService.isServiceEnable())
                try {
                    mControllerService.register();
                } catch (ControllerServiceException e) {
                    e.printStackTrace();
                }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregisters after the parent's teardown and clears the reference, so later null checks
        // skip the service.
        if (null != mControllerService) {
            mControllerService.unregister();
            mControllerService = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControllerService != null) {
            mControllerService.onPause();
            // Clears keep-screen-on so the display can sleep while the activity is paused.
            setScreenOnMode(false);
        }
    }

    public void startCursorMode(int cursorResId) {
        if (this.mControllerService != null
                && this.mControllerService.getCursorService() != null) {
            this.mControllerService.getCursorService()
                    .createCursor(cursorResId);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControllerService != null) {
            mControllerService.onResume();            
            // The screen is kept on only if a controller is connected at resume; otherwise the
            // flag stays as onPause left it.
            mControllerService.handleFullScreenMode();
            if(mControllerService.hasDeviceConnected())//手柄已经连接上
            setScreenOnMode(true);
        }
    }

    /**
     * Does nothing when the service is missing.
     */
    public void showGameGuide(boolean isJoystick) {
        if (mControllerService != null)
            mControllerService.showGameGuide(isJoystick);
    }

    /**
     * Unlike isControllerServiceEnable, which returns false, this throws when the service is
     * missing.
     */
    public boolean hasDeviceConnected() throws ControllerServiceException {
        if (mControllerService != null)
            return mControllerService.hasDeviceConnected();
        else
            throw new ControllerServiceException(
                    "Controller Service is not connected to driver, please install your driver first and wait for connection build");
    }
    
    public void setArrowResId(int ResId)
    {
    	// Like startCursorMode, this does nothing unless both the service and its cursor service
    	// exist.
    	if (this.mControllerService != null
                && this.mControllerService.getCursorService() != null) {
            this.mControllerService.getCursorService().setCursorResource(ResId);

        }
    }
    
    /**
     * true sets FLAG_KEEP_SCREEN_ON on the window after clearing it; false only clears it.
     */
    protected void setScreenOnMode(boolean keepScreenOn){
    	if(keepScreenOn){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		getWindow().setFlags(
    				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
   
    @Override
    public void onControllerStateChanged(int playerNum, int action, ControllerDevice device) {
    }

    @Override
    public void onBluetoothStateChanged(int state) {
    }

    /**
     * Empty here. AppActivity overrides this and onControllerKeyUp, and onLeftStickChanged calls
     * both, so stick directions reach the override as d-pad keys.
     */
    @Override
    public void onControllerKeyDown(int playerNumber, int KeyCode,
            ControllerKeyEvent event) {
    }

    @Override
    public void onControllerKeyUp(int playerNum, int KeyCode,
            ControllerKeyEvent event) {
    }

    public boolean isControllerServiceEnable() {
        if (mControllerService != null)
            return mControllerService.isServiceEnable();
        else
            return false;
    }

    public ControllerService getControllerService() {
        return mControllerService;
    }

    @Override
    public void onControllerServiceReady(boolean serviceState) {

    }

    // turns full stick deflections into d-pad key presses (19 up, 20 down, 21 left, 22 right)
    @Override
    public void onLeftStickChanged(int playerNum, float stickX, float stickY) {
    
        // Only the exact values -1 and +1 press a direction, so a partial deflection such as 0.7
        // changes nothing. A direction set here stays set until both axes read exactly 0.
        if(stickX == -1){
        	 currentPressed[2] = 1;
         }
         if(stickX == +1){
         	 currentPressed[3] = 1;
         }
         if(stickY == -1){
         	 currentPressed[0] = 1;
         }
         if(stickY == 1){
         	 currentPressed[1] = 1;
         }
         // Centring the stick clears all four directions at once. For example, (-1,0) sets index 2
         // and sends LEFT down, then (0,0) clears it and sends LEFT up.
         if(stickX == 0 && stickY == 0)
         {
        	 for(int i=0;i<currentPressed.length;i++)
     		{
     			currentPressed[i]=0;
     		}
         }

         // Down fires only on a 0-to-1 change. Moving from (-1,0) straight to (1,0) leaves left
         // pressed and sends only RIGHT down.
         if(currentPressed[0] == 1 && currentPressedOld[0] != 1)
         {
        	 onControllerKeyDown(playerNum,KeyEvent.KEYCODE_DPAD_UP, null); 
         }
         else if(currentPressed[1] == 1 && currentPressedOld[1] != 1)
         {
        	 onControllerKeyDown(playerNum,KeyEvent.KEYCODE_DPAD_DOWN, null); 
         }
         if(currentPressed[2] == 1 && currentPressedOld[2] != 1)
         {
        	 onControllerKeyDown(playerNum,KeyEvent.KEYCODE_DPAD_LEFT, null); 
         }
         else if(currentPressed[3] == 1 && currentPressedOld[3] != 1)
         {
        	 onControllerKeyDown(playerNum,KeyEvent.KEYCODE_DPAD_RIGHT, null);
         }
         // Up fires on a 1-to-0 change, for each direction on its own, so every press gets its release.
         if(currentPressed[0] == 0 && currentPressedOld[0] == 1)
         {
        	 onControllerKeyUp(playerNum,KeyEvent.KEYCODE_DPAD_UP, null);
         }
         if(currentPressed[1] == 0 && currentPressedOld[1] == 1)
         {
        	 onControllerKeyUp(playerNum,KeyEvent.KEYCODE_DPAD_DOWN, null);
         }
         if(currentPressed[2] == 0 && currentPressedOld[2] == 1)
         {
        	 onControllerKeyUp(playerNum,KeyEvent.KEYCODE_DPAD_LEFT, null);
         }
         if(currentPressed[3] == 0 && currentPressedOld[3] == 1)
         {
        	 onControllerKeyUp(playerNum,KeyEvent.KEYCODE_DPAD_RIGHT, null);
         }
   	
		// Copying the state last makes this call the baseline for the next one. Without it, every
		// event with a held direction would resend its key down.
		for(int i=0;i<currentPressed.length;i++)
		 {
			 currentPressedOld[i]=currentPressed[i];
		 }
    
    }

    @Override
    public void onRightStickChanged(int playerNum, float stickX, float stickY) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller service sees each key event first. When it handles the event, the
        // activity's normal dispatch is skipped.
        if (null != mControllerService
                && mControllerService.handleExternalInput(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Gives generic motion events the same first pass through the service that
        // dispatchKeyEvent gives keys.
        if (null != mControllerService
                && mControllerService.handleExternalInput(ev))
            return true;
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are forwarded after the activity's own handling, as pause and resume are.
        if (mControllerService != null)
            mControllerService.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mControllerService != null)
            mControllerService.onStop();
    }

}
