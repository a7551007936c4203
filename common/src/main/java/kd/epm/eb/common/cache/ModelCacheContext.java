/*
 * Keeps one model cache per model id for each thread, so repeated lookups on a thread share one
 * ModelCacheHelper while other threads build their own.
 */
package kd.epm.eb.common.cache;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;

/**
 * Model caches bound to the current thread: built from the tables on first use, dropped by remove/removeModel.
 */
public class ModelCacheContext {

    private static final ThreadLocal<Map<Long, IModelCacheHelper>> CACHES = ThreadLocal.withInitial(HashMap::new);

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return CACHES.get().computeIfAbsent(modelId, ModelCacheHelper::new);
    }

    public static IModelCacheHelper getOrCreate(long modelId) {
        return getOrCreate(Long.valueOf(modelId));
    }

    public static void remove() {
        // Drops every model cache of this thread, and its member property caches too; removeModel
        // drops one model and leaves the property caches.
        CACHES.remove();
        MemberPropCacheService.remove();
    }

    public static void removeModel(Long modelId) {
        CACHES.get().remove(modelId);
    }
}
