/*
 * Checked exception from GalveDex.shareViaApp whose message is the missing package name.
 */
package com.galvedex.exception;

public class ShareAppNotAvailable extends Exception {

	public ShareAppNotAvailable(String packageName)
	{
		super(packageName);
	}
}
