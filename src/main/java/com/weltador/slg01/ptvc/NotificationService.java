/*
 * Queues notification messages from start intents in a static list, and a daemon timer checks it
 * every second, taking one overdue message per tick and posting it. A message with time 0 instead
 * removes every queued message with its ID. All notifications share one ID, so each new one
 * replaces the one still showing.
 */
package com.weltador.slg01.ptvc;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("NewApi")
public class NotificationService extends Service{
	
	/**
	 * Static, so queued messages are shared by every service instance and outlive a service
	 * restart within the same process. The main thread adds and the timer thread takes, both
	 * holding its lock.
	 */
	static List<NotificationMessage> m_MessageAdd = new ArrayList<NotificationMessage>();
	
	/**
	 * Message taken by GetNextMsg, read by showNotification right after on the same timer thread.
	 */
	NotificationMessage m_Message = null;
	Timer m_Timer = null;
	
	public NotificationService(Context context)
	{

	}
	public NotificationService(){
    }
	
	/**
	 * Takes the first overdue message in list order, not the earliest: with times now+5000 and
	 * now-10, the second is taken. Returning right after the remove keeps shifted indices from
	 * mattering.
	 */
	public boolean GetNextMsg(){
		long currentTime = System.currentTimeMillis();
		synchronized(m_MessageAdd){
			int size = m_MessageAdd.size();
			System.out.println("MessageAdd"+size+"StillLive");
			if(size  > 0 ){
				for(int i=0;i<size;i++){
					if( m_MessageAdd.get(i).getTime() < currentTime ){
						m_Message = m_MessageAdd.get(i);
						m_MessageAdd.remove(i);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void showNotification() {  
		Context context = Cocos2dxActivity.getContext();
        // Tapping the notification opens MainGame.
        PendingIntent contentIntent =PendingIntent.getActivity(this, 0, new Intent(context,MainGame.class),0);  
        // Versions above API 15 use Notification.Builder; older ones fill the deprecated fields
        // directly.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        	Notification.Builder notice = new Notification.Builder(context).setAutoCancel(true)
                    .setContentTitle(m_Message.getTitle())
                    .setContentText(m_Message.getMsg()).setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon) 
                    .setWhen(m_Message.getTime());
            NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed ID 1024 makes each new notification replace the previous one.
            notificationManager.notify(1024, notice.build());   
        }else{
            Notification notice = new Notification();  
            notice.icon = R.drawable.icon;  
            notice.when = m_Message.getTime();
            notice.defaults = Notification.DEFAULT_SOUND;  
            notice.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;  
            notice.setLatestEventInfo(this, m_Message.getTitle(), m_Message.getMsg(),contentIntent);  
            NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1024, notice); 
        }
    } 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		// A daemon thread does not keep the process alive by itself.
		m_Timer = new Timer(true); // true说明定时器是daemon线程
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(GetNextMsg()){
					showNotification();
				}
			}
		};
		// The first check runs at once, then every 1000 ms; at most one message is shown per tick,
		// so three overdue messages take about three seconds.
		m_Timer.schedule(task, 0, 1000); 				// 每隔1s执行一次
	}
	
	@Override
    public void onDestroy() { 
        // Stops the timer thread; the static queue keeps whatever is still waiting.
        m_Timer.cancel();
        super.onDestroy(); 
    } 
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		if(intent != null){
			NotificationMessage msg = (NotificationMessage) intent.getSerializableExtra(CJniToolkit.SER_KEY);
			// A removal message (time 0, from static_NotifyRemove) drops what is queued under its ID.
			synchronized(m_MessageAdd){
				if(msg.getTime() == 0){
					for(int i=m_MessageAdd.size()-1;i>=0;i--){
						if(m_MessageAdd.get(i).getSpecialID() == msg.getSpecialID())
							m_MessageAdd.remove(i);
					}
				}else{
					m_MessageAdd.add(msg);
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand calls onStart, which is where each message is actually read.
		return super.onStartCommand(intent, flags, startId);
	}
}
