// Stand-in for the metaps offerwall SDK's Offer (none are made here: there are no offers).
package net.metaps.sdk;

public class Offer {
}
