/*
 * Handles a string response that should hold a JSON object: when its status is "ok", its text
 * field is passed as a package name to BusinessUtils.openGooglePlay. A request failure, or a body
 * that does not parse to an object, falls back to the page for the fixed package name.
 */
package com.elbelix;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.utils.BusinessUtils;

public class HttpRequestCallBack extends RequestCallBack<String> {
	public static final String KEY_STATUS="status";
	public static final String KEY_TEXT="text";
	public static final String STATUS_OK="ok";
	@Override
	public void onFailure(HttpException error, String msg) {
		BusinessUtils.loadGooglePlayPage("com.dotools.flashlockscreen");
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		String mContent=responseInfo.result;
		JSONObject mObj=null;
		try {
			mObj=JSON.parseObject(mContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mObj!=null) {
			// Both values are cast to String, so they must arrive as JSON strings; any status
			// other than "ok", or none, opens nothing.
			String state=(String) mObj.get(KEY_STATUS);
			String mPkgname=(String) mObj.get(KEY_TEXT);
			if (STATUS_OK.equals(state)) {
				BusinessUtils.openGooglePlay(mPkgname);
			}
		}else {
			BusinessUtils.loadGooglePlayPage("com.dotools.flashlockscreen");
		}
	}

}
