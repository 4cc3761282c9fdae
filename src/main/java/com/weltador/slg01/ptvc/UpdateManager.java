/*
 * Downloads an APK over HTTP into the external storage download folder, resumes a partial file
 * where the server allows it, and then starts its install. Call initDownload first to set the URL
 * and file name, then showDownloadDialog, which builds the progress dialog and runs run() on a new
 * thread. The worker posts what-coded messages to g_Handler, which updates the progress, shows the
 * error toast or starts the install. Setting m_IsCancel stops the copy loop between reads.
 */
package com.weltador.slg01.ptvc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({"NewApi", "DefaultLocale"})
public class UpdateManager implements Runnable
{
	// These are the message what codes sent from the download thread to g_Handler.
	public final int EM_NEED_UPDATE 	= 0;
	public final int EM_ERROR 			= 1;
	public final int EM_DOWNLOAD_DONE 	= 2;
	public final int EM_DOWNLOADING	= 3;
	public final int EM_USER_CUT		= 4;
	
	public String m_Url 				= "";
	public String m_SavePath 			= "";
	public String m_SaveName			= "";
	// Setting this to true ends the copy loop after the current read, and the shortfall is then
	// reported as EM_USER_CUT.
	public boolean m_IsCancel			= false;  
	public ProgressDialog m_ProgressBarDialog = null;
	
    // The no-argument constructor binds the handler to the Looper of the thread that creates this
    // object. That thread needs a Looper, as the UI thread has, or construction throws.
    @SuppressLint({ "HandlerLeak", "ShowToast" })
	public Handler g_Handler = new Handler() 
    {  
        @Override
        public void handleMessage(Message msg) 
        {  
            super.handleMessage(msg);  
            switch(msg.what)
            {
            // An error and a short download both dismiss the dialog and show the same toast.
            case EM_ERROR:  
            case EM_USER_CUT:
            	m_ProgressBarDialog.dismiss();
            	System.out.println("Download Exception !!");
            	Toast.makeText(MainGame.s_AppContext, "下载错误,请检查网络状态并重启游戏!",5).show();
                break;
            case EM_DOWNLOADING:
            	// The bar uses whole megabytes from integer division, while the text keeps two
            	// decimals. For 5,767,168 of 10,485,760 bytes the bar is set to 5 of 10 and the
            	// text reads "5.50MB / 10.00MB".
            	m_ProgressBarDialog.setProgress(msg.arg1 / 1024 / 1024);
            	m_ProgressBarDialog.setMax(msg.arg2/1024/1024);
            	String progressText = String.format("%1.2fMB / %2.2fMB", (msg.arg1) / 1024f /1024f,(msg.arg2)/1024f/1024f);
            	m_ProgressBarDialog.setProgressNumberFormat(progressText);
            	break;
            case EM_DOWNLOAD_DONE: 
            	installApk(MainGame.s_AppContext, m_SavePath, m_SaveName);
                break;  
            // EM_NEED_UPDATE, which initDownload sends, lands here and changes nothing.
            default:
                break;
            }  
        }
    };
    
	private void reportProgress(int downloadedBytes , int totalFileSize)
	{
		// Byte counts travel as int in arg1 and arg2, so they cannot exceed Integer.MAX_VALUE.
		Message msg = new Message();  
        msg.what = EM_DOWNLOADING;
        msg.arg1 = downloadedBytes;
        msg.arg2 = totalFileSize;
        g_Handler.sendMessage(msg);//发送消息  
	}
    
	// Does nothing if the file is missing. Otherwise it clears the downRes folder under the
	// Cocos2d-x writable path, opens the APK with ACTION_VIEW and then kills the current process,
	// so the app stops once the installer is launched.
	public static void installApk( Context context , String savePath , String saveName)
	{
	   File file = new File( savePath  , saveName );
	   if( file.exists() )
	   {
		   //删除下载夹						
		   File downloadDir = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/downRes");
		   CJniToolkit.DeleteForAll(downloadDir);
		   //安装apk
		   Intent installIntent = new Intent(Intent.ACTION_VIEW);//安装软件或者打开网页
		   // NEW_TASK is required because the context can be the application context rather than
		   // an Activity.
		   installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   // 通过Intent指定文件类型
		   installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive" );
		   context.startActivity(installIntent);
		   
		   android.os.Process.killProcess(android.os.Process.myPid());
	   }
	}
    
