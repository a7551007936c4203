// Stand-in for the host platform's own error codes (BosErrorCode).
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("%s");
}
