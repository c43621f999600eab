// Stand-in for the controller SDK's entry point: no driver is reached; it hands out the stand-in
// service.
package com.nibiru.lib.controller;

import android.content.Context;

public class Controller {

    public static ControllerService getControllerService(Context context) {
        return new ControllerService();
    }
}
