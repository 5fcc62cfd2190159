/*
 * Chrome client that shows a loading percentage in the action bar while a page loads and, at 100
 * percent, swaps it for the stored page title or an empty title. On a received title it stores the
 * landing info title, or the WebView's own title if that is null, in the activity's pageTitle
 * field, which PageTitleWebClient also reads.
 */
package com.bridano.sdkandroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Handle the progress and the page title
 */
class TitleProgressChromeClient extends WebChromeClient {

    // region Variables
    final WebViewActivity activity;

    // endregion

    // region Constructor
    /**
     * Constructor
     *
     * @param webViewActivity The WebViewActivity parent
     */
    TitleProgressChromeClient(WebViewActivity webViewActivity) {
        super();
        activity = webViewActivity;
    }

    // endregion

    // region Override methods
    public void onProgressChanged(WebView view, int progress) {

        if (activity.getSupportActionBar() != null){
            // Each update first overwrites the title with the localized loading label plus the
            // percentage, e.g. the label followed by (40%).
            activity.getSupportActionBar().setTitle(activity.settings.getLocalizedString("android_webview_loading") + " (" + progress + "%) ");
        }
        // At 100 the loading text just set is replaced, so a finished page does not keep showing
        // the percentage.
        if (progress == 100 && activity.getSupportActionBar() != null) {
            if (activity.pageTitle == null || activity.pageTitle.length() == 0) {
                activity.getSupportActionBar().setTitle("");
            } else {
                activity.getSupportActionBar().setTitle(activity.pageTitle);
            }
        }
    }

    public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        activity.pageTitle = activity.landingInfo.getTitle() == null ? view.getTitle() : activity.landingInfo.getTitle();
    }

    // endregion
}
