// Stand-in for the host platform's open-API plug-in contract (IBillWebApiPlugin).
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {
    ApiResult doCustomService(Map<String, Object> params);
}
