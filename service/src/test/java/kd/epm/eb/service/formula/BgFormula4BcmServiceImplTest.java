/*
 * Checks the formula service offered to another system: the catalogue and definitions it publishes
 * and the values it computes. getFormulaDef returns a JSON object whose lists are themselves JSON
 * strings, so each is parsed a second time. executeFormula takes a formula kind and a JSON body
 * holding named parameter arrays plus common parameters. It answers with a JSON map of results
 * keyed by those names, or with a plain message when the body cannot be used.
 */
package kd.epm.eb.service.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.service.TestSupport;

class BgFormula4BcmServiceImplTest {

    private final BgFormula4BcmServiceImpl service = new BgFormula4BcmServiceImpl();

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/models.sql", "seed/bcm_examine_integration.sql");
    }

    @Test
    void catalogAndDefinitionsWithNamesResolved() throws Exception {
        Map<String, Object> def = JSON.parseObject(service.getFormulaDef());
        // formula_def_list holds a JSON array as a string, hence the cast and the second parse;
        // only its first definition is checked.
        JSONObject acct = JSON.parseArray((String) def.get("formula_def_list")).getJSONObject(0);
        assertEquals("取预算数", acct.get("name"));
        assertEquals("科目编码", acct.getJSONArray("params").getJSONObject(1).get("name"));
        assertEquals("预算取数", JSON.parseObject((String) def.get("formula_catalog_list")).getJSONObject("EB").get("name"));
    }

    @Test
    void oneResultPerFormulaFromTheCellsOfEntityAndPeriod() {
        // Each param array gives a model, an account and an optional member filter; f2 adds
        // Version:V2, so it reads a different cell than f1 for the same org, year and period.
        String result = service.executeFormula("EBACCT", "{'param':{'f1':['MD01','A1',''],'f2':['MD01','A1','Version:V2']},"
                .replace('\'', '"') + "\"commParam\":{\"fy\":2024,\"org\":\"E11\",\"period\":3}}");
        // Results use the parameter names as keys, each with a value and a null errorMsg.
        assertEquals("{'f1':{'value':130,'errorMsg':null},'f2':{'value':30,'errorMsg':null}}", result.replace('"', '\''));
    }

    @Test
    void badParametersGiveTheirMessages() {
        // An empty body and a body without commParam each give their own message instead of a
        // result map.
        assertEquals("公式参数为空", service.executeFormula("EBACCT", ""));
        assertEquals("公式公共参数为空。", service.executeFormula("EBACCT", "{\"param\":{}}"));
        // This body has commParam, but with fy as a string and no org it fails the parameter
        // conversion.
        assertEquals("取数参数转换失败，请检查参数。", service.executeFormula("EBACCT", "{\"param\":{},\"commParam\":{\"fy\":\"2024\",\"period\":3}}"));
    }
}
