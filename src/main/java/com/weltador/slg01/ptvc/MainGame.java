/*
 * Cocos2d-x game activity that bridges static entry points, meant for the native library loaded
 * below, to the single running instance. onCreate stores that instance and the application context
 * in s_Game and s_AppContext, which the static methods use, so none may run before it. Web pages
 * are shown as a WebView overlay in m_webLayout, opened and closed on the UI thread, and
 * static_IsOpenWebDone reports when layout is applied. Login state for the SDK lives in static
 * fields, and every lifecycle callback is forwarded to GalvolinPlatform, and pause and resume to
 * JPush as well.
 */
package com.weltador.slg01.ptvc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.UserLogoutHandler;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
@SuppressWarnings("deprecation")
public class MainGame extends Cocos2dxActivity{
    public final static String TAG = "OurGame";
    public static MainGame s_Game = null;
    public static Context s_AppContext = null;
    public static final boolean IS_CAN_PAY = true; 
    // Empty means the real installed version is reported; any other value is returned in its
    // place.
    public static final String LOCK_VERSION = "";
    
    // URL of the current page: OpenUrl loads it, and the link handler reloads it in place instead
    // of sending it to another app.
    public static String m_webUrl;
    public static UpdateManager s_UpdateManager = null;
    public static SdkTools s_SdkXmTools = null;	//SDK工具
    protected WebView m_webView = null;
    protected FrameLayout m_webLayout = null;
    
    // Set by CloseUrl so repeated calls post only one removal; OpenUrl clears it.
    boolean m_IsClosing = false;
    
    ///SDK METHOD
    public static String s_GameSDKUID = "";
    public static String s_GameSessionID = "";
    // Holds the layout string until OpenUrl applies it, then becomes "Done"; it starts as "", so
    // no open has completed yet.
    public static String s_WebViewParmsString = "";
    // static_SdkGetString returns the UID and session only while this is true; logout clears it.
    public static boolean s_IsLoginWin = false;
    
    
    ///UpdateNotice
    public static String s_StrText = null;
    public static String s_StrUrl = null;
    public static String s_StrName = null;
    
    ///////////////////////////////////
    
    public MainGame(){
    	// Every construction replaces the shared UpdateManager with a new one.
    	s_UpdateManager = new UpdateManager();
    }
    
