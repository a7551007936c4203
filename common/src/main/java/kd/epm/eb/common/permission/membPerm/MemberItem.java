package kd.epm.eb.common.permission.membPerm;

/**
 * A member (or a custom property value, when member is false) by id, at one dimension of a checked combination.
 */
public class MemberItem {

    private final boolean member;
    private final long id;

    public MemberItem(boolean member, long id) {
        this.member = member;
        this.id = id;
    }

    public boolean isMember() {
        return member;
    }

    public long getId() {
        return id;
    }
}
