// Stand-in for an obfuscated Batch SDK interface: the handler of a server answer, as l.a.a.ResponseHandler implements it.
package com.batch.android.l.a;

import com.batch.android.FailReason;

public interface a_2 {

    void a(com.batch.android.h.a.a response);

    void a(FailReason reason);
}
