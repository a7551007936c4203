// Stand-in for the host platform's business exception (KDBizException): a message meant for the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
