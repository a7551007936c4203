package kd.epm.eb.common.utils;

import kd.epm.eb.common.cache.impl.Dimension;

/**
 * Dimension helpers.
 */
public class BgDimensionServiceHelper {

    /** True for a user-defined dimension: its members live in the user-defined member tree. */
    public static boolean hasUserDefinedDimension(Dimension dimension) {
        // The literal is the receiver, so a null member model gives false.
        return "epm_userdefinedmembertree".equals(dimension.getMemberModel());
    }
}
