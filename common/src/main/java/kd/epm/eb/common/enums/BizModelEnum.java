package kd.epm.eb.common.enums;

/**
 * Preset business models of a model, by number.
 */
public enum BizModelEnum {
    /**
     * The number matches the stored business model number.
     */
    AUNNALBUDGET("AnnualBudget");

    private final String number;

    BizModelEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
