// Stand-in for the examine engine's service (ExamineServiceImpl): the report templates of a model, read from t_eb_template.
package kd.epm.eb.business.examinev2.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ExamineServiceImpl {

    private static final ExamineServiceImpl INSTANCE = new ExamineServiceImpl();

    public static ExamineServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Template id -> template number, for the templates of the model. */
    public Map<Long, String> getTemplateInfoMap(Long modelId) {
        Map<Long, String> map = new LinkedHashMap<>();
        for (DynamicObject t : QueryServiceHelper.query("eb_templateentity", "id,number", new QFilter[]{new QFilter("model", "=", modelId)})) {
            map.put(t.getLong("id"), t.getString("number"));
        }
        return map;
    }
}
