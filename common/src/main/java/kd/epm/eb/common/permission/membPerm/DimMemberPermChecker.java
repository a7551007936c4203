package kd.epm.eb.common.permission.membPerm;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks combinations of members against the grants of a user on a dimension key: per granted row, the ids that each
 * dimension position covers.
 */
public class DimMemberPermChecker {

    private final List<String> dimNums;
    private final List<List<Set<Long>>> rows;

    /**
     * Each row holds one id set per position of dimNums, in the same order.
     */
    public DimMemberPermChecker(List<String> dimNums, List<List<Set<Long>>> rows) {
        this.dimNums = dimNums;
        this.rows = rows;
    }

    /** True when one granted row covers the item of every dimension. */
    public boolean check(Map<String, MemberItem> items) {
        for (List<Set<Long>> row : rows) {
            boolean covered = true;
            // A row stops at the first dimension whose item is missing or outside its set, and the
            // next row is tried.
            for (int i = 0; i < dimNums.size() && covered; i++) {
                MemberItem item = items.get(dimNums.get(i));
                covered = item != null && row.get(i).contains(item.getId());
            }
            if (covered) {
                return true;
            }
        }
        // With no rows, no combination passes.
        return false;
    }
}
