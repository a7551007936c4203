/*
 * Holds one node of a member tree: its parent, its children, its flags and the ids that tie it to
 * a dataset, a view and a dimension member. The accessors do no checking, so parentId and the
 * parent object are set apart and can disagree.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A cached dimension member, of the dimension's own tree or of one of its views.
 */
public class Member extends BaseCache {

    /**
     * 0 rather than null marks no parent id; the parent object is a separate field and stays null
     * until set.
     */
    private Long parentId = 0L;
    private Member parent;
    /**
     * Final and returned as is by getChildren, so the list is changed in place rather than
     * replaced; DimMembPermHelper walks it recursively to add descendants.
     */
    private final List<Member> children = new ArrayList<>();
    private String longNumber;
    private int level;
    private int seq;
    private boolean leaf;
    private boolean disable;
    private boolean preset;
    private String memberSource;
    /**
     * 0 ties the member to no dataset; Dimension.getAllMembersByDataSetId keeps such members for
     * any dataset, e.g. for dataset 5 it keeps members with 0 and 5 and drops one with 7.
     */
    private Long datasetId = 0L;
    private String datatype;
    private Long viewId = 0L;
    /**
     * DimMembPermHelper.addMember falls back to getId when this is null or 0, and getPermMembIds
     * adds a view member's own id when this value is among the granted ids.
     */
    private Long memberId = 0L;
    private boolean analyzeMember;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Member getParent() {
        return parent;
    }

    public void setParent(Member parent) {
        this.parent = parent;
    }

    public String getParentNumber() {
        // Null for a root, or whenever the parent object was never set, even if parentId is
        // non-zero.
        return parent == null ? null : parent.getNumber();
    }

    public List<Member> getChildren() {
        return children;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public String getMemberSource() {
        return memberSource;
    }

    public void setMemberSource(String memberSource) {
        this.memberSource = memberSource;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /** For a view member: the id of the dimension member it stands for. */
    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public boolean isAnalyzeMember() {
        return analyzeMember;
    }

    public void setAnalyzeMember(boolean analyzeMember) {
        this.analyzeMember = analyzeMember;
    }
}
