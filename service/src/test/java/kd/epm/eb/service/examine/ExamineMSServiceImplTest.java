/*
 * Calls the examine service's check with a fixed model, event, process and range, then checks the
 * report it returns or the exception it throws. The range and the rules are written as JSON with
 * single quotes, which are swapped for double quotes before parsing. Each test reseeds from the
 * model and examine integration scripts. One test pins the range the report carries. The other
 * shows that an unexpected failure surfaces under one fixed message, while a rule's own business
 * error reaches the caller unchanged.
 */
package kd.epm.eb.service.examine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.service.TestSupport;

class ExamineMSServiceImplTest {

    private final ExamineMSServiceImpl service = new ExamineMSServiceImpl();
    /**
     * The range has cartesian set to true and one entry over two entities, one period and one
     * version; datasetId 21 and templateId 501 come back in the report's range.
     */
    private final ReportCheckRange range = SerializationUtils.fromJsonString(("{'datasetId':21,'templateId':501,'cartesian':true,"
            + "'checkRangeList':[{'Entity':['E11','E21'],'BudgetPeriod':['FY2024.M03'],'Version':['V1']}]}").replace('\'', '"'), ReportCheckRange.class);

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/models.sql", "seed/bcm_examine_integration.sql");
    }

    /**
     * Swaps the quotes and parses a JSON array of rules; List.of gives an unmodifiable list.
     */
    private static List<ExamineBo> rules(String json) {
        return List.of(SerializationUtils.fromJsonString(json.replace('\'', '"'), ExamineBo[].class));
    }

    @Test
    void reportOfTheRulesOnTheRange() {
        ExamineCheckReport report = service.check(2L, "submit", 1, 10L, range, rules("[{'number':'R1','formula':'[Account:A1] > [Account:A2]'}]"), 10);
        // The event passed as submit comes back as SUBMIT, and the template number TPL01 is filled
        // in although the request carries only templateId 501.
        assertEquals("{modelId=2, datasetId=21, templateId=501, templateNumber=TPL01, targetEvent=SUBMIT, processType=TASK, executorId=10, "
                + "reportProcessId=null, approveBillId=null, bizModelId=null, currPeriodId=null}", report.getRange().toString());
    }

    @Test
    void unexpectedFailureBecomesItsMessageABusinessOnePasses() {
        // A null range makes the call fail in an unexpected way, and the caller sees only the
        // generic message, not the underlying error.
        assertEquals("勾稽检查微服务调用失败", assertThrows(KDBizException.class,
                () -> service.check(2L, "submit", 1, 10L, null, rules("[]"), 10)).getMessage());
        // A formula without a comparison operator is a business error, so its own message, naming
        // rule R9, is passed through.
        assertEquals("勾稽关系R9的公式缺少比较符。", assertThrows(KDBizException.class,
                () -> service.check(2L, "submit", 1, 10L, range, rules("[{'number':'R9','formula':'[Account:A1]'}]"), 10)).getMessage());
    }
}
