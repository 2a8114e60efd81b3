/*
 * Shows the theme center page in a WebView and overlays a child WebView whenever a page opens a
 * new window. State is shared through the ThemeWebViewController singleton: the flags isChildOpen,
 * isError, isDownloading and isWebViewChange, plus references to both views. A window.open call
 * reaches onCreateWindow, whose throwaway WebView only captures the target URL before
 * handleWebViewLinks builds the real child; window.close in the child reaches onCloseWindow, which
 * tears it down. The back button listener is replaced at each step so it acts on the view
 * currently on top.
 */
package com.elbelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotools.thread.ThreadPool;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.elbelix.common.Constans;
import com.elbelix.common.Res;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.FileUtils;
import com.elbelix.utils.InternationalManager;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class ThemeCenter extends Activity {
	private WebView mWebView;
	private ImageButton mBackButton;
	private TextView mTitleText;
	private ViewGroup mRoot;
	private WebView mChildView;
	private String mChildUrl;
	private boolean isFirst;
	private int mChildHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.theme_web_layout);
		mRoot=(ViewGroup)findViewById(Res.id.root);
		mTitleText=(TextView)findViewById(Res.id.theme_title_text);
		mBackButton=(ImageButton)findViewById(Res.id.theme_title_back);
		mWebView=(WebView)findViewById(Res.id.theme_webview);
		init();
	}
	
	@JavascriptInterface
	public String reload() {
		// Exposed to pages as "errorPage" so a page can ask which URL to retry: the child's last
		// captured URL while a child is open, else the center URL.
		if (ThemeWebViewController.getInstance().isChildOpen) {
			return mChildUrl;
		}else {
			return Constans.THEME_CENTER_URL;
		}
		
	}
	
	@SuppressLint("JavascriptInterface") 
	 private void init() {
		 mTitleText.setText(getResources().getString(Res.string.theme_lockscreen_landscaping));
		 // Child views fill the screen below a 42dp title strip: on a 1920 px screen at density 3,
		 // 42dp is 126 px, leaving 1794 px. The same 42dp becomes the child's top margin.
		 mChildHeight = UiUtils.getScreenHeightPixels() - UiUtils.dipToPx(42);
		 mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.cancelAll();
				ThemeCenter.this.finish();
			}
		});
		 
		 webViewCommonSetting(mWebView,mWebView.getSettings());
		 mWebView.setWebViewClient(new ThemeWebViewClient());
		 mWebView.setWebChromeClient(new ThemeChromeClient());
		 if (!InternationalManager.isChina(Utilities.getApplicationContext())) {
			 mWebView.loadUrl(Constans.THEME_CENTER_URL + "?market=googleplay");
		 }else {
			 mWebView.loadUrl(Constans.THEME_CENTER_URL);
		 }
		 ThemeWebViewController.getInstance().mCenterWebView = mWebView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	 private void webViewCommonSetting(WebView webView, WebSettings ws) {
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(getCacheDir().getAbsolutePath()
				+ File.separator + "h5Cache"); // 在应用程序包名的cache目录下建立一个名为h5Cache的目录，
		// The application cache is capped at 8 MiB; when it fills, onReachedMaxAppCacheSize
		// deletes the h5Cache directory and grants the same quota again.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setDatabasePath(getCacheDir().getAbsolutePath()
				+ File.separator + "h5DBCache");
		// These two settings make window.open in a page call ThemeChromeClient.onCreateWindow
		// instead of navigating in place.
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setSupportMultipleWindows(true);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Every view set up here, center and child alike, exposes this activity's reload as
		// "errorPage" and a ThemeCenterInterface bound to the title text and root as
		// "android_theme_itfc".
		webView.addJavascriptInterface(this, "errorPage");
		webView.addJavascriptInterface(new ThemeCenterInterface(mTitleText,mRoot,this), "android_theme_itfc");
		webView.setBackgroundColor(Color.TRANSPARENT);
		try {
			// for Android 3.0 above
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
	}
	
	// 重写方法用于返回有webview的视图
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: with a child open after an error the child is removed directly. With a child
		// open otherwise, window.close runs in it so onCloseWindow cleans up. With no child,
		// downloads are cancelled and the activity finishes from a pool thread. Other keys, and
		// any exception such as a null mChildView, fall through to default handling.
		boolean isDone = false;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (ThemeWebViewController.getInstance().isChildOpen) {
					if (ThemeWebViewController.getInstance().isError) {
						if (mChildView!=null&&mChildView.getParent()!=null) {
							if (mRoot!=null) {
								mRoot.removeView(mChildView);
							}
						}
					}else {
						mChildView.loadUrl("javascript:window.close()");
					}
				} else {
					ThreadPool.runOnPool(new Runnable() {
						@Override
						public void run() {
							DownloadManager.cancelAll();
							ThemeCenter.this.finish();
						}
					});
				}
				isDone= true;
			} else {
				isDone= super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isDone= super.onKeyDown(keyCode, event);
		}
		
		return isDone;
	}

	private class ThemeWebViewClient extends WebViewClient {
		/**
		 * Pages under the theme base URL load in this same view and clear the error flag; other
		 * URLs go to the external browser and this view stays put.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (openedOutside(url)) {
				return true;
			}
			view.loadUrl(url);
			ThemeWebViewController.getInstance().isError=false;
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The local error page gets a language parameter, zh in China and en elsewhere.
			String urlVariable;
			if (InternationalManager.isChina(Utilities.getApplicationContext())) {
				urlVariable="?deviceLang=zh";
			}else {
				urlVariable="?deviceLang=en";
			}
				// Back now marks the error state and removes an attached child, or finishes when
				// no child is attached.
				mBackButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThemeWebViewController.getInstance().isError=true;
						if (ThemeWebViewController.getInstance().isChildOpen&&mChildView!=null&&mChildView.getParent()!=null) {
							mRoot.removeView(mChildView);
						}else {
							ThemeCenter.this.finish();
						}
					}
				});
			view.loadUrl("file:///android_asset/errorPage.html"+urlVariable);
		}
	}
	
	private class ThemeChromeClient extends WebChromeClient {

		
		@Override
		public void onCloseWindow(WebView window) {
			// During a download the change is only flagged; otherwise the center page runs
			// flushStatus to refresh itself. The child is then removed, the title reset and back
			// restored to cancel downloads and finish.
			if(ThemeWebViewController.getInstance().isDownloading){
				ThemeWebViewController.getInstance().isWebViewChange = true;
			}else {
				mWebView.loadUrl("javascript:flushStatus()");
				ThemeWebViewController.getInstance().isWebViewChange = false;
			}
			mRoot.removeView(mChildView);
			mTitleText.setText(Res.string.theme_lockscreen_landscaping);
			ThemeWebViewController.getInstance().isChildOpen = false;
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadManager.cancelAll();
					ThemeCenter.this.finish();
				}
			});
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
			// isFirst lets only the first page start of this new window build a child. The
			// throwaway handleView is handed back through the transport message, reports the URL
			// it starts loading, then destroys itself.
			isFirst=true;
			WebView handleView = new WebView(ThemeCenter.this);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(handleView);
			resultMsg.sendToTarget();
			handleView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					handleWebViewLinks(url);
					mChildUrl=url;
					super.onPageStarted(view, url, favicon);
					view.destroy();
				}
			});
			return true;
		}
		
		private void handleWebViewLinks(String url) {
			// A URL outside the theme base only opens in the browser and creates no child.
			// Otherwise the previous child and the controller's detail view are destroyed before
			// the new child replaces them.
			if (isFirst) {
				isFirst=false;
				if (openedOutside(url)) {
					return;
				}
				destroyWebView(mChildView);
				destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
					ThemeWebViewController.getInstance().isChildOpen = true;
					mChildView=new WebView(ThemeCenter.this);
					ThemeWebViewController.getInstance().mDetailWebView = mChildView;
					webViewCommonSetting(mChildView, mChildView.getSettings());
					// The child shares this chrome client, so its own window.close reaches
					// onCloseWindow and its window.open builds the next child the same way.
					mChildView.setWebChromeClient(this);
					mChildView.setWebViewClient(new ThemeWebViewClient());
					RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mChildHeight);
					mParams.topMargin = UiUtils.dipToPx(42);
					mChildView.setLayoutParams(mParams);
					mChildView.loadUrl(url);
					mRoot.addView(mChildView);
					if(ThemeWebViewController.getInstance().isDownloading){
						ThemeWebViewController.getInstance().isWebViewChange = true;
					}else {
						ThemeWebViewController.getInstance().isWebViewChange = false;
					}
					// While the child is open, back asks it to close itself, which ends in
					// onCloseWindow.
					mBackButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mChildView.loadUrl("javascript:window.close()");
						}
					});
			}		
		}
		
		@Override
		@Deprecated
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			FileUtils.deleteDirectory(getCacheDir().getAbsolutePath() + File.separator + "h5Cache");
			quotaUpdater.updateQuota(quota);
		}
		
		@Override
		@Deprecated
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			FileUtils.deleteDirectory(getCacheDir().getAbsolutePath() + File.separator + "h5DBCache");
			quotaUpdater.updateQuota(quota);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on each focus change, gained or lost. The content provider's type for used_theme
		// names the package now in use. When that is non-empty and differs from the controller's
		// recorded package, setButton runs with the recorded id in the visible view, the child if
		// one is open.
		super.onWindowFocusChanged(hasFocus);
		// If the lockscreen now uses another theme, reset the button of the theme applied from here
		String usedThemePkg = getContentResolver().getType(Uri.parse("content://com.dotools.flashlockscreen/used_theme"));
		if(ThemeWebViewController.getInstance().mThemeUseId != null 
				&& ThemeWebViewController.getInstance().mThemeUsePkg != null 
				&& usedThemePkg != null 
				&& !"".equals(usedThemePkg) 
				&& !ThemeWebViewController.getInstance().mThemeUsePkg.equals(usedThemePkg)) {
			if(ThemeWebViewController.getInstance().isChildOpen) {
				mChildView.loadUrl("javascript:setButton('" + ThemeWebViewController.getInstance().mThemeUseId + "','use','theme')");
				
			}else {
				mWebView.loadUrl("javascript:setButton('" + ThemeWebViewController.getInstance().mThemeUseId + "','use','theme')");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// destroyWebView skips nulls; the controller's two references are set to these same views
		// in init and handleWebViewLinks.
		destroyWebView(mWebView);
		destroyWebView(mChildView);
		destroyWebView(ThemeWebViewController.getInstance().mCenterWebView);
		destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
	}

	/** Only the theme server's pages get the app's interfaces: another page opens in the browser. */
	private boolean openedOutside(String url) {
		// The match is a plain prefix test on the URL string. Any exception from opening the
		// browser is printed, and the URL still counts as handled.
		if (url.startsWith(Constans.THEME_BASE_URL)) {
			return false;
		}
		try {
			BusinessUtils.openWebPage(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void destroyWebView(WebView wv) {
		if (wv != null) {
			wv.destroy();
		}
	}
}
