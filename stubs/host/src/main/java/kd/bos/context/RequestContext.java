// Stand-in for the host platform's request context (RequestContext): the current user, set by the start or a test.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private volatile long currUserId;

    /**
     * Shared by all threads here; the platform keeps one per request thread.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long userId) {
        this.currUserId = userId;
    }
}
