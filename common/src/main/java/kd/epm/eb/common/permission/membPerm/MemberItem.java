package kd.epm.eb.common.permission.membPerm;

/**
 * A member (or a custom property value, when member is false) by id, at one dimension of a checked combination.
 */
public class MemberItem {

    /**
     * A primitive, so every item has an id to compare against the granted sets.
     */
    private final long id;

    public MemberItem(boolean member, long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
