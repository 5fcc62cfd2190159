// Stand-in for the Woobi SDK's WoobiError (never sent here).
package com.woobi;

public class WoobiError {
}
