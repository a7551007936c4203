// Stand-in for the data-integration engine (DataIntegrationStart): a run records its condition in t_di_run (one row per
// action id; filters and replace members as JSON, dimension number -> member numbers) instead of moving data.
package kd.epm.eb.business.dataintegration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.business.dataintegration.entity.ExecuteCondition;
import kd.epm.eb.common.cache.impl.Member;

public class DataIntegrationStart {

    private final ExecuteCondition condition;

    private DataIntegrationStart(ExecuteCondition condition) {
        this.condition = condition;
    }

    public static DataIntegrationStart getInstance(ExecuteCondition condition) {
        return new DataIntegrationStart(condition);
    }

    public void run() {
        Map<String, List<String>> filters = null;
        if (condition.getFilters() != null) {
            filters = new LinkedHashMap<>();
            for (DataIntegrationQuery query : condition.getFilters()) {
                filters.put(query.getDimNumber(), numbers(query.getMembers()));
            }
        }
        Map<String, List<String>> replace = new LinkedHashMap<>();
        condition.getReplaceMembers().forEach((dim, members) -> replace.put(dim, numbers(members)));
        DB.execute(DBRoute.of("epm"), "insert into t_di_run (factionid, fmodelid, fbizmodelid, fschemeids, fdelolddata, fout, ffilters,"
                + " freplacemembers) values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{condition.getActionId(), condition.getModelId(),
                condition.getBizModelId(), condition.getTargetSchemeIds().stream().map(String::valueOf).collect(Collectors.joining(",")),
                condition.isDelOldData() ? "1" : "0", condition.isOut() ? "1" : "0",
                filters == null ? null : SerializationUtils.toJsonString(filters), SerializationUtils.toJsonString(replace)});
    }

    private static List<String> numbers(List<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }
}
