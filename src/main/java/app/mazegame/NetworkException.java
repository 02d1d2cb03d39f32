package app.mazegame;

/** A server request that failed; only the message is kept. */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
