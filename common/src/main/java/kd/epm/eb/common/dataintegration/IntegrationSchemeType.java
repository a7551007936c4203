package kd.epm.eb.common.dataintegration;

/**
 * Kind of integration scheme: CUSTOM schemes carry their system info as settings.
 */
public enum IntegrationSchemeType {
    /**
     * val is the string form of the scheme type.
     */
    CUSTOM("custom");

    private final String val;

    IntegrationSchemeType(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
