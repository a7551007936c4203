package kd.epm.eb.common.formula;

import java.math.BigDecimal;

/**
 * The result of one account formula: its value, or the message of why it has none.
 */
public class FormulaResult {

    private final BigDecimal value;
    private final String errorMsg;

    /**
     * Neither argument is checked, so a null value can come with an error message.
     */
    public FormulaResult(BigDecimal value, String errorMsg) {
        this.value = value;
        this.errorMsg = errorMsg;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
