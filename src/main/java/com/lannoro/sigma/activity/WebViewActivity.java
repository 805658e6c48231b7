/*
 * Shows either a remote page or a caller-supplied HTML fragment in a WebView, with a toolbar, an
 * optional open-in-browser menu action and a progress bar driven by loading. initViews sets the
 * body layout and back label, and initData reads the intent extras, configures the WebView and its
 * two clients, and then loads the page. A URL takes priority over content when both are given. The
 * WebViewClient keeps navigation inside this view and watches for a local callback URL whose code
 * query value is posted as an event before the activity finishes.
 */
package com.lannoro.sigma.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.log.AppLog;

public class WebViewActivity extends CustomActivity {

    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.webview)
    WebView webView;

    /**
     * Kept so the browser menu action can open the same address; it stays null when only HTML
     * content was passed.
     */
    private String url;
    /**
     * Besides being the toolbar title, this value decides in onCreateOptionsMenu whether the web
     * menu is inflated; exactly "outlook" suppresses it.
     */
    String title;
    /**
     * Becomes true only on the URL path; onPrepareOptionsMenu reads it, so content-only pages
     * never show the browser action.
     */
    private boolean browserEnabled;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_webview, true);
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected void initData() {
        title = getIntent().getStringExtra("com.lannoro.sigma.extra.WebTitle");
        String url = getIntent().getStringExtra("com.lannoro.sigma.extra.WebUrl");
        String content = getIntent().getStringExtra("com.lannoro.sigma.extra.WebContent");
        // Defaults to false, so the WebView keeps its normal cache mode unless the caller asks
        // otherwise.
        boolean noCache = getIntent().getBooleanExtra("com.lannoro.sigma.extra.WebNoCache", false);
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(content)) {
            finish();
        }

        toolbar.setMainTitle(title);

        this.url = url;
        // WebViewClientImpl keeps link clicks in this view and catches the callback URL;
        // WebViewChromeClient drives the progress bar and confirm dialogs.
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebViewChromeClient());

        // setLayoutAlgorithm is called again in the API-level branch below, so only that later
        // choice, TEXT_AUTOSIZING from API 19 or NORMAL before it, takes effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        if (noCache) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // A wide viewport together with overview mode makes wide pages open zoomed out to the
        // screen width; pinch zoom stays available because only the on-screen controls are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // When both extras are set the content is ignored, and only this branch enables the
        // browser action.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            showBrowserAction();
        } else if (!TextUtils.isEmpty(content)) {
            // With a null base URL, relative links and images in the fragment have no origin to
            // resolve against.
            webView.loadDataWithBaseURL(null, buildHtml(content), "text/html", "UTF-8", null);
        }
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private String buildHtml(String content) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>").append("<head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=yes\" />");
        sb.append("<style>img{max-width: 100%; width:auto; height: auto;}body{word-wrap:break-word;font-family:Arial;}</style>");
        sb.append("</head>").append("<body>").append(content).append("</body>").append("</html>");
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the menu displayed even when nothing was inflated.
        if (!title.equals("outlook")) {
            getMenuInflater().inflate(R.menu.web_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after supportInvalidateOptionsMenu, so the browser action appears once
        // showBrowserAction has set the flag.
        setMenuItemVisible(menu, R.id.action_browser, browserEnabled);
        return true;
    }

    /**
     * findItem returns null when the menu was never inflated, such as for the "outlook" title,
     * hence the null check.
     */
    private void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) item.setVisible(visible);
    }

    private void showBrowserAction() {
        browserEnabled = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_browser:
                // Opens the URL from the intent, not whatever page the WebView has navigated to
                // since.
                IntentHelper.openUrl(mContext, url);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    public class WebViewClientImpl extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = true;
            if (url.startsWith("http://localhost/sigma/app")) {
                int index = url.indexOf('?');
                if (index != -1) {
                    String access_code = Uri.parse(url).getQueryParameter("code");
                    post(new EventFilter(41, access_code));
                    finish();
                }
                override = false;
            } else {
                view.loadUrl(url);
            }
            return override;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    public class WebViewChromeClient extends WebChromeClient {
        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLog.error("WebViewActivity", "onProgressChanged >> " + newProgress);
            // Values of 20 or less leave the bar where it was, so 10 changes nothing while 45 sets
            // the bar to 45.
            if (newProgress > 20) {
                progressBar.setProgress(newProgress);
            }
            // The bar is made visible for any value below 100 and removed from layout at 100.
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AppLog.error("WebViewActivity", "onJsConfirm >> " + url);
            new AlertDialog.Builder(WebViewActivity.this)
                    .setTitle(R.string.message)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Event 50 is posted on every back press, including ones that only step back through the
        // WebView history.
        post(new EventFilter(50, null));
        // Back first walks the WebView history; only when there is none left does the activity
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void finishWithTransition() {
        super.finishWithTransition();
        // Posts the same event that back presses send, after the parent transition has run.
        post(new EventFilter(50, null));
    }
}
