/*
 * Declares one examine check: given a model, trigger event, process type, executor, report range,
 * examine list and page size, it returns an ExamineCheckReport.
 */
package kd.epm.eb.service.examine;

import java.util.List;

import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.ReportCheckRange;

/**
 * Examine checks called from other services.
 */
public interface ExamineMSService {

    ExamineCheckReport check(Long modelId, String triggerEventEnum, int processTypeEnum, Long executorId,
            ReportCheckRange reportCheckRange, List<ExamineBo> examineBoList, int pageSize);
}
