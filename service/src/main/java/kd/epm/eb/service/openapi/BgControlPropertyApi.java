/*
 * Web-API entry that returns the field properties of a bill type. It reads the request's data
 * value either as a plain bill type number or as a JSON object, then passes the resolved type to
 * QueryFieldByBill.queryFieldByDefault.
 */
package kd.epm.eb.service.openapi;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.control.utils.QueryFieldByBill;

/**
 * 查询单据类型的字段属性
 */
public class BgControlPropertyApi implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        if (params == null || params.isEmpty()) {
            return ApiResult.fail(ResManager.loadKDString("传入参数为空", "BgControlPropertyApi_0", "epm-eb-mservice", new Object[0]));
        }
        try {
            // A data value that is not a String throws ClassCastException here, and the outer
            // catch turns that into an exception result.
            String param = (String)params.get("data");

            if(StringUtils.isNotEmpty(param)) {
                String billtype = param;
                boolean ischeckparam = false;
                try {
                    Object obj = JSON.parse(param);
                    if(obj instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        // For data {"bostype":"X","ischeckparam":true} this gives billtype X with
                        // the check turned on. A JSON object without bostype yields the text
                        // "null" as the bill type.
                        billtype = String.valueOf(map.get("bostype"));
                        ischeckparam = Convert.toBool(map.get("ischeckparam"));
                    }
                } catch (Throwable e) {
                    // 非JSON时按单据类型编码处理
                }
                return ApiResult.success(QueryFieldByBill.queryFieldByDefault(billtype,ischeckparam, true));
            }else {
                return ApiResult.fail(ResManager.loadKDString("传入字段为空", "BgControlPropertyApi_1", "epm-eb-mservice", new Object[0]));
            }
        } catch (Exception ex) {
            return ApiResult.ex(ex);
        }
    }

}
