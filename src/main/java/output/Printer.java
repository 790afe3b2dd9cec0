/*
 * An abstract chainable sink; subclasses decide where each value goes.
 */
package output;

import java.io.Serializable;

/**
 * Something that prints values one after another; each print returns the printer for the next.
 */
public abstract class Printer {
    public abstract Printer print(Serializable obj);
}
