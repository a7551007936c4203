package kd.epm.eb.common.permission;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of a permission import: whether anything was saved, the general errors, and the row errors by dimension
 * key, "user" or "group" and user or group number.
 */
public class DimPermBatchResponse {

    /**
     * Stays false until it is set.
     */
    private boolean successSave;
    /**
     * Insertion-ordered and deduplicated, so a repeated message appears once, where it first came.
     */
    private Set<String> baseErrorMsg = new LinkedHashSet<>();
    /**
     * Both collections start empty, and the getters return the fields themselves, so callers add
     * to them directly.
     */
    private Map<String, Map<String, Map<String, Set<String>>>> errorMap = new HashMap<>(16);

    public boolean isSuccessSave() {
        return successSave;
    }

    public void setSuccessSave(boolean successSave) {
        this.successSave = successSave;
    }

    public Set<String> getBaseErrorMsg() {
        return baseErrorMsg;
    }

    public Map<String, Map<String, Map<String, Set<String>>>> getErrorMap() {
        return errorMap;
    }
}
