package l4;

/** Null checks for values handed back by platform calls. */
public final class i_2 {

    /** Throws NullPointerException naming the expression when value is null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