    /**判断是否连接了Wifi*/
    public static boolean static_IsWifi()
    {
    	ConnectivityManager cm;
        cm = (ConnectivityManager)s_AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null)
       {
    	   // Only an entry whose type name is exactly "WIFI" and that is connected counts; no
    	   // manager or no entries means false.
    	   NetworkInfo netinfos[] = cm.getAllNetworkInfo();
    	   if(netinfos != null){
    		   for(int i=0;i<netinfos.length;i++) {
       			if((netinfos[i].getTypeName().equals("WIFI")) && netinfos[i].isConnected()){
       				System.out.println("NetWorkTest : Connect with Wifi !!");
       				return true;
       			}
           	  }
    	   }
       }
       System.out.println("NetWorkTest : Connect without Wifi  !!");
       return false;
    }
	
    /** 启动网页 */
	public static void static_OpenUrl(String url,String parms){ 
		// URLUtil.isNetworkUrl accepts only http and https, so any other URL is ignored without a
		// message.
		if(URLUtil.isNetworkUrl(url)){
			m_webUrl = url;
			// Stored before OpenUrl posts its runnable, which reads it later on the UI thread.
			s_WebViewParmsString = parms;
			s_Game.OpenUrl(url);
		}
	}
	
	/**  关闭网页 */
	public static void static_CloseUrl(){
		s_Game.CloseUrl();
	} 
	
	/**  更新提示Dialog */
	public static void static_ShowNoticeUpdate(String text,String url, String name){
		s_Game.ShowNoticeUpdate(text,url,name);
	} 
	
	/** 安装APK */
	public static void static_InstallApk(String url, String filename){
		UpdateManager.installApk(s_Game, url, filename);  
	}
	
	/**  删除指定路径 */
	public static void static_DeleteForAll(String url){
		System.out.println("Deleting Original Path: "+url);
		File file = new File(url); 
		CJniToolkit.DeleteForAll(file);
	} 
	
	/**  获取包版本 jni*/
	public static byte[] static_GetPackageVersion(){
		///这里是测试锁版本
		if(LOCK_VERSION.length() == 0){
			return CJniToolkit.getPackageVersion().getBytes();
		}else{
			return LOCK_VERSION.getBytes();
		}
	}

	public static byte[] static_SdkGetString(){
		String result = "";
		if(s_IsLoginWin){
			// For example UID "123" and session "abc" give the bytes of "123|abc"; before login
			// the result is an empty array.
			result = s_GameSDKUID+"|"+s_GameSessionID;
		}
		return result.getBytes();
	}

	public static int static_IsOpenWebDone(){
		// 11 once OpenUrl has applied layout and written "Done", 0 otherwise.
		if(s_WebViewParmsString.equals("Done")){
			return 11;
		}
		return 0;
	}
  
	public static void static_AndroidInit(){
	}
	 
	public static void static_NotifyAdd(int specialID, String str, String info, long time){
		// The title is always the app name, and the due time is now plus the delay in
		// milliseconds: 60000 gives a notification shown about a minute later.
		NotificationMessage msg = new NotificationMessage(specialID,s_AppContext.getResources().getString(R.string.app_name),info,System.currentTimeMillis()+time);
		CJniToolkit.SendNotificationService(msg);
	}
	
	/** -1 全部删除 */
	public static void static_NotifyRemove(int specialID){ 
		// Any other ID is sent as a removal message (time 0), and the service drops what is queued
		// under that ID.
		if(specialID == -1)
			CJniToolkit.SendNotificationService(null);
		else 
			CJniToolkit.SendNotificationService(new NotificationMessage(specialID,null,null,0));
	} 
 

    ///-------------------本地方法--------------------///
	public static native void  	J2CPayBack(String str);
	public static native void  	J2CLoginBack(String str);
	public static native String  J2CGetStringByType(int nType,String str);
		
	/** SDK支付*/
	public static void static_SdkPayXM(String _id){
		s_SdkXmTools.SdkPayment(s_Game,_id);
	}

	/** SDK道具支付*/
	public static void static_SdkPayItemXM(String _id){
		s_SdkXmTools.SdkSetGameUserInfo(s_Game,_id);
	}
	
	/** SDK登陆*/
	public static void static_SdkLoginXM(){
		s_SdkXmTools.SdkLogin(s_Game);
	}

	public static void static_SdkBind(){
	} 
	
	public static void static_SdkContactUs(){
	} 
	
	public static void  static_SdkRecharge(final String _id,final String _code){} 
	
	public static void static_SdkLogin(){
	}
	
	public static void static_SdkPayment(final String _id,final String _code){} 
	
	/** SDK注销 */
	public static void static_SdkLogout(){
		// On success the native side is told first, then the Java login state is cleared; if no
		// user is logged in, nothing changes.
		GalvolinPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler(){
			@Override
			protected void onLogoutSuccess(User user) {
				J2CGetStringByType(1919, null);
				s_IsLoginWin = false;
				s_GameSDKUID = "";
				s_GameSessionID = "";
			}
			
			@Override
			protected void onUserNotLogin() {}
		});
	} 
	
	/////////////////////////////////////////
	
	///-------外部异步回调--------///
	/** 显示更新提示，文本格式为 标题,内容,确定,取消 */
	private void ShowNoticeUpdate(String text, String url, String name){
		// Kept in statics because the runnable reads them later; a second call before it runs
		// overwrites the first.
		s_StrText = text;
		s_StrUrl = url;
		s_StrName = name;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The download is prepared before the dialog appears, so the positive button only
				// has to show it.
				s_UpdateManager.initDownload(s_StrUrl, s_StrName);
				// The text needs at least four comma-separated parts: "Update,New version,OK,Quit"
				// gives title, message, positive and negative button; a comma inside a part shifts
				// the rest.
				String[] parts = s_StrText.split(",");
				AlertDialog.Builder builder = new AlertDialog.Builder(s_Game);
				builder.setTitle(parts[0]);
				builder.setMessage(parts[1]);
				builder.setPositiveButton(parts[2], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						s_UpdateManager.showDownloadDialog(s_AppContext.getResources().getString(R.string.notice_download_game));
					}
				});
				builder.setNegativeButton(parts[3], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining the update ends the process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.create().show();
			}
		});
	}
	
	public void OpenUrl(final String url){
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				// A page still shown is closed first, so that only one is ever kept.
				if (m_webView != null) removeWebView();
				WebView web = new WebView(s_Game);  
				web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
				// A transparent background keeps the game view behind the overlay visible wherever
				// the page draws nothing.
				web.setBackgroundColor(Color.TRANSPARENT);
				web.getSettings().setJavaScriptEnabled(true);   
				web.getSettings().setSupportZoom(true);          
				web.getSettings().setBuiltInZoomControls(true);  
				web.setWebViewClient(new WebViewClient(){
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Returning true means the WebView never navigates by itself.
									// URLs containing "tel:" are ignored, m_webUrl reloads in
									// place, and any other link opens in an external activity
									// if an app handles it.
									if (url.indexOf("tel:")<0){
										if (url.equals(m_webUrl))
											view.loadUrl(url);
										else
											try {
												view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
											} catch (ActivityNotFoundException e) {
												// No app handles this link: it is left unopened.
												e.printStackTrace();
											}
									}
									return true;
								}
							});
				web.loadUrl(m_webUrl); 
				m_webLayout.addView(web);
				// m_webView must be set before setWebViewParams, which returns early on null.
				// "Done" is written last, so static_IsOpenWebDone sees it only after layout is
				// applied.
				m_webView = web;
				m_IsClosing = false;
				setWebViewParams(s_WebViewParmsString);
				s_WebViewParmsString = "Done";
			}
		});  
    }
	
	public void CloseUrl(){
		// Only the first call after an OpenUrl posts a removal; the flag is set even when no page
		// is open.
		if (m_IsClosing) return;
		m_IsClosing = true;
		if (m_webView != null){
			System.out.println("Close Once");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					s_Game.removeWebView();
				}
			});
		}
    }
	
	//处理这个参数格式 top,bottom,left,right,width,height
	private void setWebViewParams(String htmlParamsString){
		// Null, empty or a page not yet attached leaves the default full-size layout.
		if(htmlParamsString == null || htmlParamsString.length()<1 || m_webView == null) return;
		// Each div is "top,bottom,left,right,width,height" in pixels: "10,20,0,0,640,480" gives a
		// 10 top and 20 bottom margin and a 640x480 view. Fewer than six parts or a non-number
		// throws.
		String[] divs = htmlParamsString.split(";");
		for (int i=0;i<divs.length;i++){
			String[] params = divs[i].split(",");
			//目前只支持一个div参数，所以只取第一个div
			if (i==0){
				// The cast holds because the view was added to a FrameLayout, which gives it
				// FrameLayout.LayoutParams.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)m_webView.getLayoutParams();
				layoutParams.topMargin = Integer.parseInt(params[0]);
				layoutParams.bottomMargin = Integer.parseInt(params[1]);
				layoutParams.leftMargin = Integer.parseInt(params[2]);
				layoutParams.rightMargin = Integer.parseInt(params[3]);
				layoutParams.width = Integer.parseInt(params[4]);
				layoutParams.height = Integer.parseInt(params[5]);
				m_webView.setLayoutParams(layoutParams);
			}
		}
	}
	
	public void removeWebView(){
		// Runs on the UI thread, the only one that adds a page, so there is nothing to wait for:
		// the page shown now is removed, and one whose opening is still queued comes after.
		if (m_webView == null) return;
		m_webView.setFocusable(false);
		m_webLayout.removeView(m_webView);
		// Destroyed only after it leaves the layout, and nulled so later calls return early.
		m_webView.destroy();
		m_webView = null;
		System.out.println("Destroy WebView");
	}

    ///------------继承复写-------------///
	static{ 
        // Loaded when the class initializes, before any native method can be called.
        System.loadLibrary("game");
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The platform sees every activity result before the base class does; the other lifecycle
		// overrides below also notify it before calling super.
		GalvolinPlatform.getInstance().onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	} 
	
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() { 
		final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this); 
		// Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/** 初始化SDK */
	public void initSdk(){
		// The static SDK payment and login methods use this object, so they work only after
		// initSdk has run.
		s_SdkXmTools = new SdkTools();
		s_SdkXmTools.init(this, null, null);
		//极光推送
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}
	
	/** OnCreate被调用*/
	@SuppressLint({ "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Set here, after super.onCreate, so every static entry point reaches this instance.
		s_Game = this;
		s_AppContext = getApplicationContext();
		System.out.println("WritePath:"+Cocos2dxHelper.getCocos2dxWritablePath());
		Window myWindow = this.getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_webLayout = new FrameLayout(this);
        // Full-screen layer added over the game view; OpenUrl places each WebView inside it.
        this.addContentView(m_webLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initSdk();
	}
	
	@Override
	protected void onDestroy() { 
		GalvolinPlatform.release();
		super.onDestroy();
		// The process is killed after teardown, so no static or native state carries into a later
		// launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		boolean flag = false;
		// A first, non-repeated back press is consumed and handed to the platform's exit flow; the
		// activity finishes only if the user confirms. Any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{ 
			flag = true;
			GalvolinPlatform.getInstance().exit(this, new ExitHandler(){
				@Override
				protected void onCancel() {
				}
				@Override
				protected void onExit() {
					MainGame.this.finish();
				} 
			});
		}else{
			flag = super.onKeyUp(keyCode, event);
		}
		return flag; 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		GalvolinPlatform.getInstance().onActivityNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		GalvolinPlatform.getInstance().onActivityPause();
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onRestart(){
		GalvolinPlatform.getInstance().onActivityRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		GalvolinPlatform.getInstance().onActivityResume();
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		GalvolinPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		GalvolinPlatform.getInstance().onActivityStop();
		super.onStop();
	}
	
}
