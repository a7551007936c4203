package kd.epm.eb.common.cache.impl;

/**
 * A cached dimension view (eb_dimensionview) with its own member tree (eb_viewmember).
 */
public class View extends BaseCache {

    private String source;
    private final MemberTree tree = new MemberTree();

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public MemberTree getTree() {
        return tree;
    }

    public Member getMember(String number) {
        return tree.get(number);
    }
}
