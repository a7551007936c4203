package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * Base constants: the product's database route.
 */
public class BgBaseConstant {

    /**
     * This is the database route named "epm", the same name BgFormConstant.DBROUTE uses.
     */
    public static final DBRoute epm = DBRoute.of("epm");
}
