// Stand-in for an obfuscated Batch SDK class: the scheduler that l.a.a.ResponseHandler tells when to
// resend (a), recheck (b) or bump (c). Nothing is sent from here, so it logs what it is told.
package com.batch.android.f;

import com.galvedex.LogBZ;

public class f {

    private static f instance;

    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public void a(long delay) {
        LogBZ.d("Batch resend in " + delay);
    }

    public void b(long delay) {
        LogBZ.d("Batch recheck in " + delay);
    }

    public void c(long value) {
        LogBZ.d("Batch bump " + value);
    }
}
