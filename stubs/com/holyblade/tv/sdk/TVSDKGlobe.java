// Stand-in for the TV SDK's global hooks: the new intent is only logged under this class's name.
package com.holyblade.tv.sdk;

import android.content.Intent;
import android.util.Log;

public class TVSDKGlobe {

    public static void onNewIntent(Intent intent) {
        Log.d(TVSDKGlobe.class.getSimpleName(), "onNewIntent " + intent);
    }
}
