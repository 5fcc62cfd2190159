/*
 * Implements the metaps SDK Receiver callbacks, returning false from both retrieve and
 * finalizeOnError without reading the offer.
 */
package com.mibezo.mobile_application;

import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class MyReceiver implements Receiver {

    @Override
    public boolean retrieve(int checkType, Offer offer) {
        return false;
    }

    @Override
    public boolean finalizeOnError(Offer offer) {
        return false;
    }
}
