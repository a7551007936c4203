package kd.epm.eb.common.cache.impl;

import java.util.List;

/**
 * A cached dimension view (eb_dimensionview) with its own member tree (eb_viewmember).
 */
public class View extends BaseCache {

    private final MemberTree tree = new MemberTree();

    public MemberTree getTree() {
        return tree;
    }

    public Member getMember(String number) {
        return tree.get(number);
    }

    /** The virtual (analyze) members that the view holds for the view id. */
    public List<Member> getVirtualMember(long viewId) {
        // This filters a fresh copy, so the tree is untouched.
        List<Member> members = tree.getAll();
        // Only analyze members whose view id equals the argument stay.
        members.removeIf(m -> !m.isAnalyzeMember() || m.getViewId() != viewId);
        return members;
    }
}
