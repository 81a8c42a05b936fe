/*
 * A dialog whose whole content is one WebView loading the URL given at construction; building the
 * view happens in onCreate, so nothing loads until the dialog is first created.
 */
package com.dorrovo.v3x;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog showing one page in a WebView; links open inside it. Back or a touch outside closes it.
 */
public class WebDialog extends Dialog {

    private static final String LOG_TAG = "WebDialog";

    private final String mUrl;

    public WebDialog(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(LOG_TAG, "open " + mUrl);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        // Without a WebViewClient, a followed link is handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
