package kd.epm.eb.common.permission.pojo;

import java.sql.Timestamp;
import java.util.Map;

import kd.epm.eb.common.permission.enums.PermGroupEnum;

/**
 * A member permission record (t_eb_membperm): the permissions of one user or user group on one dimension key
 * (dimension short numbers framed by '!') of a model and business model, in one permission group; its details by seq,
 * each an array with one detail per dimension of the key.
 */
public class DimMembPermRecord {

    private final long id;
    private final long modelId;
    /**
     * Short numbers framed by '!', e.g. "!E!A!". The number of parts fixes the width of every
     * detail array.
     */
    private final String dimKey;
    private final long userOrGroupId;
    private final long bizModelId;
    private final PermGroupEnum permGroup;
    private final long modifierId;
    private final Timestamp modifyTime;
    /**
     * Null until set. The reader sets an empty map before adding details, and a save writes no
     * details when the map is null.
     */
    private Map<Integer, DimMembPermDetailRecord[]> allDetailRecords;

    /**
     * Details are not taken here and must be set with setAllDetailRecords.
     */
    public DimMembPermRecord(long id, long modelId, String dimKey, long userOrGroupId, long bizModelId, PermGroupEnum permGroup,
                             long modifierId, Timestamp modifyTime) {
        this.id = id;
        this.modelId = modelId;
        this.dimKey = dimKey;
        this.userOrGroupId = userOrGroupId;
        this.bizModelId = bizModelId;
        this.permGroup = permGroup;
        this.modifierId = modifierId;
        this.modifyTime = modifyTime;
    }

    public long getId() {
        return id;
    }

    public String getDimKey() {
        return dimKey;
    }

    public long getUserOrGroupId() {
        return userOrGroupId;
    }

    public PermGroupEnum getPermGroup() {
        return permGroup;
    }

    public long getModifierId() {
        return modifierId;
    }

    public Timestamp getModifyTime() {
        return modifyTime;
    }

    public Map<Integer, DimMembPermDetailRecord[]> getAllDetailRecords() {
        return allDetailRecords;
    }

    public void setAllDetailRecords(Map<Integer, DimMembPermDetailRecord[]> allDetailRecords) {
        this.allDetailRecords = allDetailRecords;
    }
}
