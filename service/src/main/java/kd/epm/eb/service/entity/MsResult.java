package kd.epm.eb.service.entity;

/**
 * The outcome of a micro-service call: success, or failure with its message.
 */
public class MsResult {

    private final boolean success;
    private final String message;

    /**
     * The no-argument form means success with no message.
     */
    public MsResult() {
        this(true, null);
    }

    public MsResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
