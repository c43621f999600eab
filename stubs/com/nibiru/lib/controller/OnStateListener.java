// Stand-in for the controller SDK's state listener.
package com.nibiru.lib.controller;

public interface OnStateListener {
    void onControllerStateChanged(int playerNum, int action, ControllerDevice device);

    void onBluetoothStateChanged(int state);
}
