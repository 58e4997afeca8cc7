/*
 * Shows a web page whose URL, title and mode come from the launching intent. With "downshow" set,
 * a background task saves the page into the cache directory and the WebView loads that local copy;
 * otherwise the WebView loads the URL directly. Links on the same host stay in the WebView, links
 * to other hosts open in an external app, and the back key steps through WebView history before
 * leaving.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.subclass.XH100JavaScriptInteface;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Md5;
import com.norviria.wlyxh100yjy.util.NetUtil;

import java.io.File;

public class WebViewActivity extends BaseActivity implements View.OnClickListener,
		UiThread.UIThreadEvent {
	private String url = "http://www.app.example/down.html";
	private String title;
	private boolean downshow;
	private MQuery mq;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		webView = (WebView) mq.id(R.id.webview).getView();
		progressBar = (ProgressBar) mq.id(R.id.progressBar).getView();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// The extras replace the field defaults, and a missing "url" extra leaves url null,
		// because getStringExtra returns null for an absent key.
		url = intent.getStringExtra("url");
		downshow = intent.getBooleanExtra("downshow", false);
		LogUtil.showlog("url:" + url);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		// The about-us title is the fallback when no "title" extra was given.
		mq.id(R.id.tv_title).text(R.string.title_aboutus);
		if (title != null) {
			mq.id(R.id.tv_title).text(title);
		}
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		webView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持自适应屏幕

		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the opened site's pages get XH100AppClient: other sites open in the browser
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
					// WebViewActivity.this.url is needed because the url parameter shadows the
					// field; links are compared against the page that was opened.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				webView.loadUrl(url);
				return false;
			}
		});
		if (downshow) {
			// In download mode, loading is deferred to runInUi, which loads the cached file once
			// the background task returns its path.
			UiThread.init(this).setFlag("down").start(this);
		} else {
			webView.loadUrl(url);
		}
		webView.addJavascriptInterface(new XH100JavaScriptInteface(this),
				"XH100AppClient");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden only at 100 and shown for any lower value, so it reappears on
				// each new page load.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks WebView history while it can, and only then falls through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public Object runInThread(String taskId, Object params,
			UiThread.Publisher baseActivityPublisher) {
		String path = null;
		if (taskId.equals("down")) {
			// The cache name is the MD5 of the URL plus ".html", so the same URL always maps to
			// the same file, and an existing file is reused without downloading again. Other task
			// ids return null.
			path = Global.CACHEPATH + "/" + Md5.MD5(url) + ".html";
			File file = new File(path);
			if (!file.exists()) {
				NetUtil.downFile(url, path);
			}
		}
		return path;
	}

	@Override
	public void runInUi(String taskId, Object object, boolean ispublish,
			float progress) {
		if (taskId.equals("down")) {
			LogUtil.showlog("obj:" + object.toString());
			// object is the local path returned by runInThread.
			webView.loadUrl("file://" + object);
		}
	}
}
