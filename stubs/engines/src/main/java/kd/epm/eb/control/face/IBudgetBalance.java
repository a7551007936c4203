// Stand-in for the budget-balance engine's result of one balance query (IBudgetBalance), see BgControlCallerImpl.
package kd.epm.eb.control.face;

import java.util.Map;

public interface IBudgetBalance {

    /** The query's own keys with the balance figures: budget, used, balance. */
    Map<String, Object> toMap();
}
