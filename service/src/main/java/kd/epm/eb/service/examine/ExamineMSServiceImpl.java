/*
 * Runs one reconciliation check on behalf of a remote caller and returns the report. It copies the
 * caller's model, trigger event, process type, executor, page size, check items and the fields of
 * the report check range into a new ExamineCheckAction. It then adds a template-id-to-number map
 * loaded for the model and hands control to doExamineCheck. Business exceptions pass through
 * unchanged, and any other failure is logged and replaced by a generic localized business
 * exception.
 */
package kd.epm.eb.service.examine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.examinev2.check.ExamineCheckAction;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.business.examinev2.service.ExamineServiceImpl;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.ReportCheckRange;

public class ExamineMSServiceImpl implements ExamineMSService {
    private static final Log log = LogFactory.getLog(ExamineMSServiceImpl.class);
    @Override
    public ExamineCheckReport check(Long modelId, String triggerEventEnum, int processTypeEnum
            , Long executorId, ReportCheckRange reportCheckRange, List<ExamineBo> examineBoList, int pageSize) {
        try {
            // A fresh action is built per call, so no check state is shared between concurrent
            // invocations.
            ExamineCheckAction examineCheckAction = new ExamineCheckAction();
            examineCheckAction.setModelId(modelId);
            // The trigger event arrives as a string and the process type as an index, and both are
            // turned back into enums here before the action sees them.
            examineCheckAction.setTargetEvent(TriggerEventEnum.getTriggerEventEnum(triggerEventEnum));
            examineCheckAction.setProcessTypeEnum(ProcessTypeEnum.getProcessTypeByIndex(processTypeEnum));
            examineCheckAction.setExecutorId(executorId);
            // Dataset, check ranges, template, report process, cartesian flag, approve bill,
            // business model, current period and dimension relations all come from the one range
            // object, which must therefore be non-null.
            examineCheckAction.setDatasetId(reportCheckRange.getDatasetId());
            examineCheckAction.setCheckRangeList(reportCheckRange.getCheckRangeList());
            examineCheckAction.setTemplateId(reportCheckRange.getTemplateId());
            examineCheckAction.setReportProcessId(reportCheckRange.getReportProcessId());
            examineCheckAction.setExamineBoList(examineBoList);
            examineCheckAction.setCartesian(reportCheckRange.getCartesian());
            examineCheckAction.setPageSize(pageSize);
            examineCheckAction.setApproveBillId(reportCheckRange.getApproveBillId());
            examineCheckAction.setBizModelId(reportCheckRange.getBizModelId());
            examineCheckAction.setCurrPeriodId(reportCheckRange.getCurrPeriodId());
            examineCheckAction.setDimRelMap(reportCheckRange.getDimRelMap());
            examineCheckAction.setDimRelList(reportCheckRange.getDimRelList());
            // The action receives the template lookup for the whole model, not only for the
            // template in the range.
            Map<Long, String> templateInfoMap
                    = ExamineServiceImpl.getInstance().getTemplateInfoMap(modelId);
            examineCheckAction.setTemplateIdToNumMap(templateInfoMap);

            return examineCheckAction.doExamineCheck();
        } catch (KDBizException e){
            throw e;
        } catch (Exception e) {
            // The original cause is only logged; the caller sees the generic localized failure
            // message.
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("勾稽检查微服务调用失败", "ExamineMSServiceImpl_0", "epm-eb-mservice", new Object[0]));
        }

    }
}
