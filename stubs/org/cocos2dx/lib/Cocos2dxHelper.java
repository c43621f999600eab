// Stand-in for the cocos2d-x engine's helper: the game's purchase callback is only logged under
// this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

    public static void goumaicallbackJava(int code, int result, String a, String b, String c,
            String d) {
        Log.d(Cocos2dxHelper.class.getSimpleName(), "goumaicallbackJava " + code + " " + result
                + " " + a + " " + b + " " + c + " " + d);
    }
}
