package com.elbelix;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps, in order, every address the app loads into any WebView (the page's functions it calls among them). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Static, so it holds loads from every WebView; ThemeTestBase clears it before each test.
	 */
	public static final List<String> sUrls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void loadUrl(String url) {
		sUrls.add(url);
		// Calling through keeps the shadow's own record, which getLastLoadedUrl reads.
		super.loadUrl(url);
	}
}
