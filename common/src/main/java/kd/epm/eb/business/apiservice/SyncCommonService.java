package kd.epm.eb.business.apiservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Lookups shared by the services that other systems call.
 */
public class SyncCommonService {

    private static final SyncCommonService INSTANCE = new SyncCommonService();

    public static SyncCommonService getInstance() {
        return INSTANCE;
    }

    /** The model of that number; an error when there is none. */
    public DynamicObject getModelObj(String number) {
        // Only id, number, name and reporttype are loaded, so the returned object carries no other
        // fields.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number,name,reporttype", new QFilter[]{new QFilter("number", "=", number)});
        // A missing model stops the call with a message naming the number, so callers never get
        // null back.
        if (model == null) {
            throw new KDBizException(ResManager.loadResFormat("体系%1不存在。", "SyncCommonService_0", "epm-eb-business", number));
        }
        return model;
    }
}
