/*
 * A mutable holder that callers fill through its setters before a run reads it through its
 * getters; nothing is checked or defaulted beyond what the field types give.
 */
package kd.epm.eb.business.dataintegration.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Member;

/**
 * The condition of one integration run: the schemes, model and business model, the filters of a saved query, the
 * members that replace those of the mapping per dimension, and whether old data is deleted first.
 */
public class ExecuteCondition {

    private long modelId;
    /**
     * Boxed, unlike modelId and actionId, so it stays null until set, while those two read as 0.
     */
    private Long bizModelId;
    private long actionId;
    private Set<Long> targetSchemeIds;
    /**
     * The setter keeps the caller's list itself, so changes the caller makes to it later are seen
     * by whoever reads it here.
     */
    private List<DataIntegrationQuery> filters;
    /**
     * Null until set, so a reader must check it before looking up a dimension's replacement
     * members.
     */
    private Map<String, List<Member>> replaceMembers;
    private boolean delOldData;
    /**
     * False by default, like delOldData, until a caller sets it.
     */
    private boolean out;

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public Set<Long> getTargetSchemeIds() {
        return targetSchemeIds;
    }

    public void setTargetSchemeIds(Set<Long> targetSchemeIds) {
        this.targetSchemeIds = targetSchemeIds;
    }

    public List<DataIntegrationQuery> getFilters() {
        return filters;
    }

    public void setFilters(List<DataIntegrationQuery> filters) {
        this.filters = filters;
    }

    public Map<String, List<Member>> getReplaceMembers() {
        return replaceMembers;
    }

    public void setReplaceMembers(Map<String, List<Member>> replaceMembers) {
        this.replaceMembers = replaceMembers;
    }

    public boolean isDelOldData() {
        return delOldData;
    }

    public void setDelOldData(boolean delOldData) {
        this.delOldData = delOldData;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }
}
