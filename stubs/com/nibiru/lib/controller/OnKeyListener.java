// Stand-in for the controller SDK's key listener.
package com.nibiru.lib.controller;

public interface OnKeyListener {
    void onControllerKeyDown(int playerNumber, int keyCode, ControllerKeyEvent event);

    void onControllerKeyUp(int playerNumber, int keyCode, ControllerKeyEvent event);
}
