package kd.epm.eb.common.formula;

/**
 * The common part of a batch of account formulas: the entity, the budget period and the formula's name.
 */
public class FormulaParam {

    private final String entityNum;
    private final String budgetPeriod;
    private final String formulaName;

    /**
     * The three values shared by every formula of a batch are fixed when the object is built.
     */
    public FormulaParam(String entityNum, String budgetPeriod, String formulaName) {
        this.entityNum = entityNum;
        this.budgetPeriod = budgetPeriod;
        this.formulaName = formulaName;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public String getBudgetPeriod() {
        return budgetPeriod;
    }

    public String getFormulaName() {
        return formulaName;
    }
}
