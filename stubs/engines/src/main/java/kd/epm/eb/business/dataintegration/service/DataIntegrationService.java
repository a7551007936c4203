// Stand-in for the data-integration engine's service (DataIntegrationService): the filters of a saved execute query,
// whose query JSON maps dimension numbers to member numbers, with the members taken through the dataset's views.
package kd.epm.eb.business.dataintegration.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

public class DataIntegrationService {

    @SuppressWarnings("unchecked")
    public static List<DataIntegrationQuery> getDataIntegrationQueryList(DynamicObject exeQuery, IModelCacheHelper modelCache, Map<String, Long> views) {
        List<DataIntegrationQuery> list = new ArrayList<>();
        Map<String, List<String>> query = SerializationUtils.fromJsonString(exeQuery.getString("queryjson"), Map.class);
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            Dimension dimension = modelCache.getDimension(entry.getKey());
            if (dimension == null) {
                throw new KDBizException("invalid dimNumber:" + entry.getKey());
            }
            List<Member> members = new ArrayList<>();
            for (String number : entry.getValue()) {
                Member member = dimension.getMember(views.get(entry.getKey()), number);
                if (member == null) {
                    throw new KDBizException("invalid Member:" + number);
                }
                members.add(member);
            }
            list.add(new DataIntegrationQuery(entry.getKey(), members));
        }
        return list;
    }
}
