// Stand-in for the metaps offerwall SDK's Receiver, which the app's MyReceiver implements.
package net.metaps.sdk;

public interface Receiver {

    boolean retrieve(int checkType, Offer offer);

    boolean finalizeOnError(Offer offer);
}
