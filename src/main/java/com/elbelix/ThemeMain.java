/*
 * Detail screen shown when a theme package is launched. It copies the package's own assets into
 * the shared theme store when no zip is known yet, loads the theme description on a pool thread,
 * and fills previews, title and brief on the UI thread. On each window focus change it asks the
 * lock-screen app's content provider which theme is active, and flashStatus then labels the main
 * button as use, install or download. Clicks follow those flags, while downLoadCallBack keeps
 * isDownloading, the progress bar and the cancel button in step with the lock-screen APK download.
 * Analytics page events are sent in onResume and onPause.
 */
package com.elbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.dotools.theme.ThemeUtils;
import com.dotools.thread.ThreadPool;
import com.dotools.utils.NetWorkUtils;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.bean.ThemeBean;
import com.elbelix.common.Constans;
import com.elbelix.common.ThemeReportHelper;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThemeMain extends Activity implements View.OnClickListener{
	
	private LinearLayout mImgsContainer;
	
	private FrameLayout mPbContainer;
	
	private ProgressBar mpb;
	
	private TextView mPbText;
	
	private Button mCancelBtn;
	
	private ThemeBean mThemeBean;
	
	private RelativeLayout mThemeTitle;
	
	private TextView mThemeBrief;
	
	/**
	 * True when the lock-screen APK is fully on disk but not installed, so a click installs it. It
	 * is set by flashStatus or by a finished download.
	 */
	private boolean hasDownload;
	
	/**
	 * True when the lock-screen app is installed and supports themes; a click then applies this
	 * theme.
	 */
	private boolean hasInstall;
	
	/**
	 * Blocks a second download from starting and gates the cancel button. It is set in
	 * downLoadCallBack.onStart and cleared on cancel, failure or success.
	 */
	private boolean isDownloading;
	
	private ImageButton mThemeIcon;
	
	private TextView mBrief;
	
	private TextView mTitleTv;
	
	private ViewGroup mRoot;
	
	/**
	 * True when the provider names this package as the active theme. While it is set, flashStatus
	 * and button clicks do nothing.
	 */
	private boolean mThemeUsed;

	private ImageView mThemeUseImg;

	private TextView mDlTips;

	private View mLine;

	private TextView mDownLockScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_main_layout);
		mImgsContainer = (LinearLayout) findViewById(R.id.theme_imgs_container);
		mpb = (ProgressBar) findViewById(R.id.theme_pb);
		mPbText = (TextView) findViewById(R.id.theme_pb_text);
		mCancelBtn = (Button) findViewById(R.id.theme_bt_cancel);
		mPbContainer = (FrameLayout) findViewById(R.id.theme_pb_container);
		mThemeIcon = (ImageButton) findViewById(R.id.theme_title_icon);
		mDownLockScreen = (TextView) findViewById(R.id.theme_download_lockscreen);
		mTitleTv = ((TextView) findViewById(R.id.theme_title_text));
		mThemeBrief = (TextView)	findViewById(R.id.theme_brief_detail);
		mBrief = ((TextView) findViewById(R.id.theme_brief));
		mRoot = (ViewGroup) findViewById(R.id.root);
		mDlTips = (TextView) findViewById(R.id.theme_download_lockscreen);
		mThemeTitle = (RelativeLayout) findViewById(R.id.theme_title);
		mThemeUseImg =(ImageView) findViewById(R.id.used_img);
		mLine = findViewById(R.id.theme_line);
		mCancelBtn.setOnClickListener(this);
		mPbContainer.setOnClickListener(this);
		mThemeIcon.setOnClickListener(this);
		mDownLockScreen.setOnClickListener(this);
		init();
	}
	
	
	/**
	 * The copy runs only when ThemeUtils returns an empty zip file name for this package. parseXml
	 * is called right after the copy is queued on the pool.
	 */
	private void init(){
		final String packageName = getPackageName();
		//必须先复制文件在进行解析
		if(TextUtils.isEmpty(ThemeUtils.getThemeZipFileName(packageName))){
			ThreadPool.runOnPool(new Runnable() {
				@Override
				public void run() {
					//拷贝主题主题内容出来
					String assetsCopyPath=PathConstance.TEMP_PATH
							+ packageName
							+ File.separator + "assets";
					// The assets land under TEMP_PATH + package name + "/assets" before
					// themeExtreData moves them into the theme store.
					FileUtils.copyAssetsFile(
							ThemeMain.this.getApplicationContext(),
							assetsCopyPath);
					
					//拷贝出来的主题拷贝到theme文件夹和ZIP文件中
					ThemeUtils.themeExtreData(PathConstance.TEMP_PATH
							+ packageName, getPackageName(), "");

					// Ensures the theme zip folder exists once extraction has run.
					if (!new File(ThemeConstance.THEME_ZIP_PATH).exists()) {
						new File(ThemeConstance.THEME_ZIP_PATH).mkdirs();
					}
					// 删除得到的主题包目录
					com.dotools.utils.FileUtils.delete(PathConstance.TEMP_PATH
							+ packageName);
				}
			});
		}
		parseXml();
		ThreadPool.postOnUiDelayed(new Runnable() {
			
			@Override
			public void run() {
				ThemeReportHelper.reportLaunch();
				ThemeReportHelper.reportFirstLaunch();
			}
		}, 2000);
	}
	
	/**
	 * Reads the theme bean off the UI thread. Any error leaves mThemeBean null: displayPreViews
	 * then draws placeholders, and the null access in the text block is caught, leaving the title
	 * and brief unchanged.
	 */
	private void parseXml(){
		ThreadPool.runOnPool(new Runnable() {
			@Override
			public void run() {
				try {
					mThemeBean = BusinessUtils.getThemeBean();
				} catch (Exception e) {
				}
				ThreadPool.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						displayPreViews();
						mBrief.setText(getResources().getString(R.string.theme_brief));
						try {
							// A "zh" locale reads the "cn" entries; every other language uses
							// "en".
							if(getResources().getConfiguration().locale.getLanguage().equals("zh")){
								mThemeBrief.setText(mThemeBean.themeDesc.get("cn"));
								mTitleTv.setText(mThemeBean.themeNames.get("cn"));
							}else{
								mThemeBrief.setText(mThemeBean.themeDesc.get("en"));
								mTitleTv.setText(mThemeBean.themeNames.get("en"));
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}
	
	/**
	 * Does nothing while the theme is in use, so the "used" label set in onWindowFocusChanged
	 * stays. Otherwise the checks run in priority order: installed with theme support first, then
	 * a completed download, then plain download.
	 */
	private void flashStatus(){
		if(!mThemeUsed){
			if(BusinessUtils.hasAPKInstall("com.dotools.flashlockscreen")&&BusinessUtils.isSupportTheme()){
			mpb.setBackgroundResource(R.drawable.theme_detail_pb_use);
	    	mPbText.setText(getResources().getString(R.string.theme_use));
	    	// Once the app is installed, the downloaded APK is no longer needed and is deleted.
	    	File file = new File(Constans.THEME_LOCK_DL_PATH);
			if(file.exists()&&file.isFile()){
				file.delete();
			}
			hasDownload = false;
			hasInstall = true;
			}else if(BusinessUtils.hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH)){
				mpb.setBackgroundResource(R.drawable.theme_pb_bg);
				mPbText.setText(getResources().getString(R.string.theme_intall));
				hasInstall = false;
				hasDownload = true;
			}else{
				hasInstall = false;
				hasDownload = false;
				mPbText.setText(getResources().getString(R.string.theme_download));
			} 
		}
		
	}
	
	/**
	 * Each preview path is opened from this APK's assets and stretched into a fixed-size slot.
	 * Every slot but the last gets a 17 dp right margin, so three previews give margins 17, 17 and
	 * 0. An asset that fails to open is skipped. With no bean or no previews, three placeholder
	 * slots are drawn with the same spacing. The tips, button area, line and title bar are made
	 * visible at the end.
	 */
	private void displayPreViews() {
		mImgsContainer.removeAllViews();
		if(mThemeBean!=null&&mThemeBean.previews!=null&&mThemeBean.previews.size()!=0){
		for(int i = 0;i<mThemeBean.previews.size();i++){
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.theme_detail_img_width),getResources().getDimensionPixelOffset(R.dimen.theme_detail_img_height));
			if(i!=mThemeBean.previews.size()-1){
				lp.rightMargin = UiUtils.dipToPx(17);
			}
			iv.setLayoutParams(lp);
			Bitmap bt;
			try {
				InputStream is = getAssets().open(mThemeBean.previews.get(i));
				bt = BitmapFactory.decodeStream(is);
				is.close();
				iv.setImageBitmap(bt);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				mImgsContainer.addView(iv);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}else{
			for(int i = 0;i<3;i++){
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.theme_detail_img_width),getResources().getDimensionPixelOffset(R.dimen.theme_detail_img_height));
				if(i!=2){
					lp.rightMargin = UiUtils.dipToPx(17);
				}
				iv.setLayoutParams(lp);
				iv.setImageResource(R.drawable.theme_failure_img);
				iv.setBackgroundResource(R.drawable.theme_failure_bg);
				mImgsContainer.addView(iv);
			}
		}
		mDlTips.setVisibility(View.VISIBLE);
		mPbContainer.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		mThemeTitle.setVisibility(View.VISIBLE);
	}


	/**
	 * Runs on every focus gain or loss, for example when returning from an installer or the
	 * lock-screen app, so the button reflects changes made elsewhere.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The provider answers through getType with the package name of the active theme. Null or
		// empty means no match, and the used badge is hidden.
		Uri uri = Uri.parse("content://com.dotools.flashlockscreen/used_theme");
		String mUsedThemePkg = getContentResolver().getType(uri);
		if(mUsedThemePkg!=null&&!"".equals(mUsedThemePkg)&&getPackageName().equals(mUsedThemePkg)){
			mThemeUseImg.setVisibility(View.VISIBLE);
			mpb.setBackgroundResource(R.drawable.theme_pb_use_normal);
			mPbText.setText(getResources().getString(R.string.theme_used));
			mThemeUsed = true;
		}else{
			mThemeUseImg.setVisibility(View.GONE);
			mThemeUsed = false;
		}
		// Must come after mThemeUsed is set, because flashStatus leaves the button alone while the
		// theme is in use.
		flashStatus();
	}
	
	/**
	 * The button area acts by state: apply when installed, install when downloaded, otherwise
	 * start the lock-screen download unless one is already running.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.theme_pb_container){
			if(!mThemeUsed){
				if(hasInstall){
					ThemeReportHelper.reportApply();
					BusinessUtils.useTheme(getPackageName(), mRoot);
				}else if(hasDownload){
					BusinessUtils.installApk(getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
				}else if(!isDownloading){
					ThemeReportHelper.reportDlClick();
					DownloadManager.getInstance().download(BusinessUtils.getLockScreenDlUrl(mThemeBean), Constans.THEME_LOCK_DL_PATH, true, 
							false, downLoadCallBack);
					// The cancel button appears only when the URL does not contain "googleplay"
					// and a network is available.
					if(!BusinessUtils.getLockScreenDlUrl(mThemeBean).contains("googleplay")&&NetWorkUtils.isNetworkAvailable(Utilities.getApplicationContext())){
						if(mCancelBtn.getVisibility() == View.INVISIBLE){
							mCancelBtn.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}else if(v.getId() == R.id.theme_bt_cancel){
			// Cancel only acts while a download is running. downLoadCallBack.onCancelled then
			// resets the flag and the bar.
			if(isDownloading){
					DownloadManager.getInstance().cancel(BusinessUtils.getLockScreenDlUrl(mThemeBean));
					if(mCancelBtn.getVisibility() == View.VISIBLE){
						mCancelBtn.setVisibility(View.INVISIBLE);
					}
			}
			
		}else if (v.getId() == R.id.theme_title_icon){
			ThemeReportHelper.reportThemeCenter();
			MobclickAgent.onEvent(
					getApplicationContext(), "c_0_start_c");
			// The title icon opens the theme center after two analytics events.
			Intent intent = new Intent(this, ThemeCenter.class);
			startActivity(intent);
		}
	}
	
	/**
	 * This is a field initializer, so it is built with the activity object before onCreate runs.
	 * Its overrides update the flags and views for the lock-screen download.
	 */
	RequestCallBack downLoadCallBack = new BaseRequestCallBack(BusinessUtils.getLockScreenDlUrl(mThemeBean)){

		@Override
		public void onCancelled() {
			super.onCancelled();
			isDownloading = false;
			if(mCancelBtn.getVisibility() == View.VISIBLE){
				mCancelBtn.setVisibility(View.INVISIBLE);
			}
			mpb.setBackgroundResource(R.drawable.theme_pb_bg);
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The percent is 100*current/total; for example, 30 of 120 bytes gives 25. A total of
			// zero or less shows 0. When current reaches total, the bar resets to 0 and the cancel
			// button hides.
			mpb.setProgress(total>0?(int)(100*current/total):0);
			if(current==total){
				mpb.setProgress(0);
				mpb.setBackgroundResource(R.drawable.theme_pb_bg);
				if(mCancelBtn.getVisibility() == View.VISIBLE){
					mCancelBtn.setVisibility(View.INVISIBLE);
				}
			}
			super.onLoading(total, current, isUploading);
		}
		
		@Override
		public void onStart() {
			ThemeReportHelper.reportStartDownloadLockscreen();
			super.onStart();
			isDownloading = true;
			setRate(20);
			mpb.setBackgroundResource(R.drawable.theme_dl_pb_bg);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			ThemeReportHelper.reportFinish();
			super.onSuccess(responseInfo);
			isDownloading = false;
			// Marking hasDownload makes a later click install rather than download again.
			// Installation is also started right away.
			hasDownload = true;
			mpb.setBackgroundResource(R.drawable.theme_pb_bg);
			BusinessUtils.installApk(getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			if(isDownloading){
				isDownloading = false;
			}
			if(mCancelBtn.getVisibility() == View.VISIBLE){
				mCancelBtn.setVisibility(View.INVISIBLE);
			}
			mpb.setBackgroundResource(R.drawable.theme_pb_bg);
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPackageName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPackageName());
		MobclickAgent.onPause(this);
	}
}
