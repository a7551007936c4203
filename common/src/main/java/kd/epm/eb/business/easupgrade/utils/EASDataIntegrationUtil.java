package kd.epm.eb.business.easupgrade.utils;

import com.alibaba.fastjson.JSON;

import kd.epm.eb.business.dataintegration.entity.syssetting.EbSysSetting;

/**
 * Data integration helpers.
 */
public class EASDataIntegrationUtil {

    /** The setting as JSON text; unset (null) ids are left out, e.g. {"dataset":21,"dim":101}. */
    public static String serSysSetting(EbSysSetting setting) {
        // fastjson writes through the getters, so a new property needs a getter to appear in the
        // text.
        return JSON.toJSONString(setting);
    }
}
