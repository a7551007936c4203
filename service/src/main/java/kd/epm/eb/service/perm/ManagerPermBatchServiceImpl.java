/*
 * Imports manager-permission grants in bulk, one dimension at a time. For each user or group it
 * drops invalid, non-manager and duplicate entries, then rejects members that are ancestors or
 * descendants of other pending or stored manager members, and saves what remains for that
 * dimension. initCache must run first, because the model cache, property cache and modelId fields
 * it fills are read during the save. doBatchSaveDataPerm drives validManagerPerm, which loads
 * stored manager members through getDataMember. The instance field insertFlag records whether any
 * detail was written, and the response is marked successful only when it is set.
 */
package kd.epm.eb.service.perm;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.perm.DimPermImportUtil;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Caches, model id and insertFlag are instance state, so each import depends on the values left by
 * initCache and on the flag being reset at the start of the call.
 */
public class ManagerPermBatchServiceImpl implements DimMembPermBatchService {
	private IModelCacheHelper modelCache;
	private MemberPropCache propCache;
	private Long modelId;
	/**
	 * Set true whenever validManagerPerm stores a detail record and cleared at the start of a
	 * batch and on failure. It is never reset per user, group or dimension.
	 */
	private boolean insertFlag = false;
	private final DimPermImportUtil dimPermImportUtil = DimPermImportUtil.getInstance();
	private final Log log = LogFactory.getLog(ManagerPermBatchServiceImpl.class);

