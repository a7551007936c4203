// Stand-in for the examine (cross-check) engine's check (ExamineCheckAction): checks each rule of examineBoList on each
// member combination of the check ranges that the dimension relations allow, with values summed from the cells of the
// OLAP stand-in (t_olap_cell) of the model's cube (of the dataset's when one is given), and reports the failures.
package kd.epm.eb.business.examinev2.check;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.business.formula.AcctFormulaExecutor;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;

public class ExamineCheckAction {

    private static final Pattern COMPARE = Pattern.compile("<>|>=|<=|=|>|<");
    private static final Pattern TERM = Pattern.compile("([+-]?)\\s*(?:\\[([^\\]]*)\\]|(\\d+(?:\\.\\d+)?))");

    private Long modelId;
    private TriggerEventEnum targetEvent;
    private ProcessTypeEnum processTypeEnum;
    private Long executorId;
    private Long datasetId;
    private List<Map<String, List<String>>> checkRangeList;
    private Long templateId;
    private Long reportProcessId;
    private List<ExamineBo> examineBoList;
    private Boolean cartesian;
    private int pageSize;
    private Long approveBillId;
    private Long bizModelId;
    private Long currPeriodId;
    private Map<String, List<String>> dimRelMap;
    private List<String> dimRelList;
    private Map<Long, String> templateIdToNumMap;

    public ExamineCheckReport doExamineCheck() {
        List<Object[]> cells = AcctFormulaExecutor.loadCells(modelId, datasetId == null ? 0L : datasetId);
        List<Map<String, Object>> details = new ArrayList<>();
        int checked = 0, failed = 0;
        for (Map<String, List<String>> range : checkRangeList) {
            for (Map<String, String> members : combinations(range)) {
                if (!related(members)) {
                    continue;
                }
                for (ExamineBo bo : examineBoList) {
                    Matcher op = COMPARE.matcher(bo.getFormula());
                    if (!op.find()) {
                        throw new KDBizException(ResManager.loadResFormat("勾稽关系%1的公式缺少比较符。", "ExamineCheckAction_0", "epm-eb-business", bo.getNumber()));
                    }
                    // Only sums and differences of cells and numbers are handled, on each side of one comparator.
                    if (!TERM.matcher(COMPARE.matcher(bo.getFormula()).replaceFirst("")).replaceAll("").trim().isEmpty()) {
                        throw new KDBizException(ResManager.loadResFormat("勾稽关系%1的公式含有不支持的运算符。", "ExamineCheckAction_1", "epm-eb-business", bo.getNumber()));
                    }
                    BigDecimal left = value(bo.getFormula().substring(0, op.start()), members, cells);
                    BigDecimal right = value(bo.getFormula().substring(op.end()), members, cells);
                    checked++;
                    if (!holds(left.compareTo(right), op.group())) {
                        failed++;
                        if (pageSize <= 0 || details.size() < pageSize) {
                            Map<String, Object> detail = new LinkedHashMap<>();
                            detail.put("examine", bo.getNumber());
                            detail.put("name", bo.getName());
                            detail.put("members", members);
                            detail.put("left", left);
                            detail.put("operation", op.group());
                            detail.put("right", right);
                            details.add(detail);
                        }
                    }
                }
            }
        }
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("modelId", modelId);
        range.put("datasetId", datasetId);
        range.put("templateId", templateId);
        range.put("templateNumber", templateIdToNumMap.get(templateId));
        range.put("targetEvent", targetEvent);
        range.put("processType", processTypeEnum);
        range.put("executorId", executorId);
        range.put("reportProcessId", reportProcessId);
        range.put("approveBillId", approveBillId);
        range.put("bizModelId", bizModelId);
        range.put("currPeriodId", currPeriodId);
        return new ExamineCheckReport(range, checked, failed, details);
    }

