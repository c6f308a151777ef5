/*
 * Shows a web page full screen inside the app, taking its URL from the launching intent's "url"
 * extra. The inner client keeps every followed link in the same WebView. It shows a progress bar
 * while a page loads, shows the page once loading finishes, and hides both on a load error. The
 * action bar's up arrow acts like back.
 */
package com.dalterio.onthego;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebViewActivity extends ROTGActivity {

    public class MyWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        /**
         * Returning true after loading the URL here keeps the link from being handed to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        /**
         * This overload is reported for any resource the page requests, not only the main
         * document.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);

        }

    }


    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View mEmptyView;

    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

        getIntent().getExtras().getString(ARG_TITLE);
        // The intent must carry extras with a URL; if getExtras() returns null, this line throws.
        String url = getIntent().getExtras().getString(ARG_URL);

        mWebView = (WebView)findViewById(R.id.web_view);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript stays on for every page loaded here, including links followed from the first
        // page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.loadUrl(url);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
