package kd.epm.eb.service;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * A fresh database holding the given seed resources, and the current user, as the host's login would set it.
 */
public class TestSupport {

    public static void seed(long userId, String... resources) {
        DB.reset();
        ModelCacheContext.remove();
        for (String resource : resources) {
            DB.executeScriptResource(resource);
        }
        RequestContext.get().setCurrUserId(userId);
    }
}
