/*
 * Web-API entry that queries budget balances. It accepts the data value either as an
 * already-parsed list of maps or as a JSON array string, hands the list to
 * BgControlCallerImpl.queryBalance, and returns each balance converted by toMap.
 */
package kd.epm.eb.service.openapi;

import com.fasterxml.jackson.databind.JavaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.control.BgControlCallerImpl;
import kd.epm.eb.control.face.IBudgetBalance;

/**
 * 查询余额
 * BgQueryBalance
 *
 */
public class BgQueryBalanceApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(BgQueryBalanceApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        if (params == null || params.isEmpty()) {
            return ApiResult.fail(ResManager.loadKDString("传入参数为空", "BgControlPropertyApi_0", "epm-eb-mservice", new Object[0]));
        }

        ApiResult result = null;
        try {
            List<Map<String, Object>> valueMap = null;
            //兼容json和字符串
            Object data = params.get("data");
            // Any other data type, a missing value or a blank string leaves valueMap null, which
            // leads to the failure result below.
            if(data instanceof List){
                valueMap = (List<Map<String, Object>>) data;
            }else if(data instanceof String){
                String param = (String) params.get("data");
                if(!StringUtils.isBlank(param)){
                    // Builds the List<Map> target type so that Jackson parses a JSON array of
                    // objects, for example [{"k":1}] into a list with one map.
                    JavaType javaType = JSONUtils.getMapper().getTypeFactory().constructCollectionType(List.class, Map.class);
                    valueMap = JSONUtils.parse(param, javaType);
                }
            }

            if (valueMap != null) {
                BgControlCallerImpl bc = new BgControlCallerImpl();
                Collection<IBudgetBalance> iBudgetBalances = bc.queryBalance(valueMap);

                // Sized to the balance count, since each balance adds exactly one map.
                Collection<Map<String, Object>> tmpColls = new ArrayList<>(iBudgetBalances.size());
                for(IBudgetBalance balance : iBudgetBalances){
                    tmpColls.add(balance.toMap());
                }
                result = ApiResult.success(tmpColls);
            } else {
                result = ApiResult.fail(ResManager.loadKDString("查询失败,参数为空。", "BgQueryBalanceApi_0", "epm-eb-mservice", new Object[0]));
            }
        } catch (Exception ex) {
            // The exception is logged here and also returned through ApiResult.ex.
            log.error(ex);
            result = ApiResult.ex(ex);
        }
        return result;
    }

}
