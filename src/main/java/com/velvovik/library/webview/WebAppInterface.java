/*
 * Bridge object that page JavaScript can call: send passes the page's string unchanged to the
 * JsReceiver given at construction, while processHTML only logs its argument.
 */
package com.velvovik.library.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velvovik.library.util.DebugFlag;

public class WebAppInterface {

	public interface JsReceiver {
		public void send(String content);
	}

	Context context;
	private JsReceiver mJsReceiver;

	public WebAppInterface(Context c, JsReceiver jsReceiver) {
		mJsReceiver = jsReceiver;
		context = c;
	}

	@JavascriptInterface
	public void processHTML(String html) {
		DebugFlag.logInfo("BaseWebAtivity", html);
	}

	@JavascriptInterface
	public void send(String jsonMsg) {
		mJsReceiver.send(jsonMsg);
	}
}
