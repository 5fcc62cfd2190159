// Stand-in for the Woobi SDK's WoobiEventListener: what Woobi.init tells the app.
package com.woobi;

public interface WoobiEventListener {

    void onInitialized();

    void onError(WoobiError woobiError);

    void onShowOffers();

    void onCloseOffers();

    void onShowPopup();

    void onClosePopup();

    void onShowWoobProDialog();

    void onCloseWoobProDialog();
}
