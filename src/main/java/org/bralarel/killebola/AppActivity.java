/*
 * Runs the cocos2d-x game activity on top of the controller activity and connects it to the TV
 * SDK. onCreate initializes a shared TVSDKClient with the ids below. It stores the platform id,
 * account and price cap from the SDK's JSON reply and creates the message handler. Game code then
 * calls the static entry points through g_AppActivity and tvsdk, so onCreate must have run first:
 * login queues a replay of unfinished orders, and buying queues a pay that runs on a worker
 * thread. Purchase results go back to the game through updateResult, and controller keys are
 * remapped onto the cocos2d-x GL view.
 */
package org.bralarel.killebola;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.holyblade.tv.sdk.TVSDKClient;
import com.holyblade.tv.sdk.TVSDKGlobe;
import com.nibiru.lib.controller.ControllerKeyEvent;

import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends ControllerActivity {

	// Static instance
	public static AppActivity g_AppActivity;

	// tvsdk
	public static TVSDKClient tvsdk;
	
	// service id
	static public String gameId = "YOUR_GAME_ID";
	
	// CP
	public String cpId = "YOUR_CP_ID";
	
	// CP KEY
	public String key = "YOUR_CP_KEY";

	// game stage
	public static final int STAGE_GAME = 1;
	public static final int STAGE_PAY = 2;

	// platform&account
	public static String platformId = "";
	public static String account = "";

	private static Context mcontext;

	private static final String TAG = Cocos2dxActivity.class.getSimpleName();

	/**
	 * Created at the end of onCreate with the default constructor, so it is tied to the looper of
	 * the thread running onCreate. TVSDK_LOGIN and buybuybuy post to it and throw a
	 * NullPointerException if called before then.
	 */
	MessageHandler messageHandler;

	public String m_curshangpingid;

	/**
	 * Default cap until onCreate replaces it with the maxPrice string from the SDK's init reply.
	 */
	public static String maxPrice = "1000000";

	private int selectIndex = 0;

	public static String getMaxPrice() {
		return maxPrice;
	}

	public static String getgameid() {
		return gameId;
	}

	public static String getplatformId() {
		return platformId;
	}

	public static String getaccount() {

		return account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_AppActivity = this;

		Log.d(TAG, " init onCreate::showProgressDialog ");

		mcontext = this;

		Log.d(TAG, " onCreate ok ");

		tvsdk = new TVSDKClient();

		HashMap<String, String> info = new HashMap<String, String>();
		info.put("key", key);
		info.put("cpId", cpId);
		info.put("gameId", gameId);
		info.put("isNetGame", "false");
		info.put("deviceId", "");
		info.put("userId", "");

		// init returns a JSON string and the keys below are read in order. If one is missing, the
		// fields before it keep their parsed values and the rest keep their defaults.
		String userInfo = tvsdk.init(info, this);
		System.out.println("userInfo::::" + userInfo);
		// {"bossId":"12","userId":"1","maxPrice":"10000"}
		JSONObject jo;
		try {
			jo = new JSONObject(userInfo);

			platformId = jo.getString("bossId");
			account = jo.getString("userId");
			maxPrice = jo.getString("maxPrice");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		messageHandler = new MessageHandler();

	}

	/**
	 * Login runs on the calling thread, then message 1 hands the unfinished-order check to
	 * MessageHandler.
	 */
	public static void TVSDK_LOGIN(String shangpingid, String vals) {
		tvsdk.login();

		Message message = Message.obtain();
		message.what = 1;
		g_AppActivity.messageHandler.sendMessage(message);

		Log.d(TAG, " TVSDK_LOGIN ok ");
	}

	public static AppActivity getActivity() {
		return g_AppActivity;
	}

	/**
	 * Order code for pay is the account, the current millis and a value in 0..999 joined as text;
	 * e.g. account "1", time 5000 and random 42 give "1500042".
	 */
	private String getOnlyID() {
		long time = System.currentTimeMillis();
		return account + time + getRandom(1000);
	}

	private int getRandom(int max) {
		Random random = new Random();
		// Folds any int into 0..max-1 even when nextInt is negative: -2503 % 1000 is -503, plus
		// 1000 is 497, and 497 % 1000 stays 497.
		return (random.nextInt() % max + max) % max;
	}

	// 购买
	private void pay(final String productId_str) {

		// The SDK pay call and the handling of its reply run on a new thread rather than the
		// handler's, so updateResult is called from that worker thread.
		new Thread() {
			public void run() {
				HashMap<String, String> pay = new HashMap<String, String>();
				pay.put("productId", productId_str);
				pay.put("notifyUrl", "");
				pay.put("gameExtend", "");
				pay.put("orderCode", getOnlyID());
				pay.put("userId", account);

				Log.d(TAG, " TVSDK_LOGIN  1 ok ");

				String result = tvsdk.pay(pay);
				System.out.println("result:::::::::" + result);
				JSONObject jo;
				// A null reply fails with "result null". A payResult of "true" reports success
				// with the product id as info, and any other value reports failure with
				// payResultInfo.
				if (result != null) {
					try {
						jo = new JSONObject(result);
						// A JSON error here reports the purchase as failed, with the SDK's answer
						// as the info.
						if (jo.getString("payResult").equals("true")) {
							updateResult(true, productId_str);
						} else {
							updateResult(false, jo.getString("payResultInfo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						updateResult(false, result);
					}
				} else {
					updateResult(false, "result null");
				}
			}
		}.start();
	}

	/**
	 * Maps the outcome to 1 for success or 0 for failure and passes the same info string in all
	 * four text slots. It is reached both from pay and from checkUnfinishedOrders.
	 */
	private void updateResult(boolean success, String info) {
		int ret = 0;
		if (success) {
			ret = 1;
		}
		// 确实支付时，要告诉cocos2d-x
		Cocos2dxHelper.goumaicallbackJava(0, ret, info, info, info, info);
	}

	private void showView() {
		new ScrollView(this);
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams_pay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_pay.setMargins(300, 50, 300, 20);

	}

	@Override
	protected void onResume() {
		super.onResume();
		TVSDKClient.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TVSDKClient.onPause(this);
	}

	/**
	 * The SDK reply is read as a JSON array of strings, and each one is reported to the game as a
	 * successful purchase. An unparsable array reports nothing, while an unreadable element is
	 * skipped and the loop goes on.
	 */
	private static void checkUnfinishedOrders() {
		String unfinishedOrders = tvsdk.getUnfinshOrders();
		if (unfinishedOrders != null && !unfinishedOrders.equals("")) {
			try {
				JSONArray ja = new JSONArray(unfinishedOrders);
				for (int i = 0; i < ja.length(); i++) {
					try {
						String paidOrder = ja.getString(i);
						Log.d(TAG, " updateResult ");
						g_AppActivity.updateResult(true, paidOrder);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	// let cocos2d-x call
	public static void buybuybuy(String shangpingid, String vals) {

		Log.d(TAG, " buybuybuy ");

		// The product id also travels in the message, so a second buy before the handler runs
		// does not take the place of the first.
		g_AppActivity.m_curshangpingid = shangpingid;

		Log.d(TAG, "buybuybuy" + shangpingid);

		Message message = Message.obtain();
		message.what = 2;
		message.obj = shangpingid;
		g_AppActivity.messageHandler.sendMessage(message);
	}

	// let cocos2d-x call
	public static void cloexex(String shangpingid, String vals) {
		Log.d(TAG, "  tvsdk.cloexex ");
		tvsdk.close();
	}

	@Override
	protected void onDestroy() {
		// The SDK is closed before super.onDestroy, so ControllerActivity unregisters its
		// controller service only afterwards.
		tvsdk.close();
		super.onDestroy();
	}

	// map controller keys to cocos2d-x keys
	@Override
	public void onControllerKeyDown(int playerOrder, int keyCode,
			ControllerKeyEvent event) {
		
		// Codes 98 and 99 both become the centre d-pad key, and 96, 97 and 109 become 199. Every
		// other code passes through unchanged, including the d-pad codes that ControllerActivity
		// makes from the left stick.
		if(keyCode == 98 || keyCode == 99)
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		
		else if(keyCode == 96||keyCode == 97||keyCode==109)
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyDown(199, null);
		}
		else
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, null);	
		}
		
	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keyCode,
			ControllerKeyEvent event) {
		
		// Same mapping as onControllerKeyDown, so each remapped press is released under the same
		// code.
		if(keyCode == 98 || keyCode == 99 )
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		else if(keyCode == 96||keyCode == 97||keyCode==109)
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyUp(199, null);
		}
		else
		{
			Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, null);
		      
		}
	}

	/**
	 * Non-static so it can call the activity's private pay and showView. what 1 comes from
	 * TVSDK_LOGIN, what 2 from buybuybuy, and other values are ignored.
	 */
	class MessageHandler extends Handler {
		// 子类必须重写此函数，否则无法收信息
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				checkUnfinishedOrders();
				showView();

				break;
			case 2:

				pay((String) msg.obj);

				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 当用户点击手机桌面打开应用程序时，设备运行的这个应用程序的实例被调用onNewIntent()方法
		TVSDKGlobe.onNewIntent(intent);
	}

}
