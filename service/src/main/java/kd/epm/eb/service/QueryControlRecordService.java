package kd.epm.eb.service;

import java.util.Map;

/**
 * Budget control record queries (micro-service).
 */
public interface QueryControlRecordService {

    /** The model's control records that match valueMap, as a JSON array; the error message instead when it fails. */
    String queryBgControlRecord(Map<String, Object> valueMap, Long modelId, Long bussinessModeId);
}
