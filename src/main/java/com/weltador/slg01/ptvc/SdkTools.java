/*
 * Connects the game to the platform SDK for login, payment and account events, and passes login
 * results back to the game through MainGame's static fields and callbacks. Requests arrive as
 * comma-separated strings, which are split by position into SDK request objects. Login and
 * account-change work is handed back to the game on the Cocos2d-x GL thread through queueEvent,
 * while payment outcomes are only shown as toasts. init sets up the SDK and its account listener,
 * and every other method uses the same GalvolinPlatform.getInstance().
 */
package com.weltador.slg01.ptvc;

import android.app.Activity;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SdkTools {
	
	/** 处理字符串（只保留数字） */
	private String keepDigits(String data)
	{
		// Removes every character outside 0-9, so "u10025x" becomes "10025"; a null argument
		// throws NullPointerException.
		return data.replaceAll("[^0-9]", "");
	}
	
	/** 登录sdk */
	public void SdkLogin(final Activity activity)
	{
		// Only a successful login hands anything back to the game; cancel just logs, and failure
		// clears s_IsLoginWin.
		GalvolinPlatform.getInstance().getUserManager().requestLogin(activity, new UserLoginHandler() {
			
			@Override
			protected void onUserCancel() {
				System.out.println("login cancel");
			}
			
			@Override
			protected void onLoginSuccess(User user) {
				MainGame.s_GameSDKUID = user.getUserId();
				// The session string joins three parts with commas: token, channel and app id.
				MainGame.s_GameSessionID = user.getToken() + ',' + GalvolinPlatform.getInstance().getChannel() + ',' + GalvolinPlatform.getInstance().getAppID();
				// The game callback runs on the GL thread through queueEvent, not on the thread
				// that delivered the SDK callback.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						// The leading "0" marks success, so the game receives
						// "0|uid|token,channel,appId".
						String loginResult = "0" + '|' + MainGame.s_GameSDKUID + '|' + MainGame.s_GameSessionID;
						MainGame.J2CLoginBack(loginResult);
						// s_IsLoginWin becomes true only after J2CLoginBack returns.
						MainGame.s_IsLoginWin = true;
						System.out.println("login success");
					}
				});
			}
			
			@Override
			protected void onLoginFailed() {
				MainGame.s_IsLoginWin = false;
				System.out.println("login failed");
			}
		});
	}
	
	/** 游戏支付 */
	private void showToast(final String msg){
		// Payment callbacks come on worker threads as well as the UI thread.
		MainGame.s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainGame.s_AppContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Expects eight comma-separated fields: product id, name, description, price, server id, game
	 * user id, extra and username. Fields cannot contain commas. Fewer than eight fields throw
	 * ArrayIndexOutOfBoundsException, and this includes an empty last field, which split drops. A
	 * non-numeric price throws NumberFormatException. For example, "p1,Gold,100
	 * gold,6.0,s1,u42,x,Bob" requests 6.0 for user "42".
	 */
	public void SdkPayment(Activity activity,String sdkInfoStr)
	{
		String[] sdkInfo = sdkInfoStr.split(",");
		PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
		request.setProductId(sdkInfo[0]);						//商品id
		request.setProductName(sdkInfo[1]);						//商品名
		request.setProductDescription(sdkInfo[2]);				//商品描述
		request.setAmount(Float.parseFloat(sdkInfo[3]));		//价格
		request.setServerId(sdkInfo[4]);						//区服Id
		request.setGameUserId(keepDigits(sdkInfo[5]));		//用户id
		request.setGameExtra(sdkInfo[6]);						//额外参数
		request.setGameUsername(sdkInfo[7]);					//用户名
		// Every outcome only shows a toast; nothing is passed back to the game.
		GalvolinPlatform.getInstance().getPaymentManager().requestPay(activity, request, new PaymentHandler() {
			
			@Override
			protected void onUserTokenUnavailable() {
				showToast("The token of user is unavailable.");
			}
			
			@Override
			protected void onUserCancel() {
				showToast("User Cancel Payment.");
			}
			
			@Override
			protected void onServerError() {
				showToast("Payment Failed Cause Server Error.");
			}
			
			@Override
			protected void onPaymentSuccess(PaymentEvent event) {
				showToast("Payment Success , orderId : " + event.getOrderId());
			}
			
			@Override
			protected void onPaymentProcessing() {
				showToast("Payment Failed Cause Server Error.");
			}
			
			@Override
			protected void onPaymentFailed() {
				showToast("Payment Failed.");
			}
		});
	}
	
	/** 用户信息设置 */
	public void SdkSetGameUserInfo(Activity activity,String sdkInfoStr)
	{
		// Expects six comma-separated fields: mode, user id, username, server id, server name and
		// level. Only the digits of the user id are kept, and the level must parse as an int.
		String[] sdkInfo = sdkInfoStr.split(",");
		UserManager.GameUserInfo info = new UserManager.GameUserInfo();
		info.setUserId(keepDigits(sdkInfo[1]));
		info.setUsername(sdkInfo[2]);
		info.setServerId(sdkInfo[3]);
		info.setServerName(sdkInfo[4]);
		info.setUserLevel(Integer.parseInt(sdkInfo[5]));
		// Mode "0" binds the info; any other value, such as "1", updates it.
		if( sdkInfo[0].equals("0") )
			GalvolinPlatform.getInstance().getUserManager().bindGameUserInfo(info);
		else
			GalvolinPlatform.getInstance().getUserManager().updateGameUserInfo(info);
	}

	/** sdk初始化 */
	public void init(Activity activity,String appKey,String payKey)
	{
		// The init result code is not checked, and the account handler is registered right after
		// on getInstance().
		GalvolinPlatform.init(activity, new GalvolinPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int code) {
			}
		});
		GalvolinPlatform.getInstance().getToolbarManager().registerAccountEvent(activity, new AccountEventHandler() {
			@Override
			protected void onAccountLogout() {
			}
			
			@Override
			protected void onAccountLogin() {
			}
			
			@Override
			protected void onAccountChange() {
				// On account change the login state is cleared on the GL thread, so the game no
				// longer has a UID or session.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						MainGame.s_IsLoginWin = false;
						MainGame.s_GameSDKUID = "";
						MainGame.s_GameSessionID = "";
						// Type 2929 is passed to MainGame.J2CGetStringByType, and the result is
						// only logged.
						String changeResult = MainGame.J2CGetStringByType(2929, null);
						System.out.println("ChangeCount:"+changeResult);
					}
				});
			}
		});
	}
	
}
