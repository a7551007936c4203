package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cached dimension (epm_dimension) with its member tree and its views.
 */
public class Dimension extends BaseCache {

    /** Preset dimensions whose members can be enabled and disabled (members of non-preset dimensions always can). */
    public static final Set<String> DISABLE_DIMS = Sets.newHashSet("Entity", "Account", "ChangeType");

    /**
     * Used to build and read the dim keys of permission records, as in DimMembPermHelper.
     */
    private String shortNumber;
    private String memberModel;
    private int seq;
    private boolean preset;
    private String noneNumber;
    private String fieldMapped;
    private final MemberTree tree = new MemberTree();
    /**
     * Keyed by view id, in insertion order.
     */
    private final Map<Long, View> views = new LinkedHashMap<>();

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public String getNoneNumber() {
        return noneNumber;
    }

    public void setNoneNumber(String noneNumber) {
        this.noneNumber = noneNumber;
    }

    /** The column that holds this dimension's member id in records keyed by dimension, as control records. */
    public String getFieldMapped() {
        return fieldMapped;
    }

    public void setFieldMapped(String fieldMapped) {
        this.fieldMapped = fieldMapped;
    }

    public MemberTree getTree() {
        return tree;
    }

    public Map<Long, View> getViews() {
        return views;
    }

    /**
     * Null for an unknown view.
     */
    public View getView(long viewId) {
        return views.get(viewId);
    }

    public Member getMember(String number) {
        return tree.get(number);
    }

    /** A member of the given view, or of the dimension's own tree when no view is given. */
    public Member getMember(Long viewId, String number) {
        // A null or unknown view id falls back to the dimension's own tree rather than returning
        // null.
        View view = viewId == null ? null : views.get(viewId);
        return view == null ? tree.get(number) : view.getMember(number);
    }

    /** A member of the dimension's own tree, whatever views there are. */
    public Member getMemberByNoView(String number) {
        return tree.get(number);
    }

    public List<Member> getAllMembers() {
        return tree.getAll();
    }

    public List<Member> getAllMemberSort() {
        return tree.getAllSorted();
    }

    /**
     * Looks only in the dimension's own tree, never in views.
     */
    public Member getMember(long id) {
        return tree.get(id);
    }

    /** The members of a dataset (an account member's dataset) with the members tied to no dataset. */
    public List<Member> getAllMembersByDataSetId(Long datasetId) {
        // Members with dataset 0 belong to every dataset. Any other member belongs only to its own
        // dataset.
        List<Member> members = tree.getAll();
        members.removeIf(m -> m.getDatasetId() != 0L && !m.getDatasetId().equals(datasetId));
        return members;
    }

    /** The virtual (analyze) members of a view of the dimension. */
    public List<Member> getVirtualMember(long viewId) {
        View view = views.get(viewId);
        // An unknown view gives a new empty list, never null.
        return view == null ? new ArrayList<>() : view.getVirtualMember(viewId);
    }

    /** The virtual (analyze) members of all views of the dimension. */
    public List<Member> getViewMember() {
        List<Member> members = new ArrayList<>();
        // Each view is asked with its own id.
        views.values().forEach(v -> members.addAll(v.getVirtualMember(v.getId())));
        return members;
    }
}
