/*
 * Sends HTTP requests on ThreadPool worker threads through one lazily created Apache HttpClient
 * shared by both methods. sendPost form-encodes publishType and packageName into a POST and
 * discards the reply. sendGet reads a JSON body from a 200 reply and, when its status field equals
 * "ok", opens Google Play for the package named in its text field. Any exception instead loads the
 * Google Play page of the lock-screen package. Both return at once and report nothing to the
 * caller.
 */
package com.elbelix.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dotools.thread.ThreadPool;
import com.elbelix.common.Constans;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

	/**
	 * Created by the first sendPost or sendGet call, on the calling thread, then shared by every
	 * pooled request.
	 */
	private static HttpClient client;
	public static final String PACKAGENAME = "packageName";
	public static final String PUBLISHTYPE = "publishType";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TEXT = "text";
	public static final String STATUS_OK = "ok";
	public static final int RESPONSE_CODE_OK = 200;

	public static void sendPost(final String url, final String publishType,
			final String pkgName) {
		if (client == null) {
			client = new DefaultHttpClient();
		}
		ThreadPool.runOnPool(new Runnable() {

			@Override
			public void run() {

				try {
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(HttpHelper.PUBLISHTYPE,
							publishType));
					params.add(new BasicNameValuePair(HttpHelper.PACKAGENAME,
							pkgName));
					// Sent as a UTF-8 form body, e.g. publishType=a&packageName=b.
					HttpEntity httpEntity = new UrlEncodedFormEntity(params,
							"utf-8");
					post.setEntity(httpEntity);

					HttpResponse response = client.execute(post);

					// Consuming the entity releases the connection so the shared client can reuse
					// it for the next request.
					response.getEntity().consumeContent();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void sendGet(final String url) {
		if (client == null) {
			client = new DefaultHttpClient();
		}
		ThreadPool.runOnPool(new Runnable() {

			@Override
			public void run() {

				try {
					HttpGet get = new HttpGet(url);

					HttpResponse response = client.execute(get);

					int responseCode = response.getStatusLine().getStatusCode();
					// A non-200 reply is skipped silently without the Play fallback; only
					// exceptions trigger that.
					if (responseCode == RESPONSE_CODE_OK) {
						InputStream is = response.getEntity().getContent();
						String result = StreamTool.readInputStream(is);
						// Expected body shape is {"status":"ok","text":"<package name>"}; a
						// missing status or any other value opens nothing.
						JSONObject obj = JSON.parseObject(result);
						String status = (String) obj.get(KEY_STATUS);
						String pkgName = (String) obj.get(KEY_TEXT);

						if (STATUS_OK.equals(status)) {
							BusinessUtils.openGooglePlay(pkgName);
						}
					}
					response.getEntity().consumeContent();
				} catch (Exception e) {
					// Network errors, unparsable JSON, a null parse result or non-string fields
					// all land here and fall back to the lock-screen package's Play page.
					e.printStackTrace();
					BusinessUtils.loadGooglePlayPage(Constans.THEME_LOCKSCREEN_PKG);
				}
			}
		});
	}
}
