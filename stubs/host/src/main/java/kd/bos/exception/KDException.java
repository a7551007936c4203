// Stand-in for the host platform's base exception (KDException): an error code with its formatted message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(message(cause, errorCode, args), cause);
    }

    protected KDException(String message) {
        super(message);
    }

    private static String message(Throwable cause, ErrorCode code, Object[] args) {
        if (args != null && args.length > 0) return String.format(code.getMessage(), args);
        return cause != null ? cause.getMessage() : code.getMessage();
    }
}
