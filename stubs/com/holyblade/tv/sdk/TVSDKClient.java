// Stand-in for the TV SDK's client (the box's sign-in and billing): no server is reached. Its
// calls are logged under this class's name; billing answers unpaid unless a test sets paid.
package com.holyblade.tv.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {

    private static final String TAG = TVSDKClient.class.getSimpleName();

    /** The box's signed-in user, as init answers it. */
    public static String userInfo = "{\"bossId\":\"0\",\"userId\":\"guest\",\"maxPrice\":\"1000000\"}";
    /** Only a test's own call sets it. */
    public static boolean paid = false;
    /** Empty unless a test fills it. */
    public static final List<String> unfinishedOrders = new ArrayList<String>();

    private boolean open;

    public String init(HashMap<String, String> info, Context context) {
        Log.d(TAG, "init " + info);
        open = true;
        return userInfo;
    }

    public void login() {
        Log.d(TAG, "login");
    }

    public String pay(HashMap<String, String> info) {
        Log.d(TAG, "pay " + info);
        if (!open) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("payResult", String.valueOf(paid));
            answer.put("payResultInfo", paid ? "paid" : "not paid");
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUnfinshOrders() {
        return unfinishedOrders.isEmpty() ? "" : new JSONArray(unfinishedOrders).toString();
    }

    public void close() {
        Log.d(TAG, "close");
        open = false;
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }
}
