package kd.epm.eb.common.dataintegration;

/**
 * Direction of a data integration: INPUT brings data from another system into the budget.
 */
public enum DataIntegrationType {
    /**
     * val is the string form of the type.
     */
    INPUT("input");

    private final String val;

    DataIntegrationType(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
