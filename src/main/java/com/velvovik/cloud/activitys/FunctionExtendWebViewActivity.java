/*
 * Shows a web page in a WebView, and which page it shows depends on the integer extra stored under
 * EXTRA_WEBVIEW_TYPE. The in-app type loads a URL directly or through a single sign-on URL. The
 * slide-window type loads "slide_url" under the title "slide_title". The QR-code type loads the
 * scanned text only when its host ends with the configured site. onCreate runs setUpView, which
 * builds the WebView and its clients and stores mWb_View and mProgressBar, and then runs initData,
 * which reads the intent and loads the page; both retry screens repeat that same pair of calls.
 * The page talks back through send, which parses a JSON message and dispatches on its "method"
 * field, and a file-chooser request waits in fileChooserCallback until onActivityResult answers
 * request code 1.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.callhelper.SchemeProtocolHelper;
import com.velvovik.cloud.callhelper.VersionHelper;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.velvovik.library.webview.WebAppInterface;
import com.velvovik.library.webview.WebViewCreater;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能拓展活动
 */
public class FunctionExtendWebViewActivity extends BaseActionBarActivity implements
        WebAppInterface.JsReceiver {

    /**
     * webView 类型 (优店系统内 , 二维码或者链接拉取)
     */
    public static final int WEBVIEW_TYPE_INNER_WEBVIEW = 8;

    /**
     * 优店内webView 是否需要拉sso
     */
    public static final String EXTRA_WEBVIEW_NEED_VISIT_SSO = "need_visit_sso";

    /**
     * Holds the scanned text; initData reads it only when the type is WEBVIEW_TYPE_SCAN_QRCODE.
     */
    public static final String EXTRA_WEBVIEW_SCAN_RESULT = "webview_scan_result";
    /**
     * 识别二维码获取url , 跳转
     */
    public static final int WEBVIEW_TYPE_SCAN_QRCODE = 9;

    /**
     * initData reads this with a default of -1, and since -1 is not above
     * WEBVIEW_TYPE_INNER_WEBVIEW a missing type takes the first branch there and ends in
     * visitBySso("").
     */
    public static final String EXTRA_WEBVIEW_TYPE = "webview_type";

    /**
     * Only the inner-webview type reads this key; the slide-window type carries its URL under
     * "slide_url" instead.
     */
    public static final String EXTRA_WEBVIEW_URL = "url";

    /**
     * 第三方页面(全屏、滑窗)
     */
    public static final int WEBVIEW_TYPE_SLIDE_WINDOW = 7;

    private static final String LOG_TAG = "FunctionExtendWebViewActivity";

    /**
     * Replaced on every setUpView call, so after a retry it points at the newly created WebView.
     */
    private WebView mWb_View;

    private ProgressBar mProgressBar;

    /**
     * When needVisitSSO is false, initData loads url as given; when it is true, the URL is first
     * turned into a single sign-on URL by visitBySso.
     */
    public static void actionInnerWebView(Context context, boolean needVisitSSO, String url) {
        Intent intent = new Intent(context, FunctionExtendWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_INNER_WEBVIEW);
        intent.putExtra(EXTRA_WEBVIEW_NEED_VISIT_SSO, needVisitSSO);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        context.startActivity(intent);
    }

    /**
     * Set by initData and read by the web clients and onOptionsItemSelected to pick per-type
     * behaviour such as hiding the progress bar or navigating history.
     */
    private int mType;

    /**
     * Uses the keys "slide_url" and "slide_title", which initData reads only for
     * WEBVIEW_TYPE_SLIDE_WINDOW.
     */
    public static void actionSlideWindow(Context context, String title, String url) {
        Intent intent = new Intent(context, FunctionExtendWebViewActivity.class);
        intent.putExtra(EXTRA_WEBVIEW_TYPE, WEBVIEW_TYPE_SLIDE_WINDOW);
        intent.putExtra("slide_url", url);
        intent.putExtra("slide_title", title);
        context.startActivity(intent);
    }

    /**
     * Swaps the content for the offline layout; its retry button rebuilds everything from the
     * original intent, not from the page that failed.
     */
    private void createNoNetWorkView() {
        setContentView(R.layout.out_of_network_view);
        Button retry_bt = (Button) findViewById(R.id.retry_btn);
        retry_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setUpView must run first, because initData loads into the mWb_View that
                // setUpView creates.
                setUpView();
                initData();
            }
        });
    }

    /**
     * Same retry pattern with a different layout; it is used for load errors on non-slide pages,
     * and by visitBySso when no SSO URL came back and the network is down.
     */
    private void createRryView() {
        setContentView(R.layout.retry_view);
        Button retry_bt = (Button) findViewById(R.id.retry_view_retry_btn);
        retry_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setUpView();
                initData();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_WEBVIEW_TYPE, -1);
        // Types 7 and 8 and the -1 default land here; type 9 goes to the scan branch, and any
        // value above 9 loads nothing.
        if (mType <= WEBVIEW_TYPE_INNER_WEBVIEW) {
                String url = "";
                switch (mType) {
                    case WEBVIEW_TYPE_INNER_WEBVIEW: // 优店
                        setTitle(R.string.app_name);
                        break;
                    case WEBVIEW_TYPE_SLIDE_WINDOW: // 全屏、 滑窗 webview
                        url = intent.getStringExtra("slide_url");
                        setTitle(intent.getStringExtra("slide_title"));
                        break;
                }

                // The inner type reads its URL only after the switch; without SSO it loads it and
                // returns, otherwise it falls through to visitBySso.
                if (mType == WEBVIEW_TYPE_INNER_WEBVIEW) {
                    url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
                    if (!intent.getBooleanExtra(EXTRA_WEBVIEW_NEED_VISIT_SSO, false)) {
                        mWb_View.loadUrl(url);
                        return;
                    }
                } else if (mType == WEBVIEW_TYPE_SLIDE_WINDOW) {
                    mWb_View.loadUrl(url);
                    return;
                }
                // Reached for the inner type with SSO, and for any other type up to 8 other than 7
                // with url still "", for example the -1 default.
                visitBySso(url);
        } else if (mType == WEBVIEW_TYPE_SCAN_QRCODE) {
                String scanResult = intent.getStringExtra(EXTRA_WEBVIEW_SCAN_RESULT);
                // The text must be a URL that URLUtil accepts and whose host ends with
                // YKConfig.URL_VELVOVIK_SITE, so subdomains of that site also match; anything else
                // leaves the WebView empty.
                if (URLUtil.isValidUrl(scanResult)) {
                    try {
                        URL u = new URL(scanResult);
                        if (u.getHost().endsWith(YKConfig.URL_VELVOVIK_SITE)) {
                            mWb_View.loadUrl(scanResult);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                // Logged whether or not the page was loaded.
                DebugFlag.logInfo(LOG_TAG, "visit:" + scanResult);
        }
    }

    /**
     * Hands the credentials to StartActivity with "register_login" set, then finishes this
     * activity so that back does not return to the page.
     */
    private void login(String username, String password) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("login_username", username);
        intent.putExtra("login_password", password);
        intent.putExtra("register_login", true);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Key-based variant of login; FLAG_ACTIVITY_CLEAR_TOP brings an existing StartActivity forward
     * and drops the activities above it.
     */
    private void otherMethodLogin(String username, String key) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("login_username", username);
        intent.putExtra("login_key", key);
        intent.putExtra("register_login", true);
        intent.putExtra("is_othermethod_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Builds a fresh WebViewClient and WebChromeClient each time, because the retry paths call it
     * again after an error layout has replaced the content.
     */
    private void setUpView() {
        WebViewClient viewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is looked up by id on every callback, because an error layout may now be
                // the content view; findViewById then returns null and the check skips it.
                View progressView = findViewById(R.id.webview_progressbar);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                View progressView = findViewById(R.id.webview_progressbar);
                if (progressView != null) {
                    // Slide-window pages keep the bar hidden even while loading.
                    progressView.setVisibility(mType == WEBVIEW_TYPE_SLIDE_WINDOW ? View.GONE
                            : View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Either error view replaces the WebView as content, so the page is gone until
                // retry calls setUpView again.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mType == WEBVIEW_TYPE_SLIDE_WINDOW) {
                    createNoNetWorkView();
                } else {
                    createRryView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // yk3p links go to SchemeProtocolHelper and close the activity; returning true
                // stops the WebView from loading them, while every other URL returns false and
                // loads normally.
                if (url.startsWith("yk3p://")) {
                    SchemeProtocolHelper.getInstance().ykpActionWithUrl(url);
                    finish();
                    return true;
                }
                DebugFlag.logInfo(LOG_TAG, "loadUrl:" + url);
                return false;
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                // The alert becomes a top toast and is confirmed at once, so the page script does
                // not wait for the user.
                YKUtilDialog.showTopToast(FunctionExtendWebViewActivity.this, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    final JsResult result) {
                // The dialog cannot be cancelled, so the user has to pick a button; each button
                // settles result, and returning true tells the WebView the prompt is handled here.
                DialogHelper helper = DialogHelper.build(FunctionExtendWebViewActivity.this);
                helper.setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface contentView) {
                                result.confirm();
                            }
                        })
                        .setOnNegativeListener(new DialogHelper.DialogBtnListener() {

                            @Override
                            public void onClick(DialogInterface contentView) {
                                result.cancel();
                            }
                        }).setCancelable(false);
                helper.create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // mProgressBar is null when the layout from WebViewCreater has no view with that
                // id.
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            /**
             * 调用这个方法打开图片浏览
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileChooserCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");// 无类型限制
                startActivityForResult(Intent.createChooser(i, "Image Browser"), 1);
            }

            /**
             * 调用这个方法打开图片浏览
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // acceptType is ignored, so every request opens the same unrestricted chooser.
                openFileChooser(uploadMsg);
            }

            /**
             * 调用这个方法打开图片浏览
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
                // capture is ignored as well.
                openFileChooser(uploadMsg);
            }
        };

        // Passes this activity both as the context and as the JsReceiver whose send method gets
        // the page's messages, together with the format string "GK_ANDROID;%s;".
        View rootView = WebViewCreater.getWebView(this, this,
                webChromeClient, viewClient, "GK_ANDROID;%s;");

        setContentView(rootView);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.webview_progressbar);
        mWb_View = (WebView) rootView.findViewById(R.id.webview);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Same as otherMethodLogin, but also passes the "site" value from the page as "extra_site".
     */
    private void thirdPartPassportLogin(String userAccount, String key, String extraSite) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("login_username", userAccount);
        intent.putExtra("login_key", key);
        intent.putExtra("register_login", true);
        intent.putExtra("extra_site", extraSite);
        intent.putExtra("is_othermethod_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    private void visitBySso(String url) {
        String ssoUrl = YKHttpEngine.getInstance().getSsoUrl(url, url.startsWith("https://"));
        // An empty SSO URL is treated as a failure: with a network the user sees a user-info error
        // toast, and without one the retry view replaces the page.
        if (!ssoUrl.equals("")) {
            mWb_View.loadUrl(ssoUrl);
            DebugFlag.logInfo(LOG_TAG, "ssourl:" + ssoUrl);
        } else if (Util.isNetworkAvailableEx()) {
            UtilDialog.showNormalToast(R.string.tip_access_userinfo_exception);
        } else {
            createRryView();
        }
    }

    /**
     * Holds the chooser callback between the request and its result; it is cleared after delivery,
     * so a later result with code 1 does nothing.
     */
    protected ValueCallback<Uri> fileChooserCallback;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (fileChooserCallback == null) {
                    return;
                }
                // A cancelled pick or missing data still delivers null, so the pending request
                // gets an answer.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUpView has to come before initData because initData loads into the WebView it
        // creates.
        super.onCreate(savedInstanceState);
        setUpView();
        initData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the activity outright instead of stepping back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finish();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the inner type steps back through page history, and it finishes once there is none
        // left; every other type finishes straight away.
        if (item.getItemId() == android.R.id.home) {
            if (mType != WEBVIEW_TYPE_INNER_WEBVIEW || !mWb_View.canGoBack()) {
                finish();
            } else {
                mWb_View.goBack();
            }
        }
        return false;
    }

    @Override
    public void send(String message) {
        try {
            DebugFlag.logInfo(LOG_TAG, message);
            // optString returns "" for missing keys, so a message without a known "method" does
            // nothing.
            JSONObject object = new JSONObject(message);
            String method = object.optString("method");
            if (method.equals("gAlert")) {
                String msg = object.optString("message");
                UtilDialog.showTopToast(this, msg);
            } else if (method.equals("gLogin") || method.equals("gRegister")) {
                login(object.optString("username"), object.optString("password"));
            } else if (method.equals("gLoginByKey")) {
                String actUsername = object.optString("username");
                // An empty username is replaced by the other_method_account string, and a missing
                // "site" is sent as "".
                thirdPartPassportLogin(
                        TextUtils.isEmpty(actUsername) ? getString(R.string.other_method_account)
                                : actUsername,
                        object.optString("key"),
                        object.optString("site", ""));
            } else if (method.equals("gPlay")) {
                String videoPlayUrl = object.optString("url");
                Util.invokeWebBrowser(this, videoPlayUrl);
            } else if (method.equals("gSlideWindow")) {
                String slideUrl = object.optString("url");
                // A URL that does not start with "http" is treated as relative and prefixed with
                // SCHEME_PROTOCOL + URL_HOST; for example, "/page" becomes SCHEME_PROTOCOL +
                // URL_HOST + "/page".
                boolean hasHost = slideUrl.startsWith("http");
                String prefix = "";
                if (hasHost) {
                    // A string such as "httpx" passes the prefix test but makes new URL throw, so
                    // the catch below drops the message and no window opens.
                    URL host = new URL(slideUrl);
                    prefix = host.getProtocol();
                }
                String url = "";
                if (!hasHost) {
                    url += YKConfig.SCHEME_PROTOCOL + YKConfig.URL_HOST;
                }

                url += slideUrl;
                String title = object.optString("title");
                actionSlideWindow(this, title, url);
            } else if (method.equals("gUpgrade")) {
                // Result 2 means the app is already current, 1 is a network error and 3 is a
                // server connection failure; any other code shows nothing.
                new VersionHelper().checkVersion(new VersionHelper.VersionCheckListener() {

                    @Override
                    public void onCheckComplete(int result) {
                        switch (result) {
                            case 2:
                                YKUtilDialog.showNormalToast(R.string.apk_already_new);
                                break;
                            case 1: // 网络错误
                                YKUtilDialog.showNetDisconnectDialog();
                                break;
                            case 3: // 连接服务器失败
                                YKUtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                                break;
                        }
                    }
                }, true);
            }
        } catch (JSONException e) {
            // Invalid JSON or a malformed slide URL is only printed, and the message is dropped.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
