package kd.epm.eb.common.cache.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cached dimension (epm_dimension) with its member tree and its views.
 */
public class Dimension extends BaseCache {

    private String shortNumber;
    private String memberModel;
    private int seq;
    private boolean preset;
    private String noneNumber;
    private final MemberTree tree = new MemberTree();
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

    public MemberTree getTree() {
        return tree;
    }

    public Map<Long, View> getViews() {
        return views;
    }

    public View getView(long viewId) {
        return views.get(viewId);
    }

    public Member getMember(String number) {
        return tree.get(number);
    }

    /** A member of the given view, or of the dimension's own tree when no view is given. */
    public Member getMember(Long viewId, String number) {
        View view = viewId == null ? null : views.get(viewId);
        return view == null ? tree.get(number) : view.getMember(number);
    }

    public List<Member> getAllMembers() {
        return tree.getAll();
    }

    public List<Member> getAllMemberSort() {
        return tree.getAllSorted();
    }
}
