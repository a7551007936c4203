/*
 * Checks whether an app number equals the app number of the EB application type.
 */
package kd.epm.eb.common.utils;

import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * App number checks.
 */
public class AppUtil {

    public static boolean isEb(String appNum) {
        return ApplicationTypeEnum.EB.getAppnum().equals(appNum);
    }
}