    /** The member combinations of a range: crossed when cartesian, else the n-th member of every dimension together. */
    private List<Map<String, String>> combinations(Map<String, List<String>> range) {
        List<Map<String, String>> result = new ArrayList<>();
        if (Boolean.TRUE.equals(cartesian)) {
            result.add(new LinkedHashMap<>());
            for (Map.Entry<String, List<String>> dim : range.entrySet()) {
                List<Map<String, String>> next = new ArrayList<>();
                for (Map<String, String> combination : result) {
                    for (String member : dim.getValue()) {
                        Map<String, String> more = new LinkedHashMap<>(combination);
                        more.put(dim.getKey(), member);
                        next.add(more);
                    }
                }
                result = next;
            }
            return result;
        }
        for (int i = 0; i < range.values().stream().mapToInt(List::size).max().orElse(0); i++) {
            Map<String, String> combination = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> dim : range.entrySet()) {
                if (i < dim.getValue().size()) {
                    combination.put(dim.getKey(), dim.getValue().get(i));
                }
            }
            result.add(combination);
        }
        return result;
    }

    /** False when a member of the combination has relations and the member of a related dimension is not among them. */
    private boolean related(Map<String, String> members) {
        for (Map.Entry<String, String> member : members.entrySet()) {
            List<String> allowed = dimRelMap == null ? null : dimRelMap.get(member.getKey() + ":" + member.getValue());
            for (String dim : allowed == null || dimRelList == null ? List.<String>of() : dimRelList) {
                if (members.containsKey(dim) && !allowed.contains(dim + ":" + members.get(dim))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static BigDecimal value(String expression, Map<String, String> members, List<Object[]> cells) {
        BigDecimal value = BigDecimal.ZERO;
        Matcher term = TERM.matcher(expression);
        while (term.find()) {
            BigDecimal part;
            if (term.group(2) != null) {
                Map<String, String> at = new HashMap<>(members);
                at.putAll(AcctFormulaExecutor.parseKey(term.group(2)));
                part = AcctFormulaExecutor.sum(cells, at);
            } else {
                part = new BigDecimal(term.group(3));
            }
            value = "-".equals(term.group(1)) ? value.subtract(part) : value.add(part);
        }
        return value;
    }

    private static boolean holds(int compare, String operation) {
        switch (operation) {
            case "=":
                return compare == 0;
            case "<>":
                return compare != 0;
            case ">":
                return compare > 0;
            case ">=":
                return compare >= 0;
            case "<":
                return compare < 0;
            default:
                return compare <= 0;
        }
    }

    public void setModelId(Long modelId) { this.modelId = modelId; }

    public void setTargetEvent(TriggerEventEnum targetEvent) { this.targetEvent = targetEvent; }

    public void setProcessTypeEnum(ProcessTypeEnum processTypeEnum) { this.processTypeEnum = processTypeEnum; }

    public void setExecutorId(Long executorId) { this.executorId = executorId; }

    public void setDatasetId(Long datasetId) { this.datasetId = datasetId; }

    public void setCheckRangeList(List<Map<String, List<String>>> checkRangeList) { this.checkRangeList = checkRangeList; }

    public void setTemplateId(Long templateId) { this.templateId = templateId; }

    public void setReportProcessId(Long reportProcessId) { this.reportProcessId = reportProcessId; }

    public void setExamineBoList(List<ExamineBo> examineBoList) { this.examineBoList = examineBoList; }

    public void setCartesian(Boolean cartesian) { this.cartesian = cartesian; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public void setApproveBillId(Long approveBillId) { this.approveBillId = approveBillId; }

    public void setBizModelId(Long bizModelId) { this.bizModelId = bizModelId; }

    public void setCurrPeriodId(Long currPeriodId) { this.currPeriodId = currPeriodId; }

    public void setDimRelMap(Map<String, List<String>> dimRelMap) { this.dimRelMap = dimRelMap; }

    public void setDimRelList(List<String> dimRelList) { this.dimRelList = dimRelList; }

    public void setTemplateIdToNumMap(Map<Long, String> templateIdToNumMap) { this.templateIdToNumMap = templateIdToNumMap; }
}
