package kd.epm.eb.common.examine.request;

import java.util.List;
import java.util.Map;

/**
 * What an examine check covers: the dataset, the report (template, process, approval bill, business model, period), the
 * check ranges (each: dimension number -> member numbers, crossed when cartesian, else taken position by position) and
 * the dimension relations (member "Dim:Number" -> the members of the dimensions in dimRelList it may go with).
 */
public class ReportCheckRange {

    private Long datasetId;
    private Long templateId;
    private Long reportProcessId;
    private Long approveBillId;
    private Long bizModelId;
    private Long currPeriodId;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean cartesian;
    /**
     * Each map is one range. When not cartesian, the lists are paired by position: the i-th number
     * of every dimension forms one combination, so the lists should be the same length.
     */
    private List<Map<String, List<String>>> checkRangeList;
    /**
     * Keys take the form "Dim:Number".
     */
    private Map<String, List<String>> dimRelMap;
    private List<String> dimRelList;

    public Long getDatasetId() {
        return datasetId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public Long getApproveBillId() {
        return approveBillId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public Long getCurrPeriodId() {
        return currPeriodId;
    }

    public Boolean getCartesian() {
        return cartesian;
    }

    public List<Map<String, List<String>>> getCheckRangeList() {
        return checkRangeList;
    }

    public Map<String, List<String>> getDimRelMap() {
        return dimRelMap;
    }

    public List<String> getDimRelList() {
        return dimRelList;
    }
}
