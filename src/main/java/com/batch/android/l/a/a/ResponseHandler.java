package com.batch.android.l.a.a;

import com.batch.android.FailReason;
import com.batch.android.f.f;
import com.batch.android.l.a.a_2;

/**
 *   A very simple response handler.
 */
public class ResponseHandler implements a_2 {

    // -------------------------------------------------->

    /**
     *  The default waiting delay when the default case is handled.
     */
    private static final long DEFAULT_DELAY = 15000L;

    // -------------------------------------------------->

    @Override
    public void a(com.batch.android.h.a.a response) {
        boolean handled = false;

        switch (response.a()) {
            case OK:
                handled = true;
                // Nothing to do
                break;
            case RESEND:
                Long resendDelay = response.b;

                if (resendDelay == null || resendDelay < 0) {
                    // If we have no delay or an invalid one, we'll resend immediately
                    resendDelay = Long.valueOf(0);
                }

                f.a().a(resendDelay);
                handled = true;

                break;
            case RECHECK:
                Long recheckDelay = response.b;
                if (recheckDelay == null) {
                    // By default, wait for 15 seconds before rechecking
                    recheckDelay = DEFAULT_DELAY;
                }

                if (recheckDelay < 0) {
                    // If we have an invalid  delay, we'll do it immediately
                    recheckDelay = Long.valueOf(0);
                }

                f.a().b(recheckDelay);
                handled = true;

                break;
            case BUMP:
                if (response.a_5 > 0) {
                    f.a().c(response.a_5);
                    handled = true;
                }
                break;
        }

        if (!handled) {
            f.a().b(DEFAULT_DELAY);
        }
    }

    @Override
    public void a(FailReason response) {
        f.a().b(DEFAULT_DELAY);
    }
}
