package kd.epm.eb.common.cache.propertycache;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * Property caches bound to the current thread, as the model caches are: built on first use, dropped when a
 * dimension's members or properties change (updateVersion) and with the model caches (ModelCacheContext.remove).
 */
public class MemberPropCacheService {

    /**
     * Each thread has its own map, so dropping a cache on one thread leaves other threads' copies
     * in place.
     */
    private static final ThreadLocal<Map<Long, MemberPropCache>> CACHES = ThreadLocal.withInitial(HashMap::new);

    public static MemberPropCache getOrCreate(Long modelId) {
        // The cache is built on the first call for a model on this thread.
        return CACHES.get().computeIfAbsent(modelId, MemberPropCache::new);
    }

    public static void updateVersion(Long modelId, Long dimensionId) {
        // This drops the model's whole property cache, and the next getOrCreate rebuilds it.
        CACHES.get().remove(modelId);
    }

    public static void remove() {
        CACHES.remove();
    }
}
