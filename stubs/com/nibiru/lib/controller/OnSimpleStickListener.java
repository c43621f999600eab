// Stand-in for the controller SDK's stick listener.
package com.nibiru.lib.controller;

public interface OnSimpleStickListener {
    void onLeftStickChanged(int playerNum, float stickX, float stickY);

    void onRightStickChanged(int playerNum, float stickX, float stickY);
}
