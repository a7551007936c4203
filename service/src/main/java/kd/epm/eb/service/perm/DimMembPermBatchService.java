package kd.epm.eb.service.perm;

import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;

/**
 * A member permission import, run by its caller as parseObj, baseParamsCheck, initCache, doBatchSaveDataPerm.
 */
public interface DimMembPermBatchService {

    DimPermBatchRequest parseObj(String json);

    /**
     * Returns false when the request must not be saved. The implementations also write the reason
     * into the response.
     */
    boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse response);

    /**
     * Must run before doBatchSaveDataPerm, which reads the model caches set here.
     */
    void initCache(Long model, Long bizModel);

    DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse response);
}
