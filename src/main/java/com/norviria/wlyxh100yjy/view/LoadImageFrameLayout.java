/*
 * Shows a progress bar over a zoomable image and loads one image from a url into it, using a file
 * cache under Global.CACHEPATH. startLoad either decodes an existing cache file at once or starts
 * a FileDownloadThread that reports to handler. Handler codes lead either to decoding or to a
 * fallback icon with a toast. Decoding runs in runInThread through UiThread, and runInUi shows the
 * result. savePhoto copies the cached file into the picture folder and registers it with the media
 * store.
 */
package com.norviria.wlyxh100yjy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norviria.mquery.FileDownloadThread;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.OnZoomImageViewEvent;
import com.norviria.wlyxh100yjy.util.BitmapCompressor;
import com.norviria.wlyxh100yjy.util.FileUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Md5;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * setImageUrl must be called before startLoad, because startLoad builds the file name from url.
 */
public class LoadImageFrameLayout extends FrameLayout implements UiThread.UIThreadEvent {
	private String url;
	private ProgressBar loadView;
	private SimpleZoomImageView imageView;
	private File file;
	private String photoName;
	private Context mContext;
	public LoadImageFrameLayout(Context context) {
		super(context, null);
		init(context);
	}

	public LoadImageFrameLayout(Context context, AttributeSet attr) {
		super(context, attr, 0);
		init(context);
	}

	public LoadImageFrameLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}
	
	public void setOnZoomChangeListener(OnZoomImageViewEvent lis) {
		imageView.setOnZoomChangeListener(lis);
	}

	private void init(Context context) {
		LogUtil.showlog("LoadImageFrameLayout");
		this.mContext = context;
		// Inflated with a null parent and then added, so this view holds the progress bar and
		// image view.
		View convertView = LayoutInflater.from(context).inflate( R.layout.item_loadimage,null);
		addView(convertView);
		imageView = (SimpleZoomImageView)convertView.findViewById(R.id.imageView);
		loadView = (ProgressBar)convertView.findViewById(R.id.progressBar);
	}
	
	public void setImageUrl(String url){
		this.url = url;
	}
	
	public void startLoad(){
		// Only the first call does any work; once file is set, later calls do nothing, even if url
		// has changed.
		if (file == null) {
			// The cache file name comes from Md5.MD5 of the url plus ".img".
			photoName = Md5.MD5(url) + ".img";
			file = new File(Global.CACHEPATH, photoName);
			if (file.exists()) {
				UiThread.init(mContext).start(this);
			} else {
				FileDownloadThread download = new FileDownloadThread(url,file, 0, handler);
				download.start();
			}
		}
	}
	
	/**
	 * Copies the cached file to Global.PICTURE under a random UUID .jpg name. It toasts and
	 * returns if the copy fails; otherwise it inserts the copy into MediaStore and broadcasts a
	 * media scan for it.
	 */
	public void savePhoto() {
		if (file != null) {
			File pathfile = new File(Global.PICTURE);
			if (!pathfile.exists()) {
				pathfile.mkdirs();
			}
			String fileName = UUID.randomUUID().toString() + ".jpg";
			File tofile = new File(pathfile, fileName);
			if(FileUtil.CopySdcardFile(file, tofile)){
				ToastUtil.showMessage(mContext, "图片已保存至 " + Global.PICTURE +" 文件夹");
			} else {
				ToastUtil.showMessage(mContext, "保存失败！");
				return;
			}
			try {
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
						tofile.getAbsolutePath(), fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(tofile)));
		} else {
			ToastUtil.showMessage(mContext, "保存失败！");
		}
	}


	/**
	 * Message codes from FileDownloadThread: 0 is progress, 1 is done, and 2 and 3 are failures
	 * that still decode if a file exists on disk.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					// Integer division, so an arg1 of 5000 shows as 50.
					loadView.setProgress(msg.arg1 / 100);
					break;
				case 1:
					UiThread.init(mContext).start(LoadImageFrameLayout.this);
					loadView.setVisibility(View.GONE);
					break;
				case 2:
					if (file.exists()) {
						UiThread.init(mContext).start(LoadImageFrameLayout.this);
					} else {
						loadView.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.icon);
						ToastUtil.showMessage(getContext(), "网络超时，下载失败!");
					}
					break;
				case 3:
					if (file.exists()) {
						UiThread.init(mContext).start(LoadImageFrameLayout.this);
					} else {
						loadView.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.icon);
						ToastUtil.showMessage(getContext(), "网络错误，下载失败!");
					}
					break;
				default:
					break;
				}

			}
		}
	};

	/**
	 * Runs off the UI thread. It reuses a bitmap cached under the file's absolute path, or decodes
	 * one sampled to about 2000x2000 and caches it, then waits 300 ms before returning.
	 */
	@Override
	public Object runInThread(String flag, Object data,
			UiThread.Publisher mPublisher) {
		String key = file.getAbsolutePath();
		Bitmap bm = NetAccess.mLruCache.getBitmap(key);
		if(bm == null){
			bm = BitmapCompressor.decodeSampledBitmapFromFile(file.getAbsolutePath() , 2000 , 2000);
			if(bm != null){
				NetAccess.mLruCache.putBitmap(key, bm);
			}
		}
		SystemClock.sleep(300);
		return bm;
	}

	@Override
	public void runInUi(String flag, Object data, boolean ispublish,
			float Progress) {
		loadView.setVisibility(View.GONE);
		if (data != null) {
			imageView.setImageBitmap((Bitmap) data);
		} else {
			// An unreadable cache file is deleted, so a later startLoad from a fresh view
			// downloads it again.
			file.delete();
			imageView.setImageResource(R.drawable.icon);
			ToastUtil.showMessage(getContext(), "读取图片失败!");
		}
	}
}
