/*
 * Gives form code the same "epm" database route as BgBaseConstant.
 */
package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * Form constants.
 */
public class BgFormConstant {

    public static final DBRoute DBROUTE = DBRoute.of("epm");
}
