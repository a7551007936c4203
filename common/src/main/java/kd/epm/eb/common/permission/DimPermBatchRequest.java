package kd.epm.eb.common.permission;

import java.util.List;
import java.util.Map;

/**
 * A permission import: the model, the business model (number, and id once resolved), the permission group ("M" or "D")
 * and the permissions: dimension key (a number, or numbers joined by '#') -> "user" or "group" -> user or group number
 * -> rows, each one cell per dimension of the key.
 */
public class DimPermBatchRequest {

    private Long modelId;
    private String bizModelNumber;
    /**
     * Starts at 0 rather than null until it is set.
     */
    private Long bizModelId = 0L;
    /**
     * Holds the group as text, "M" or "D", matching the PermGroupEnum values.
     */
    private String permGroupEnum;
    /**
     * Each DimPermPojo[] is one row with one cell per dimension of the key. For example, key
     * "Entity#Account" takes arrays of length 2.
     */
    private Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getBizModelNumber() {
        return bizModelNumber;
    }

    public void setBizModelNumber(String bizModelNumber) {
        this.bizModelNumber = bizModelNumber;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getPermGroupEnum() {
        return permGroupEnum;
    }

    public void setPermGroupEnum(String permGroupEnum) {
        this.permGroupEnum = permGroupEnum;
    }

    public Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> getPermMap() {
        return permMap;
    }

    public void setPermMap(Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap) {
        this.permMap = permMap;
    }
}
