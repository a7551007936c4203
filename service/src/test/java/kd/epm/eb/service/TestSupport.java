package kd.epm.eb.service;

import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * A fresh database holding the given seed resources, and the current user, as the host's login would set it.
 */
public class TestSupport {

    /** The schemas that the database holds when it is first opened, then the seeds. */
    public static void seed(long userId, String... resources) {
        // Every object is dropped first, so each test starts from the same rows no matter what
        // earlier tests wrote.
        DB.execute(DBRoute.of("epm"), "drop all objects");
        ModelCacheContext.remove();
        // The three schemas always run first and in this order, so seed scripts can insert into
        // their tables.
        for (String resource : Stream.concat(Stream.of("host-schema.sql", "eb-schema.sql", "engine-schema.sql"), Stream.of(resources)).toArray(String[]::new)) {
            DB.execute(DBRoute.of("epm"), "runscript from 'classpath:/" + resource + "' charset 'UTF-8'");
        }
        // The current user is set after seeding, the way a login follows a fresh database.
        RequestContext.get().setCurrUserId(userId);
    }
}
