// Stand-in for an obfuscated Batch SDK class: a server answer, as l.a.a.ResponseHandler reads it
// (what to do, a delay in b, a number in a_5).
package com.batch.android.h.a;

public class a {

    public enum Accion {
        OK, RESEND, RECHECK, BUMP
    }

    private Accion accion;
    public Long b;
    public long a_5;

    public Accion a() {
        return accion;
    }
}
