package kd.epm.eb.service.formula;

import java.io.IOException;

/**
 * Account formulas offered to the consolidation reports: their catalog and definitions, and their values.
 */
public interface BgFormula4BcmService {

    /**
     * Returns the formula catalog and definitions as one JSON string.
     */
    String getFormulaDef() throws IOException;

    /**
     * Evaluates the named formula with JSON parameters and returns the result as a string.
     */
    String executeFormula(String formulaName, String paramJson);
}
