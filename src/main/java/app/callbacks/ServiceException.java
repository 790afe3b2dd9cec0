/*
 * A checked exception that holds only a message, so callers must declare it or catch it.
 */
package app.callbacks;

public final class ServiceException
        extends Exception {

    public ServiceException(String msg) {
        super(msg);
    }

}
