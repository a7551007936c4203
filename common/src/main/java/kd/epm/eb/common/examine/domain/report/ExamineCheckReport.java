package kd.epm.eb.common.examine.domain.report;

import java.util.List;
import java.util.Map;

/**
 * The report of an examine check: what was checked, whether every rule held, how many checks ran and failed, and the
 * failed checks (one page of them).
 */
public class ExamineCheckReport {

    private final Map<String, Object> range;
    private final boolean pass;
    private final int checkCount;
    private final int failCount;
    private final List<Map<String, Object>> details;

    public ExamineCheckReport(Map<String, Object> range, int checkCount, int failCount, List<Map<String, Object>> details) {
        this.range = range;
        // Pass comes from failCount alone, so a report with 0 checks and 0 failures passes.
        // Details may hold only one page, so their size need not equal failCount.
        this.pass = failCount == 0;
        this.checkCount = checkCount;
        this.failCount = failCount;
        this.details = details;
    }

    public Map<String, Object> getRange() {
        return range;
    }

    public boolean isPass() {
        return pass;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public List<Map<String, Object>> getDetails() {
        return details;
    }
}
