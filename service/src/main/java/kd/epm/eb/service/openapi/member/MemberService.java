package kd.epm.eb.service.openapi.member;

import java.util.List;
import java.util.Map;

/**
 * The member open API: query, add, update and delete members of a model's dimension.
 */
public interface MemberService {

    /**
     * query answers with a list of maps. addNew, update and delete each return a single map.
     */
    List<Map<String, Object>> query(Map<String, Object> params);

    Map<String, Object> addNew(Map<String, Object> params);

    Map<String, Object> update(Map<String, Object> params);

    Map<String, Object> delete(Map<String, Object> params);
}
