package kd.epm.eb.common.enums;

/**
 * What an AuditTrail member is used for (fuse); members of the decompose use take no children.
 */
public enum AuditTrailUseEnum {
    /**
     * "2" is the stored fuse code of the decompose use.
     */
    DECOMPOSE("2");

    private final String code;

    AuditTrailUseEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
