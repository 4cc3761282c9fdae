/*
 * Static helpers for the game activity: recursive file deletion, an exit confirmation dialog, the
 * installed version name, and forwarding notification messages to NotificationService. Every
 * method except DeleteForAll reads MainGame.s_AppContext or MainGame.s_Game, so MainGame.onCreate
 * must run first. SendNotificationService is the only path from the game to the service: a message
 * travels as a serializable extra under SER_KEY, and a null message stops the service.
 */
package com.weltador.slg01.ptvc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;

public class CJniToolkit { 
	
	/**
	 * Extra name shared with NotificationService.onStart, which reads the message back under this
	 * same key.
	 */
	public static final String SER_KEY = "com.weltador.slg01.mi";
	
	
	/** 删除指定目录或者文件 */
	public static void DeleteForAll(File file){
		if (!file.exists()){
			System.out.println("DeleteForAll Not Exists :" +file.getAbsolutePath());
		}else {
			if (file.isFile()){
				file.delete();
				System.out.println("DeleteForAll File :" +file.getAbsolutePath());
			}else if (file.isDirectory()){
				// listFiles gives null on an I/O error or when the path can't be listed, so both
				// null and empty go straight to deleting the directory itself.
				File[] files = file.listFiles();
				if (files == null || files.length == 0){
					file.delete();
					return;
				}
				// Children go first because File.delete fails on a directory that still has
				// entries.
				for (int i = 0; i < files.length; i++){
					DeleteForAll(files[i]);
				}
				file.delete();
				System.out.println("DeleteForAll Directory :" +file.getAbsolutePath());
			}
		}
	}
	
	/** 获取游戏信息*/
	public static String getGameInfo(int type)
	{
		return null;
	} 
	
	/** 退出确认对话框，确认后结束进程 */
	public static void ExitDialog(Activity context){
		// Strings come from the application context, and the activity argument only hosts the
		// dialog.
		Resources res = MainGame.s_AppContext.getResources();
		String message= res.getString(R.string.notice_exit_content);
		String title = res.getString(R.string.notice_exit_title); 
		String ok =  res.getString(R.string.notice_exit_yes);
		String cancel = res.getString(R.string.notice_exit_no);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title); 
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming kills the whole process at once rather than finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/** 获取当前版本号 */
	public static String getPackageVersion() {

		PackageManager pkgManager = MainGame.s_AppContext.getPackageManager();
		// Stays null when the package lookup fails, and that null is returned.
		String versionName = null;
		try{
	    	PackageInfo packageInfo = pkgManager.getPackageInfo(MainGame.s_AppContext.getPackageName(), 0);
	    	 versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e){
		       e.printStackTrace();
		} 
	    return versionName;
	} 

	/** 让NotificationService 加入消息通知 */
	public static void SendNotificationService(NotificationMessage message) {
		Intent i =new Intent();
		i.setClass(MainGame.s_Game, NotificationService.class);
		try {
			// A null message stops the service; any other starts it, or hands a running instance a
			// new start command.
			if(message == null){
				MainGame.s_Game.stopService(i);
			}
			else{
				Bundle bundle = new Bundle(); 
				bundle.putSerializable(SER_KEY, message); 
				i.putExtras(bundle);
				MainGame.s_Game.startService(i);
			}
		} catch (Exception e) {
			// Failures are only printed, and the message is dropped.
			System.out.println("------------- Error: "+e.toString());
		}
	}
}