	@Override
	public DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse response) {
	    try {
            // Keyed "user" and "group", each mapping a number to its id.
            Map<String, Map<String, Long>> allUserAndGroupData = dimPermImportUtil.getAllUserAndGroupData();
            Set<String> baseErrorMsg = response.getBaseErrorMsg();
            Map<String, Map<String, Map<String, Set<String>>>> errorMap = response.getErrorMap();
            insertFlag = false;
            // The request's model id drives the manager check, record lookup and saving here,
            // while validManagerPerm builds new records from the modelId field set by initCache.
            Long modelId = request.getModelId();
            Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap = request.getPermMap();
            Map<String, Long> userMap = allUserAndGroupData.get("user");
            Map<String, Long> groupMap = allUserAndGroupData.get("group");
            List<Dimension> dimensionList = modelCache.getDimensionList();
            Long currentUserId = UserUtils.getUserId();
            Set<String> dimensionNumbers = dimensionList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            Iterator<Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>>> iterator = permMap.entrySet().iterator();
            // Only model managers may import; anyone else gets a failed response before any
            // dimension is touched.
            Set<Long> managersByModel = ModelServiceHelper.getManagersByModel(modelId, true, true);
            if (!managersByModel.contains(currentUserId)) {
                response.setSuccessSave(false);
                baseErrorMsg.add(ResManager.loadKDString("当前用户没有当前导入体系的操作权限", "ManagerPermBatchServiceImpl_0", "epm-eb-mservice"));
                return response;
            }
            while (iterator.hasNext()) {
                List<DimMembPermRecord> permList = new ArrayList<>(10);
                Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>> next = iterator.next();
                String key = next.getKey();
                // Unknown dimensions and those outside manager control are removed from the
                // request's own map, so the caller sees them gone.
                if (!dimensionNumbers.contains(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("维度%1$s为空或者不存在，已跳过对应数据", "ManagerPermBatchServiceImpl_1", "epm-eb-mservice"), key));
                    iterator.remove();
                    continue;
                }
                if (DimMembPermHelper.noCheckDimsOnManPerm.contains(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("维度%1$s不在管理权控制范围内，已跳过对应数据", "ManagerPermBatchServiceImpl_2", "epm-eb-mservice"), key));
                    iterator.remove();
                    continue;
                }
                Map<String, Map<String, List<DimPermPojo[]>>> value = next.getValue();
                // A null map is skipped without an error message, and its entry stays in the
                // request.
                if (value == null) {
                    continue;
                }
                Set<Long> userOrGroupIds = new HashSet<>(16);
                Map<String, List<DimPermPojo[]>> userPermMap = value.get("user");
                Map<String, List<DimPermPojo[]>> groupPermMap = value.get("group");

                // The set starts empty and is passed to both calls before the stored-record
                // lookup, so whatever these calls add decides which existing records are loaded.
                dimPermImportUtil.validUserOrGroupExist(userMap, managersByModel, userOrGroupIds, userPermMap, true, baseErrorMsg, currentUserId);
                dimPermImportUtil.validUserOrGroupExist(groupMap, managersByModel, userOrGroupIds, groupPermMap, false, baseErrorMsg, currentUserId);
                List<String> dimNums = Lists.newArrayList(key);
                // Stored manager records for this single dimension; user and group records come
                // back in one map keyed by id.
                Map<Long, DimMembPermRecord> usersPermRecord = MembPermRecordUtil.getUsersPermRecord(modelId, 0L, dimNums, userOrGroupIds, PermGroupEnum.MANAGER);
                // Errors nest as dimension, then "user" or "group", then the user or group number,
                // then messages. An entry is created for every processed dimension even when
                // nothing fails.
                Map<String, Map<String, Set<String>>> dimensionErrorMap = errorMap.computeIfAbsent(key, v -> new HashMap<>(16));

                // Users first, then groups, both appending to the one permList that is saved once
                // for this dimension.
                validManagerPerm(usersPermRecord, permList, userPermMap, userMap, key, true, dimensionErrorMap);
                validManagerPerm(usersPermRecord, permList, groupPermMap, groupMap, key, false, dimensionErrorMap);
                // Saving happens per dimension, so dimensions handled before an exception stay
                // saved while the response reports failure.
                MembPermRecordUtil.batchSavePermRecord(permList, dimNums, 0L, modelId, MembPermOpType.INTERFACE);
            }

        } catch (Exception e) {
	        // Clearing insertFlag here keeps the check below from turning a failed run back into
	        // success, even when earlier dimensions were already saved.
	        log.error("ManagerPermBatchServiceImplError:" + ExceptionUtils.getStackTrace(e), e);
	        insertFlag = false;
	        response.setSuccessSave(false);
	        response.getBaseErrorMsg().add(String.format(ResManager.loadKDString("导入中断，后续数据未处理：%1$s", "ManagerPermBatchServiceImpl_10", "epm-eb-mservice"), e.getMessage()));
        }
		// If nothing was saved and nothing failed, successSave keeps whatever value the response
		// already had.
		if (insertFlag) {
			response.setSuccessSave(true);
		}
		return response;
	}

	/**
	 * Processes one side (users or groups) of one dimension. Rejected rows are removed from the
	 * request lists in place, and each new or changed main record is appended to permList.
	 */
	private void validManagerPerm(Map<Long, DimMembPermRecord> usersPermRecord, List<DimMembPermRecord> permList, Map<String, List<DimPermPojo[]>> permMap, Map<String, Long> userOrGroupMap, String dimensionNumber, boolean isUser, Map<String, Map<String, Set<String>>> errorMap) {
		if (permMap == null) {
			return;
		}
		Map<String, Set<String>> userOrGroupErrorMap;
		if (isUser) {
			userOrGroupErrorMap = errorMap.computeIfAbsent("user", v -> new HashMap<>(16));
		} else {
			userOrGroupErrorMap = errorMap.computeIfAbsent("group", v -> new HashMap<>(16));
		}
		Iterator<Map.Entry<String, List<DimPermPojo[]>>> iterator = permMap.entrySet().iterator();
		// Every record built below is stamped with the current user as modifier.
		Long modifierId = UserUtils.getUserId();
		while (iterator.hasNext()) {
			Map.Entry<String, List<DimPermPojo[]>> next = iterator.next();
			String userOrGroupNumber = next.getKey();
			Set<String> errorSet = userOrGroupErrorMap.computeIfAbsent(userOrGroupNumber, v -> new HashSet<>(16));
			List<DimPermPojo[]> value = next.getValue();
			// The number is unboxed to a long, so it must be present in userOrGroupMap.
			long userOrGroupId = userOrGroupMap.get(userOrGroupNumber);
			DimMembPermRecord mainPermRecord = null;
			if (usersPermRecord != null) {
				mainPermRecord = usersPermRecord.get(userOrGroupId);
			}
			// 按顺序应该追加相同维度成员
			int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
			Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = dimPermImportUtil.getRefDetailRecordMap(mainPermRecord);
			Dimension dimension = modelCache.getDimension(dimensionNumber);
			// Stored manager members for this user or group, grouped by level. New members related
			// to any of them are rejected below.
			Map<Integer, Map<String, String>> dataMember = getDataMember(usersPermRecord, userOrGroupId, dimension);
			// 需要新增到库的对象number
			Set<String> needInsertNumberStr = new HashSet<>(16);
			Set<String> repeatNumberStr = new HashSet<>(16);
			// Level to (key to long number) for pending members. The TreeMap keeps keys sorted, so
			// the conflict lists come out in a stable order.
			Map<Integer, Map<String, String>> levelLongNumberMap = new HashMap<>(16);
			// First pass: drop malformed, non-manager and invalid rows, and collect the keys of
			// accepted rows into needInsertNumberStr.
			Iterator<DimPermPojo[]> dataIterator = value.iterator();
			while (dataIterator.hasNext()) {
				DimPermPojo[] dimPermPojos = dataIterator.next();
				// Each row must hold exactly one pojo; any other row is dropped without a message.
				if (dimPermPojos == null || dimPermPojos.length != 1) {
					dataIterator.remove();
					continue;
				}
				DimPermPojo dimPermPojo = dimPermPojos[0];
				Boolean manager = dimPermPojo.getManager();
				String number = dimPermPojo.getNumber();
				boolean isMember = dimPermPojo.isMember();
				String numberStr = StringUtils.EMPTY;
				// Rows whose manager flag is not true are removed without an error message.
				if (BooleanUtils.isTrue(manager)) {
					if (isMember) {
						Member member = dimension.getMember(number);
						if (number.endsWith("._inv") || member == null || member.isAnalyzeMember()) {
							errorSet.add(String.format(ResManager.loadKDString("维度%1$s成员%2$s为空或者不存在", "ManagerPermBatchServiceImpl_3", "epm-eb-mservice"), dimensionNumber, number));
							dataIterator.remove();
						} else {
							// The key joins the number and the catalogue index with "!", so a
							// member and a property with the same number get different keys.
							numberStr = number + "!" + RangeF7PropertyCataEnum.Member.getIndex();
							Map<String, String> longNumberMap = levelLongNumberMap.computeIfAbsent(member.getLevel(), v -> new TreeMap<>(String::compareTo));
							longNumberMap.put(numberStr, member.getLongNumber());
						}
					} else {
						if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
							errorSet.add(ResManager.loadKDString("维度科目不允许导入属性成员", "ManagerPermBatchServiceImpl_4", "epm-eb-mservice"));
							dataIterator.remove();
							continue;
						}
						// Properties are looked up by the dimension number and property number
						// joined with "!".
						CustomPropertyValue propertyValue = propCache.getPropertyValue(dimensionNumber + "!" + number);
						if (propertyValue == null) {
							errorSet.add(String.format(ResManager.loadKDString("维度%1$s中不存在属性%2$s", "ManagerPermBatchServiceImpl_5", "epm-eb-mservice"), dimensionNumber, number));
							dataIterator.remove();
						} else if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
							errorSet.add(String.format(ResManager.loadKDString("维度%1$s不允许导入属性成员", "ManagerPermBatchServiceImpl_6", "epm-eb-mservice"), dimensionNumber));
							dataIterator.remove();
						} else {
							numberStr = number + "!" + RangeF7PropertyCataEnum.Property.getIndex();
						}
					}
				} else {
					dataIterator.remove();
				}
				// numberStr stays empty for every rejected row, so only accepted rows reach the
				// duplicate check. Example: keys K, K, K. The first goes into the pending set, the
				// second removes it and is marked repeated, and the third hits the repeated set.
				// The first row stays in the list but is skipped in the second pass.
				if (StringUtils.isNotEmpty(numberStr)) {
					// A second occurrence removes the key from the pending set, and any later one
					// stays out of it, so every copy of a duplicated number is dropped, not only the
					// later ones; the second loop then skips all of them.
					if (repeatNumberStr.contains(numberStr) || needInsertNumberStr.remove(numberStr)) {
						repeatNumberStr.add(numberStr);
						errorSet.add(String.format(ResManager.loadKDString("维度%1$s存在%2$s重复数据", "ManagerPermBatchServiceImpl_7", "epm-eb-mservice"), dimensionNumber, number));
						dataIterator.remove();
						continue;
					}
					needInsertNumberStr.add(numberStr);
				}
			}
			// Second pass over the remaining rows. The cache lookups here have no null checks
			// because the first pass already removed missing members and properties.
			for (DimPermPojo[] dimPermPojos : value) {
				DimPermPojo dimPermPojo = dimPermPojos[0];
				boolean isMember = dimPermPojo.isMember();
				String currentNumber = dimPermPojo.getNumber();
				String currentLongNumber = StringUtils.EMPTY;
				boolean needSave = true;
				int level = 0;
				String numberKeyStr;
				String idKeyStr;
				if (isMember) {
					// member.getLevel() assumes this lookup finds the member the first pass
					// accepted through dimension.getMember.
					Member member = modelCache.getMember(dimensionNumber, currentNumber);
					numberKeyStr = currentNumber + "!" + RangeF7PropertyCataEnum.Member.getIndex();
					level = member.getLevel();
					// idKeyStr carries the database id, which is split off when saving, and is the
					// key looked up in refDetailRecordMap.
					idKeyStr = member.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex();
					currentLongNumber = member.getLongNumber();
				} else {
					CustomPropertyValue propertyValue = propCache.getPropertyValue(dimensionNumber + "!" + currentNumber);
					numberKeyStr = currentNumber + "!" + RangeF7PropertyCataEnum.Property.getIndex();
					idKeyStr = propertyValue.getId() + "!" + RangeF7PropertyCataEnum.Property.getIndex();
				}
				// 重复的数据已移出待新增集合，直接跳过
				if (!needInsertNumberStr.contains(numberKeyStr)) {
					continue;
				}
				if (isMember) {
					StringJoiner stringJoiner = new StringJoiner("、");
					// Compares the current member with every other pending member on a different
					// level. Two members are related when one long number starts with the other
					// plus "!". Example: "A!B" and "A!B!C" conflict, but "A!B" and "A!BC" do not,
					// because the "!" blocks a plain prefix match.
					for (Map.Entry<Integer, Map<String, String>> entry : levelLongNumberMap.entrySet()) {
						Integer memberLevel = entry.getKey();
						if (level != memberLevel) {
							Map<String, String> longNumberMap = entry.getValue();
							for (Map.Entry<String, String> longNumberEntry : longNumberMap.entrySet()) {
								String number = longNumberEntry.getKey();
								// Rows dropped as duplicates are not compared. Since each member
								// of a related pair sees the other, both members are rejected.
								if (!needInsertNumberStr.contains(number)) {
									continue;
								}
								String longNumber = longNumberEntry.getValue();
								if (!currentLongNumber.equals(longNumber) && (currentLongNumber.startsWith(longNumber + "!") || longNumber.startsWith(currentLongNumber + "!"))) {
									needSave = false;
									stringJoiner.add(number);
								}
							}
						}
					}
					// Next, stored manager members on other levels are checked. A stored member
					// that is also pending is skipped here, because the pending comparison above
					// already covers it.
					for (Map.Entry<Integer, Map<String, String>> dataEntry : dataMember.entrySet()) {
						Integer memberLevel = dataEntry.getKey();
						if (level != memberLevel) {
							Map<String, String> longNumberMap = dataEntry.getValue();
							for (Map.Entry<String, String> longNumberEntry : longNumberMap.entrySet()) {
								String number = longNumberEntry.getKey();
								String longNumber = longNumberEntry.getValue();
								if (!needInsertNumberStr.contains(number) && !currentLongNumber.equals(longNumber) && (currentLongNumber.startsWith(longNumber + "!") || longNumber.startsWith(currentLongNumber + "!"))) {
									needSave = false;
									stringJoiner.add(number);
								}
							}
						}
					}
					// One message per rejected member, listing every conflicting key joined with
					// "、".
					if (stringJoiner.length() > 0) {
						errorSet.add(String.format(ResManager.loadKDString("维度%1$s的维度成员%2$s与维度成员%3$s权限设置一致且成员间存在上下级关系，请检查。", "ManagerPermBatchServiceImpl_8", "epm-eb-mservice"), dimensionNumber, currentNumber, stringJoiner));
					}
				}
				if (needSave) {
					long entryId = GlobalIdUtil.genGlobalLongId();
					// split[0] is the id part of idKeyStr.
					String[] split = idKeyStr.split("!");
					DimMembPermDetailRecord[] permDetailRecords;
					// The first save for a user or group without a stored record creates the main
					// record. Later rows in this loop reuse it through the else branch.
					if (mainPermRecord == null) {
						long mainId = GlobalIdUtil.genGlobalLongId();
						// The dimension scope wraps the short number in "!"; the model id comes
						// from the modelId field.
						mainPermRecord = new DimMembPermRecord(mainId, modelId, "!" + dimension.getShortNumber() + "!", userOrGroupId, 0L, PermGroupEnum.MANAGER, modifierId, new Timestamp(TimeServiceHelper.now().getTime()));
						permDetailRecords = new DimMembPermDetailRecord[1];
						permDetailRecords[0] = new DimMembPermDetailRecord(mainId, entryId, IDUtils.toLong(split[0]), DimMembPermType.MANAGER.getDivNum(), seq, isMember, 0);
					} else {
						// An existing detail for the same id gets the manager bit ORed into its
						// permission value, keeping any bits it already had. Otherwise a new
						// detail is created at the current seq.
						permDetailRecords = refDetailRecordMap.get(idKeyStr);
						if (permDetailRecords == null) {
							permDetailRecords = new DimMembPermDetailRecord[1];
							permDetailRecords[0] = new DimMembPermDetailRecord(mainPermRecord.getId(), entryId, IDUtils.toLong(split[0]), DimMembPermType.MANAGER.getDivNum(), seq, isMember, 0);
						} else {
							byte permVal = permDetailRecords[0].getPermVal();
							permDetailRecords[0].setPermVal((byte) (permVal | DimMembPermType.MANAGER.getDivNum()));
						}
					}
					insertFlag = true;
					Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
					if (allDetailRecords == null) {
						allDetailRecords = new HashMap<>(16);
						mainPermRecord.setAllDetailRecords(allDetailRecords);
					}
					// Detail records are keyed by their sequence number; new ones start after the
					// highest stored seq, and seq advances after each save so none replaces another.
					allDetailRecords.put(permDetailRecords[0].getSeq(), permDetailRecords);
					// seq advances even when an existing detail was updated under its own stored
					// seq. This leaves gaps, but new keys never collide with stored or earlier new
					// ones.
					seq++;
				}
			}
			// insertFlag spans the whole call, so once any earlier user or group saved a detail,
			// every later non-null main record is added too, including stored ones left unchanged.
			if (mainPermRecord != null && insertFlag) {
				permList.add(mainPermRecord);
			}
		}
	}

	/**
	 * 获取已有管理权限成员的长编码，为了比较已经在数据库中存在的数据
	 */
	private Map<Integer, Map<String, String>> getDataMember(Map<Long, DimMembPermRecord> permRecordMap, long userId, Dimension dimension) {
		// Only the first element of each stored detail array is read. Member details with the
		// manager bit are grouped by level using the same key format as the pending map, so the
		// two can be compared. The userId parameter also receives group ids.
		Map<Integer, Map<String, String>> dataMember = new HashMap<>(16);
		if (permRecordMap != null) {
			DimMembPermRecord dimMembPermRecord = permRecordMap.get(userId);
			if (dimMembPermRecord != null) {
				Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = dimMembPermRecord.getAllDetailRecords();
				for (Map.Entry<Integer, DimMembPermDetailRecord[]> entry : allDetailRecords.entrySet()) {
					DimMembPermDetailRecord[] value = entry.getValue();
					if (value.length != 0) {
						DimMembPermDetailRecord record = value[0];
						byte permVal = record.getPermVal();
						if (record.isMember() && DimMembPermType.MANAGER.hasPerm(permVal)) {
							Member member = dimension.getMember(record.getMemberId());
							Map<String, String> longNumberMap = dataMember.computeIfAbsent(member.getLevel(), v -> new TreeMap<>(String::compareTo));
							longNumberMap.put(member.getNumber() + "!" + RangeF7PropertyCataEnum.Member.getIndex(), member.getLongNumber());
						}
					}
				}
			}
		}
		return dataMember;
	}

	@Override
	public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse dimPermBatchResponse) {
		// The shared checks run first; the permission group is checked only when they pass.
		if (dimPermImportUtil.baseParamsCheck(request, dimPermBatchResponse)) {
			String permGroupEnum = request.getPermGroupEnum();
			// permGroupEnum must equal the string form of the manager group's value; any other
			// value fails with an error message.
			if (!String.valueOf(PermGroupEnum.MANAGER.getValue()).equals(permGroupEnum)) {
				dimPermBatchResponse.setSuccessSave(false);
				dimPermBatchResponse.getBaseErrorMsg().add(ResManager.loadKDString("导入管理权限时未正确设置permGroupEnum为M", "ManagerPermBatchServiceImpl_9", "epm-eb-mservice"));
				return false;
			}
			return true;
		}
		return false;
	}


	@Override
	public DimPermBatchRequest parseObj(String json) {
		try {
            // Malformed JSON is logged and null is returned, so callers must check for null.
            return JSONObject.parseObject(json, DimPermBatchRequest.class);
        } catch (Exception e) {
            log.error("MemberPermBatchServiceImplParseObjError:" + ExceptionUtils.getStackTrace(e), e);
        }
		return null;
	}

	@Override
	public void initCache(Long model, Long bizModel) {
		// Must be called before doBatchSaveDataPerm. The caches feed the dimension, member and
		// property lookups, and modelId is stamped on newly created records.
		this.modelId = model;
		this.modelCache = ModelCacheContext.getOrCreate(modelId);
		this.propCache = MemberPropCacheService.getOrCreate(modelId);

	}

}