	// Only when external storage is mounted does this point m_SavePath at its download folder,
	// create that single folder level if it is absent, and return true. Otherwise m_SavePath keeps
	// its earlier value.
	boolean checkPathInfo()
	{
		boolean isCardEnable = false;
		String sdStatus = Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED))
		{
			m_SavePath = Environment.getExternalStorageDirectory() + "/download";
			File path = new File(m_SavePath);
			if( !path.exists() )
				path.mkdir();
			isCardEnable = true;
		}
		return isCardEnable;
	}
	
	// This only stores the URL and name; the download starts in showDownloadDialog, so this call
	// must come before it.
	public void initDownload( String url , String saveName )
	{
		m_Url = url;
		m_SaveName = saveName;
		g_Handler.sendEmptyMessage(EM_NEED_UPDATE);
	}
	
	@Override  
	public void run() 
	{
		try
		{
			if( checkPathInfo() )
			{
				File file = new File( m_SavePath , m_SaveName );
				int downloadedSize = 0;
				if( file.exists())
				{
					// The bytes already on disk become the resume offset; a missing file leaves
					// the offset at 0.
					downloadedSize = (int)file.length();
				}
				URL aUrl = new URL( m_Url );
				HttpURLConnection aConn  = (HttpURLConnection)aUrl.openConnection();
				aConn.connect();
				// The full size comes from the first connection and is -1 when the server sends no
				// length.
				int totalFileSize = aConn.getContentLength();
				// A file older than the server's copy is not a part of it: download it all again.
				if( file.lastModified() < aConn.getLastModified() )
				{
					downloadedSize = 0;
				}
	            
				// Equal sizes mean the file is already complete, so the code goes straight to
				// EM_DOWNLOAD_DONE.
				if( totalFileSize != downloadedSize )
				{
					// 断点续传：从已下载的长度开始请求
					HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
					conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
					conn.connect();
					InputStream is = conn.getInputStream();
					// A server that ignores the range sends the whole file, which then replaces the old one.
					if( conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL )
					{
						downloadedSize = 0;
					}
					// With a 206 reply the length is only the remainder. For example, 3,145,728
					// bytes on disk plus a 7,340,032-byte reply give a total of 10,485,760.
					int fileSize = conn.getContentLength();
					// The stream appends when resuming and truncates the file when starting from
					// zero.
					FileOutputStream os = new FileOutputStream(new File( m_SavePath , m_SaveName ), downloadedSize > 0);
					int totalSize = downloadedSize + fileSize;

					final int bufferSize = 1024*2048;
					byte[] bytes = new byte[bufferSize];

					int readCount;
					m_ProgressBarDialog.setIndeterminate(false);//设置进度条是否为不明确
					long lastReportTime = 0;
					long now = 0;
					do
					{			
						readCount = is.read(bytes);
						
						if( readCount > 0 )
						{
							os.write(bytes, 0, readCount);				
							downloadedSize += readCount;
						}
						else
						{
							break;
						}
						
						now = System.currentTimeMillis();
						// Progress is sent at most about every 100 ms, and the first read always
						// reports because lastReportTime starts at 0.
						if( now - lastReportTime > 100 )
						{
							reportProgress(downloadedSize,totalSize);
							lastReportTime = now;
						}
						
						// The loop stops at the expected total even if the stream stays open; EOF
						// ends it earlier.
						if( downloadedSize >= totalSize )
						{
							break;
						}
						
						Thread.sleep(40);
					}while( !m_IsCancel );
					
					// Any shortfall, whether from cancel or an early EOF, is reported as
					// EM_USER_CUT; otherwise the install is triggered.
					if(downloadedSize < totalSize)
					{
						g_Handler.sendEmptyMessage(EM_USER_CUT);
					}
					else
					{
						g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
					}
						
					os.flush();
					os.close();
					is.close();
					conn.disconnect();
					aConn.disconnect();
				}
				else
				{
					aConn.disconnect();
					g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
				}
			}
			else
			{
				// No storage to save to: report it, which also closes the progress dialog.
				g_Handler.sendEmptyMessage(EM_ERROR);
			}
		}
		catch (Exception e) 
		{
			// Any exception, including a bad URL, an I/O error or an interrupted sleep, is
			// reported as EM_ERROR, which dismisses the dialog.
			g_Handler.sendEmptyMessage(EM_ERROR);
			e.printStackTrace();
		}
	}
	
	public void showDownloadDialog( String title )
	{
		// title holds "title,message"; without a comma, parts[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = title.split(",");
		m_ProgressBarDialog = new ProgressDialog( MainGame.s_Game );
		m_ProgressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressBarDialog.setTitle(parts[0]);
		m_ProgressBarDialog.setMessage(parts[1]);
		m_ProgressBarDialog.setProgressNumberFormat(String.format("%1.2fMB / %2.2fMB", 0f ,0f));
		// The user cannot dismiss the dialog; in this class only EM_ERROR and EM_USER_CUT close
		// it.
		m_ProgressBarDialog.setCancelable(false);
		m_ProgressBarDialog.setIndeterminate(true);
		m_ProgressBarDialog.show();
		
		// The dialog must exist before the worker starts, because run() uses it.
		new Thread(this).start();
	}
}
