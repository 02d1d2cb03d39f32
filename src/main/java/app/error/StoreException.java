package app.error;

/** A storage read or write that failed; carries the I/O error as its cause. */
public class StoreException extends Exception {

    public StoreException(Throwable cause) {
        super(cause);
    }
}
