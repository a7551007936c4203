/*
 * Maps each preset dimension number to the entity that holds its member tree and the table behind
 * it; lookups by number return the matching constant or null.
 */
package kd.epm.eb.common.enums;

/**
 * The preset dimensions of a model, with their member tree entity and table.
 */
public enum SysDimensionEnum {
    /**
     * Each constant's name equals its number, so valueOf and getEnumByNumber find the same
     * constant for a known number, though valueOf throws where getEnumByNumber returns null.
     */
    Entity("Entity", "epm_entitymembertree", "t_eb_structofentity"),
    Account("Account", "epm_accountmembertree", "t_eb_structofaccount"),
    Period("Period", "epm_periodmembertree", "t_eb_structofperiod"),
    Currency("Currency", "epm_currencymembertree", "t_eb_structofcurrency"),
    Version("Version", "epm_versionmembertree", "t_eb_structofversion"),
    DataType("DataType", "epm_datatypemembertree", "t_eb_structofdatatype"),
    ChangeType("ChangeType", "epm_changetypemembertree", "t_eb_structofchangetype"),
    AuditTrail("AuditTrail", "epm_audittrialmembertree", "t_eb_structofaudittrial"),
    InternalCompany("InternalCompany", "epm_icmembertree", "t_eb_structofic"),
    Metric("Metric", "epm_metricmembertree", "t_eb_structofmetric"),
    Scenario("Scenario", "epm_scenariomembertree", "t_eb_structofscenario"),
    Year("Year", "epm_yearmembertree", "t_eb_structofyear"),
    BudgetPeriod("BudgetPeriod", "epm_budgetperiodmembertree", "t_eb_structofbudgetperiod"),
    Process("Process", "epm_processmembertree", "t_eb_structofprocess"),
    Project("Project", "epm_projectmembertree", "t_eb_structofproject");

    private final String number;
    private final String memberTreemodel;
    private final String memberTreetable;

    SysDimensionEnum(String number, String memberTreemodel, String memberTreetable) {
        this.number = number;
        this.memberTreemodel = memberTreemodel;
        this.memberTreetable = memberTreetable;
    }

    public String getNumber() {
        return number;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberTreetable() {
        return memberTreetable;
    }

    /**
     * Case-sensitive: "entity" finds nothing here; a null number matches no constant and gives
     * null.
     */
    public static SysDimensionEnum getEnumByNumber(String number) {
        for (SysDimensionEnum e : values()) {
            if (e.number.equals(number)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Case-insensitive: "entity" and "ENTITY" both give Entity; a null number also gives null.
     */
    public static SysDimensionEnum getEnumByNumberIgnoreCase(String number) {
        for (SysDimensionEnum e : values()) {
            if (e.number.equalsIgnoreCase(number)) {
                return e;
            }
        }
        return null;
    }
}
