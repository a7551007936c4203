/*
 * Reads the current user's id from the active request context.
 */
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

/**
 * The current user.
 */
public class UserUtils {

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
