// Stand-in for the Batch SDK's FailReason: why a call to Batch's server failed (used by l.a.a.ResponseHandler).
package com.batch.android;

public enum FailReason {
}
