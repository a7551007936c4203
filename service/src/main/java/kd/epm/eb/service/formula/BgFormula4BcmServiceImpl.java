/*
 * Serves formula definitions and formula execution to a remote caller, with JSON strings used both
 * ways. getFormulaDef reads two JSON resources from the classpath, a list of formula definitions
 * and a map of catalogs, through readFile. readFile parses each one and passes the tree to
 * switchLanguage, which swaps marked strings for localized text before the tree is serialized
 * again. executeFormula parses a parameter JSON, builds a FormulaParam from its common section and
 * runs AcctFormulaExecutor.executeBatch. On bad input it returns a localized message string
 * instead of throwing, so callers must tell such a message apart from a JSON result.
 */
package kd.epm.eb.service.formula;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.formula.AcctFormulaExecutor;
import kd.epm.eb.common.formula.FormulaParam;
import kd.epm.eb.common.formula.FormulaResult;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.LogSignHelper;

public class BgFormula4BcmServiceImpl  implements BgFormula4BcmService {

    private static final Log log = LogFactory.getLog(BgFormula4BcmServiceImpl.class);


    public BgFormula4BcmServiceImpl() {
    }

    /**
     * 获取公式目录及定义
     */
    @Override
    public String getFormulaDef() throws IOException {
        // The definitions file is parsed as a list and the catalog file as a map; the boolean
        // picks the Jackson target type.
        String formula_def =  readFile("bcmrpt_formulas_list.json",true);
        String formula_catalog =  readFile("bcmrpt_formulas_catalog_list.json",false);
        Map<String,String> configMap=  new HashMap<>();
        // Both parts must be non-empty; if either one is empty the method returns an empty JSON
        // object rather than half a configuration.
        if (StringUtils.isNotEmpty(formula_def) && StringUtils.isNotEmpty(formula_catalog)){
            configMap.put("formula_catalog_list",formula_catalog);
            configMap.put("formula_def_list",formula_def);
        }
        return JSONUtils.toString(configMap);
    }


    /**
     * Loads a classpath resource through the thread's context class loader, localizes it and
     * returns it as a JSON string. Errors are logged and rethrown, and the stream is closed in
     * every case.
     */
    private String readFile(String fileName,boolean isList) throws IOException {
        InputStream fileStream = null;
        try {
            fileStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
            ObjectMapper om = new ObjectMapper();
            Object values;
            if(isList) {
                values = om.readValue(fileStream, List.class);
            }
            else {
                values = om.readValue(fileStream, Map.class);
            }
            // Localization changes the parsed structure in place, so it must run before
            // serialization.
            switchLanguage(values);
            return SerializationUtils.toJsonString(values);
        } catch (Exception e) {
            log.error(e);
            throw e;
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }


    /**
     * Walks lists and maps recursively and returns a value only for a string with the
     * "FormulaFile_" prefix; every other case returns null. A map entry is overwritten only when
     * the recursive call returns non-empty text, so nested containers and plain strings keep their
     * values. For example, "FormulaFile_A=Sales" splits at the first "=" into resource key
     * "FormulaFile_A" and default text "Sales", and the loaded text for that key replaces the
     * entry.
     */
    private String switchLanguage(Object values) {
        if (values instanceof List) {
            List<Object> list = (List) values;
            for (int index = 0; index < list.size(); index++) {
                switchLanguage(list.get(index));
            }
        } else if (values instanceof Map) {
            Map<String, Object> map = (Map) values;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String val = switchLanguage(entry.getValue());
                if (StringUtils.isNotEmpty(val)) {
                    entry.setValue(val);
                }
            }
        } else if (values instanceof String) {
            String valStr = (String) values;
            if (valStr.startsWith("FormulaFile_")) {
                int signIndex = valStr.indexOf("=");
                String preKey = valStr.substring(0, signIndex);
                String name = valStr.substring(signIndex + 1);
                return ResManager.loadKDString(name, preKey, "epm-eb-mservice", new Object[0]);
            }
        }
        return null;
    }


    @Override
    public String executeFormula(String formulaName, String paramJson){
        // An empty parameter string gives back a localized message rather than an exception or
        // JSON.
        if(StringUtils.isEmpty(paramJson)) {
            return ResManager.loadKDString("公式参数为空","BgFormula4BcmServiceImpl_1", "epm-eb-mservice", new Object[0]);
        }
        try{
            long parseStart = System.currentTimeMillis();
            Map<String,Object> acctMap = JSONUtils.cast(paramJson,Map.class);
            long parseEnd = System.currentTimeMillis();
            log.info("execAcctFormula-paramStr2Json:"+(parseEnd-parseStart));
            // "param" is expected to map each key to a list of strings and is passed on untouched
            // to the batch executor.
            Map<String,List<String>> formulaParams =(Map<String, List<String>>) acctMap.get("param");
            Map<String,Object> commonParam =(Map)acctMap.get("commParam");
            // Without "commParam" there is no organization or period, so a message is returned.
            if(commonParam==null){
                return ResManager.loadKDString("公式公共参数为空。","BgFormula4BcmServiceImpl_2", "epm-eb-mservice", new Object[0]);
            }
            // Fiscal year and period must be JSON integers; a missing or non-integer value fails
            // the cast or unboxing and ends in the catch block below.
            int yearNum = (Integer)commonParam.get("fy");
            String entityNum = (String)commonParam.get("org");
            int periodNum = (Integer) commonParam.get("period");
            // The period is padded to two digits and the year is inserted as given, so period 3
            // gives "M03" and period 11 gives "M11", each after "FY" plus the year.
            String budgetPeriod = String.format("FY%s.M%s", yearNum, periodNum < 10 ? "0"+periodNum : periodNum);
            FormulaParam param = new FormulaParam(entityNum,budgetPeriod,formulaName);

            Map<String, FormulaResult> formulaResult = AcctFormulaExecutor.executeBatch(formulaParams,param);
            long serializeStart = System.currentTimeMillis();
            String result = SerializationUtils.toJsonString(formulaResult);
            long serializeEnd = System.currentTimeMillis();
            log.info("execAcctFormula-result2Str:"+(serializeEnd-serializeStart));
            // The full request and response are written to the log only when logging is switched
            // on for this class and operation; the timing lines above are always logged.
            if(LogSignHelper.needLog(BgFormula4BcmServiceImpl.class.getSimpleName(),"execAcctFormula")) {
                CommonServiceHelper.handleLog(log,"execAcctFormula-paramStr",paramJson);
                CommonServiceHelper.handleLog(log,"execAcctFormula-resultStr",result);
            }
            return result;
        }
        catch (Exception e) {
            log.error(e);
            return ResManager.loadKDString("取数参数转换失败，请检查参数。","BgFormula4BcmServiceImpl_3", "epm-eb-mservice", new Object[0]);
        }

    }


}
