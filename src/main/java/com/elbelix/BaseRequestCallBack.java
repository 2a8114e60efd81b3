/*
 * Tracks one file download against the shared maps in DownloadManager. The download URL keys
 * DownloadManager.getInstance().mMap and is removed when the download succeeds, fails or is
 * cancelled. The percentage goes into the static mDLProgressMap under type + "_" + themePkg and is
 * removed only on success. Subclasses read the protected fields set by the six-argument
 * constructor.
 */
package com.elbelix;

import android.widget.Toast;

import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.utils.DownloadManager;

import java.io.File;

public class BaseRequestCallBack extends RequestCallBack<File> {
	private String downloadUrl;
	protected String version;
	protected String themePkg;
	protected int progress;
	protected String elementId;
	protected String type;
	protected String mApkPath;

	public BaseRequestCallBack(String url, String apkpath, String pkg, String theme_id,String theme_version,String type) {
		downloadUrl=url;
		elementId=theme_id;
		version=theme_version;
		themePkg=pkg;
		this.type=type;
		mApkPath=apkpath;
	}
	/**
	 * Only the URL is set here, so type and themePkg stay null and progress is filed under the key
	 * "null_null".
	 */
	public BaseRequestCallBack(String url) {
		downloadUrl=url;
	}
	@Override
	public void onFailure(HttpException error, String msg) {
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
		Toast.makeText(Utilities.getApplicationContext(),Utilities.getApplicationContext().getString(R.string.theme_dl_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// Integer percentage: 500 of 2000 bytes gives 500*100/2000 = 25. A total of zero or less
		// yields 0 instead of dividing by zero.
		progress=total>0?(int)(current*100/total):0;
		DownloadManager.mDLProgressMap.put(type+"_"+themePkg,progress);
	}

	
	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
		if (DownloadManager.mDLProgressMap.containsKey(type+"_"+themePkg)) {
			DownloadManager.mDLProgressMap.remove(type+"_"+themePkg);
		}
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
	}
	
    @Override
    public void onStart() {
    	setRate(50);
    	
    }
}
