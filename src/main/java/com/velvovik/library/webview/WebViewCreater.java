/*
 * Builds a configured WebView inside the inflated web_view layout, with a progress bar that tracks
 * page loading. Both builders attach the same download hand-off, expose a WebAppInterface to page
 * scripts under the name "Android", enable JavaScript, turn off file access and password saving,
 * and remove three interface names from the page's scope. getWebView also shows JavaScript alert
 * and confirm through DialogHelper, lets the caller replace either client, and prefixes the user
 * agent; getSimpleWebViewFinal calls it with defaults. Neither builder loads a URL; content is
 * loaded into the R.id.webview child of the returned root.
 */
package com.velvovik.library.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvovik.library.R;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;

public class WebViewCreater {
    public static final String LOG_TAG = "WebViewCreater";
    private static final boolean DEBUG_GET_COOKIE = false;
    private static final boolean DEBUG_PRINT_HTML_CONTENT = false;

    /**
     * Same setup as getWebView but without dialog handling, user-agent change or replaceable
     * clients, so JavaScript alert and confirm get WebView's default handling.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static View getGetWebViewViewForView(final Context context, WebAppInterface.JsReceiver receiver) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's XML layout params only take effect once it is
        // added to a container.
        final View rootView = inflater.inflate(R.layout.web_view, null);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Downloads go to whichever app handles ACTION_VIEW for the URL; if none exists, the
        // ActivityNotFoundException is caught and the download is dropped without notice.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String mimetype, String userAgent, String contentDisposition, long contentLength) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                }
            }
        });

        // Page scripts reach the bridge as window.Android, so Android.send(json) arrives at
        // receiver.send.
        webView.addJavascriptInterface(new WebAppInterface(context, receiver), "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            // Looked up once when the client is created; this client only sets the 0–100 value,
            // while the WebViewClient shows and hides the bar.
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.webview_progressbar);

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                View progressBar = rootView.findViewById(R.id.webview_progressbar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                View progressBar = rootView.findViewById(R.id.webview_progressbar);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Honours the page's viewport meta tag and starts zoomed out, so the content width fits
        // the view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // Removes names the platform WebView may register by itself, so that "Android" is the
        // interface page scripts can reach.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        return rootView;
    }

    public static View getSimpleWebViewFinal(Context context, WebAppInterface.JsReceiver receiver) {
        // An empty user-agent format leaves the default string unchanged, and null clients select
        // the built-in handlers in getWebView.
        return getWebView(context, receiver, null, null, "");
    }

    public static View getWebView(final Context context, WebAppInterface.JsReceiver receiver, final WebChromeClient webChromeClient, WebViewClient webViewClient, String userAgent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.web_view, null);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String mimetype, String userAgent, String contentDisposition, long contentLength) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                }
            }
        });

        webView.addJavascriptInterface(new WebAppInterface(context, receiver), "Android");
        // Only the built-in client turns JavaScript dialogs into DialogHelper dialogs; a supplied
        // webChromeClient also takes over progress updates, so the bar only advances if that
        // client moves it.
        if (webChromeClient == null) {
            final Context tmpContext = context;
            webView.setWebChromeClient(new WebChromeClient() {
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.webview_progressbar);

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    DialogHelper dialogHelper = DialogHelper.build(tmpContext);
                    dialogHelper.setTitle(tmpContext.getString(R.string.app_name)).setMessage(message)
                            .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                                @Override
                                public void onClick(DialogInterface dialog) {
                                    result.confirm();
                                }
                            }).setCancelable(false);
                    dialogHelper.create().show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    DialogHelper dialogHelper = DialogHelper.build(tmpContext);
                    dialogHelper.setTitle(tmpContext.getString(R.string.app_name)).setMessage(message)
                            .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                                @Override
                                public void onClick(DialogInterface dialog) {
                                    result.confirm();
                                }
                            }).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                                @Override
                                public void onClick(DialogInterface dialog) {
                                    result.cancel();
                                }
                            }).setCancelable(false);
                    dialogHelper.create().show();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                }
            });
        } else {
            webView.setWebChromeClient(webChromeClient);
        }
        if (webViewClient == null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    View progressBar = rootView.findViewById(R.id.webview_progressbar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    View progressBar = rootView.findViewById(R.id.webview_progressbar);
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
        } else {
            webView.setWebViewClient(webViewClient);
        }

        WebSettings webSettings = webView.getSettings();
        // Read before setUserAgentString, so the suffix is the platform string and not one that
        // already carries the prefix.
        String defaultUserAgent = webSettings.getUserAgentString();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // userAgent is a format string: "App/%s " with version 2.1 becomes "App/2.1 ", and the
        // default string is appended after it; a null userAgent makes String.format throw
        // NullPointerException.
        userAgent = String.format(userAgent, Util.getVersion(context));
        webSettings.setUserAgentString(userAgent + defaultUserAgent);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        return rootView;
    }

}
