/*
 * Runs file downloads in the background, one FileDownloadThread per save path, and mirrors their
 * progress in a status-bar notification. Downloads start either through startService with url and
 * path extras or through the binder returned by onBind; both paths end in the private startDown.
 * Thread messages arrive on a per-path Handler that records the path in msgPath before passing the
 * message to mHandler, which looks up that path's entry in downmap to update the notification,
 * open the finished file, or delete a failed one.
 */
package com.norviria.wlyxh100yjy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.norviria.mquery.FileDownloadThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.OpenFileUtil;

import java.io.File;
import java.util.HashMap;

public class YjyDownLoadService extends Service {
	
	private NotificationManager notificationMrg;
	/**
	 * Starting the service this way delivers the values to onStartCommand under the extra keys url
	 * and path.
	 */
	public static void  startDown(Context context,String url,String filepath) {
		Intent intent = new Intent(context, YjyDownLoadService.class);
		intent.putExtra("url",url);
		intent.putExtra("path",filepath);
		context.startService(intent);
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationMrg = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		notificationMrg = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		LogUtil.showlog("onbind!!");
		XH100DownLoadService.Stub binder = new XH100DownLoadService.Stub() {
			
			@Override
			public boolean startDownLoad(String url, String path)
					throws RemoteException {
				
				return startDown(url, path);
			}
		};
		
		return binder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent can arrive when the system restarts the service; both extras must be
		// present for a download to begin.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}else{
			this.url = intent.getStringExtra("url");
			this.path = intent.getStringExtra("path");
			if(url != null && path != null){
				startDown(url,path);
				return super.onStartCommand(intent, flags, startId);
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	private String url;
	private String path;
	//当前正在处理的下载回调所属的保存路径
	private String msgPath;
	
	private Handler handlerFor(final String dpath) {
		return new Handler(mHandler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Set just before delegating; this is how mHandler knows which download a message
				// belongs to, since both handlers share one looper and run one message at a time.
				msgPath = dpath;
				mHandler.handleMessage(msg);
			}
		};
	}
	/**
	 * Static, so entries keyed by save path outlive a single service instance; a second request
	 * for the same path reuses its entry instead of creating another thread.
	 */
	private static HashMap<String,Downloaddata> downmap = null;
	class Downloaddata{
		RemoteViews rViews;
		FileDownloadThread thread;
		Notification notification;
	} 
	
	//下载回调
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtil.showlog("msg:" + msg.what + " " + ( msg.arg1));
			
			String path = msgPath;
			Downloaddata data = downmap.get(path);
			
			if(data == null){
				LogUtil.showlog("path:" + path + ">>" + data);
				return;
			}
			
			if(msg == null){
				LogUtil.showlog("msg==null");
				return;
			
			}
			
			// Message codes used here: 0 in progress, 1 finished, 2 timed out, 3 failed.
			if(msg.what == 1){	//下载完成
				//移除通知栏
				notificationMrg.cancel(0);
				
				OpenFileUtil.openFile(YjyDownLoadService.this, new File(path));
			}else{
					if( msg.what == 3  || msg.what == 2){ //下载出错或超时
						//出错,删除文件
						new File(path).delete();
					}
					//创建意图
					Intent notificationIntent = new Intent(YjyDownLoadService.this,YjyDownLoadService.this.getClass());
					//创建Notification的设置
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent contentIntent = PendingIntent.getService(YjyDownLoadService.this,1, notificationIntent,1);
					
					final Notification notification = data.notification;
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					if(msg.what != 1){ //不是完成状态,点击后自动取消通知
						notification.flags|=Notification.FLAG_AUTO_CANCEL;
					}
					final RemoteViews contentView = data.rViews;
					contentView.setTextViewText(R.id.n_title, "升级提示");
					
					switch(msg.what){ //设置不同提示
					case 0: 
						contentView.setTextViewText(R.id.n_title, "升级中...");
						break;
					case 1:
						contentView.setTextViewText(R.id.n_title, "下载完成");
						break;
					case 2:
						contentView.setTextViewText(R.id.n_title, "网络超时");
						break;
					case 3:
						contentView.setTextViewText(R.id.n_title, "下载出错!");
						break;
					}
					LogUtil.showlog("msg-6");
					// arg1 is progress in hundredths of a percent: 5000 shows 50.0% and fills half
					// of the 10000-step bar.
					contentView.setTextViewText(R.id.n_text, "当前进度：" + (msg.arg1 / 100.0) + "% ");
					contentView.setProgressBar(R.id.n_progress, 10000, msg.arg1, false);
					notification.contentView = contentView;
					notification.contentIntent = contentIntent;
					
					//创建通知
					notificationMrg.notify(0, notification);
					LogUtil.showlog("msg-7");
			}
		};
	};
	
	//下载文件
	private boolean startDown(String url,String path){
		LogUtil.showlog(String.format("下载文件:%s 保存路径:%s" , new String[]{url,path}));
		this.url = url;
		this.path = path;
		if(downmap == null){
			downmap = new HashMap<String,Downloaddata>();
		}
		Downloaddata downData = downmap.get(path);
		
		if(downData  == null){
				downData = new Downloaddata();
				
				Notification notification = new Notification(R.drawable.icon,"文件下载中", System.currentTimeMillis());
				downData.notification = notification;
				
				//定义下载中的布局
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_version);
				downData.rViews = contentView;
				
				File file = new File(path);
				
				//如果文件存在断点下载
				int startpoint = 0;
				// An existing file resumes the download, with its current length as the start
				// offset.
				if(file.exists()){
					startpoint = (int) file.length();
				}
				
				downData.thread = new FileDownloadThread(url, file, startpoint, handlerFor(path));
				downData.thread.start();
				downmap.put(path, downData);
				
			}
		downData = downmap.get(path);
		if(downData !=null && downData.thread != null && (downData.thread.isFinished() || !downData.thread.isAlive())){
			downData.thread.start();
		}

		return true;
	}
	
}
