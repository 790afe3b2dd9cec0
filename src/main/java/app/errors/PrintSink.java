/*
 * Forwards a Serializable value to a wrapped output target, with kind deciding the type the target
 * is treated as.
 */
package app.errors;

import output.Printer;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

public final class PrintSink extends Printer {
    public final int kind;
    public final Object target;

    public PrintSink(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Printer print(Serializable obj) {
        // Kind 0 casts target to PrintStream and every other kind to PrintWriter, so a target of
        // the wrong type throws ClassCastException; this is returned so calls can chain.
        switch (this.kind) {
            case 0:
                ((PrintStream) target).print(obj);
                return this;
            default:
                ((PrintWriter) target).print(obj);
                return this;
        }
    }
}
