package kd.epm.eb.common.permission.pojo;

/**
 * A member permission detail (t_eb_membpermdetail): at one seq of its record and one dimension position of the
 * record's key, a member id (or a custom property value id) and its permission bits (DimMembPermType).
 */
public class DimMembPermDetailRecord {

    private final long mainId;
    private final long id;
    private final long memberId;
    /**
     * The only mutable field: permissions change in place, while the member, position and seq stay
     * fixed.
     */
    private byte permVal;
    /**
     * Seq selects the array in the record's detail map, and dimIndex the slot in it, counted from
     * 0.
     */
    private final int seq;
    private final boolean member;
    private final int dimIndex;

    public DimMembPermDetailRecord(long mainId, long id, long memberId, byte permVal, int seq, boolean member, int dimIndex) {
        this.mainId = mainId;
        this.id = id;
        this.memberId = memberId;
        this.permVal = permVal;
        this.seq = seq;
        this.member = member;
        this.dimIndex = dimIndex;
    }

    public long getId() {
        return id;
    }

    public long getMemberId() {
        return memberId;
    }

    public byte getPermVal() {
        return permVal;
    }

    public void setPermVal(byte permVal) {
        this.permVal = permVal;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isMember() {
        return member;
    }

    public int getDimIndex() {
        return dimIndex;
    }
}
