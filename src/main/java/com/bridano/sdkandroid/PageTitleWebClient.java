/*
 * WebView client that sets the action bar title once a page finishes loading, keeps every link
 * inside the same WebView, and reports load errors to an analytics endpoint. It reads and writes
 * the activity's pageTitle field, which TitleProgressChromeClient also writes when a title
 * arrives.
 */
package com.bridano.sdkandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridano.sdkandroid.core.AnalyticsReporter;
import com.bridano.sdkandroid.core.SessionManager;

/**
 * Handle the loading page
 */
class PageTitleWebClient extends WebViewClient {

    // region Variables
    final WebViewActivity activity;

    // endregion

    // region Constructor
    /**
     * Constructor
     *
     * @param webViewActivity The WebViewActivity parent
     */
    PageTitleWebClient(WebViewActivity webViewActivity) {
        super();
        activity = webViewActivity;
    }

    // endregion

    // region Override methods
    public void onPageFinished(WebView view, final String url){
        super.onPageFinished(view,url);

        if (activity.getSupportActionBar() != null) {
            // An empty or unset title is filled from the landing info title, falling back to the
            // WebView's own page title when the landing info has none.
            if (activity.pageTitle == null || activity.pageTitle.length() == 0) {
                activity.pageTitle = activity.landingInfo.getTitle() == null ? view.getTitle() : activity.landingInfo.getTitle();
                activity.getSupportActionBar().setTitle(activity.pageTitle);
            } else {
                activity.getSupportActionBar().setTitle(activity.pageTitle);
            }
        }
    }

    /**
     * Every URL is loaded into this same WebView and true is returned, so the link is never handed
     * off to another app.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);

        return true;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error is reported only when every step down to the request queue is non-null;
        // otherwise it is dropped without a log. The detail string joins the failing URL, error
        // code, description, campaign id and landing URL with dashes.
        if (activity.settings != null && activity.settings.getErrorTrackingUrl() != null && activity.landingInfo != null && SessionManager.getInstance() != null && SessionManager.getInstance().getTracker() != null && SessionManager.getInstance().getTracker().getRequestQueue() != null) {
            AnalyticsReporter.report(AnalyticsReporter.AnalyticsAction.ERROR, AnalyticsReporter.AnalyticsLevel.Error, activity.settings.getErrorTrackingUrl(), "2506 : WebView load failed", "WebViewActivity - " + failingUrl + " - " + errorCode + " - " + description + " - " + activity.landingInfo.getCampaignId() + " - " + activity.landingInfo.getUrl(), SessionManager.getInstance().getTracker().getRequestQueue());
        }
    }

    // endregion
}
