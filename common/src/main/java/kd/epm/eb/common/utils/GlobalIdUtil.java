/*
 * Hands out host-generated ids one at a time or in batches, and can return them as decimal text.
 */
package kd.epm.eb.common.utils;

import kd.bos.servicehelper.DBServiceHelper;

/**
 * Globally unique ids, as numbers or as text, from the host's id generator.
 */
public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DBServiceHelper.genGlobalLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        return DBServiceHelper.genLongIds(null, count);
    }

    public static String genStringId() {
        return String.valueOf(genGlobalLongId());
    }

    /**
     * Draws the whole batch in one call, then converts each id in order, so texts[i] is ids[i] in
     * decimal.
     */
    public static String[] genStringIds(int count) {
        long[] ids = genGlobalLongIds(count);
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(ids[i]);
        }
        return texts;
    }
}
