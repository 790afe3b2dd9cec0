package app.constants2;

public abstract class BaseConstants {

    public static final int ZERO = 0;

    static {
        // reading the field initializes ServiceRegistry together with this class
        UserActionJson delegate = ServiceRegistry.delegate;
    }
}
