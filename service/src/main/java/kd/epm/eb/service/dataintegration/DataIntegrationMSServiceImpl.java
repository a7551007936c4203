/*
 * Starts an inbound data-integration run from a JSON request and answers with a serialized
 * MsResult. executeInTask parses the request into Req, resolves the model by number, looks up the
 * enabled input scheme with that number in the model, and reads the dimensions and views of the
 * scheme's dataset from the model cache. The query mode then picks where filters come from: mode
 * "1" loads a stored execute query, mode "3" loads it and also resolves explicit member criteria,
 * and any other mode uses only the criteria and may ask for old data to be deleted. Everything is
 * packed into an ExecuteCondition and run, and each failure becomes a false MsResult with a
 * message.
 */
package kd.epm.eb.service.dataintegration;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.apiservice.SyncCommonService;
import kd.epm.eb.business.dataintegration.DataIntegrationStart;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.business.dataintegration.entity.ExecuteCondition;
import kd.epm.eb.business.dataintegration.service.DataIntegrationService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.service.entity.MsResult;

import org.apache.commons.lang3.StringUtils;

public class DataIntegrationMSServiceImpl implements DataIntegrationMSService {

	private static final Log log=LogFactory.getLog(DataIntegrationMSServiceImpl.class);

	public String executeInTask(String json) {
		log.info("executeInTask param:"+json);
		try {
			// executeCriteria starts as an empty map in Req; a blank model number or scheme number
			// ends the call before any lookup is made.
			Req req=JSON.parseObject(json,Req.class);
			if(StringUtils.isAnyBlank(req.getModelNumber(),req.getNumber())){
				return JSONUtils.toString(new MsResult(false,"error param"));
			}

			DynamicObject model=SyncCommonService.getInstance().getModelObj(req.getModelNumber());
			long modelId= model.getLong("id");

			IModelCacheHelper modelCache= ModelCacheContext.getOrCreate(modelId);

			// The scheme must match all four conditions (the given number, this model, type input,
			// status true); when nothing matches, the result is reported as an invalid number.
			QFilter qFilter=new QFilter("number","=",req.getNumber());
			qFilter.and("modelid","=",modelId);
			qFilter.and("type","=","input");
			qFilter.and("status","=", true);
			DynamicObject inObj= QueryServiceHelper.queryOne("eb_integration","id,number,name,status,modelid.id,triggerid.id,datasetid",qFilter.toArray());
			if(inObj==null){
				return JSONUtils.toString(new MsResult(false,"invalid number"));
			}
			long datasetid= inObj.getLong("datasetid");


			// replaceMembers is filled by checkAndSelectFilterMembers in mode "3" and in the
			// default mode and stays empty in mode "1"; dataIntegrationQueryList stays null in the
			// default mode.
			Map<String, List<Member>> replaceMembers=new HashMap<>(16);
			List<DataIntegrationQuery> dataIntegrationQueryList=null;
			ExecuteCondition executeCondition=new ExecuteCondition();

			// Both maps are keyed by dimension number and scoped to the scheme's dataset, so
			// member lookups below resolve within the view bound to each dimension.
			Map<String, Dimension> dimensionMap= modelCache.getDimensionMap(datasetid);
			Map<String, Long> views=modelCache.getViewsByDataSet(datasetid);

			// 判断执行方式,并取过滤条件
			if(StringUtils.equals(req.getQueryModel(),"1")) {
				// 读取执行查询定义
				DynamicObject exeQuery=getExeQuery(req,inObj);
				if(exeQuery==null){
					return JSONUtils.toString(new MsResult(false,"invalid executeQueryNumber"));
				}
				dataIntegrationQueryList= DataIntegrationService.getDataIntegrationQueryList(exeQuery,modelCache,views);
			}else if(StringUtils.equals(req.getQueryModel(),"3")){
				// 读取执行查询定义
				DynamicObject exeQuery=getExeQuery(req,inObj);
				if(exeQuery==null){
					return JSONUtils.toString(new MsResult(false,"invalid executeQueryNumber"));
				}
				dataIntegrationQueryList= DataIntegrationService.getDataIntegrationQueryList(exeQuery,modelCache,views);
				// 取映射成员,
				Map<String,List<String>> executeCriteria=req.getExecuteCriteria();
				String checkResult=checkAndSelectFilterMembers(executeCriteria,replaceMembers,dimensionMap,views,false);
				if(checkResult!=null){
					return checkResult;
				}
			}else{
				// 取映射成员,

				Map<String,List<String>> executeCriteria=req.getExecuteCriteria();
				// Only the exact string "1" turns deletion on; with it, every dataset dimension
				// must appear in the criteria, so a request naming 3 of 4 dimensions is rejected
				// with the missing one listed.
				boolean del=StringUtils.equals(req.getDeleteOldData(),"1");
				String checkResult=checkAndSelectFilterMembers(executeCriteria,replaceMembers,dimensionMap,views,del);
				if(checkResult!=null){
					return checkResult;
				}
				executeCondition.setDelOldData(del);
			}

			executeCondition.setFilters(dataIntegrationQueryList);
			// The run targets exactly this one scheme id, and setOut is false, alongside the
			// input-type filter used to find the scheme.
			executeCondition.setTargetSchemeIds(Collections.singleton(inObj.getLong("id")));
			executeCondition.setModelId(modelId);
			executeCondition.setBizModelId(DatasetServiceHelper.getBusModelIdByDataset(datasetid));
			// A new global id is generated on each call and used as the action id of this run.
			executeCondition.setActionId(GlobalIdUtil.genGlobalLongId());
			executeCondition.setReplaceMembers(replaceMembers);
			executeCondition.setOut(false);
			// Success is reported once run() returns without throwing.
			DataIntegrationStart.getInstance(executeCondition).run();
			return JSONUtils.toString(new MsResult());
		}catch (Exception e){
			log.error(e);
			return JSONUtils.toString(new MsResult(false,e.getMessage()));
		}
	}

	/**
	 * Resolves the request's member numbers into cached Members per dimension and fills
	 * filterMembers. It returns null on success, or a serialized error for the first bad dimension
	 * or member. A null criteria map is checked as an empty one.
	 */
	private String checkAndSelectFilterMembers(Map<String,List<String>> executeCriteria, Map<String, List<Member>> filterMembers,
											   Map<String, Dimension> dimensionMap,Map<String, Long> views, boolean checkForDel){
		if(executeCriteria==null){
			executeCriteria=Collections.emptyMap();
		}
		if(executeCriteria!=null){
			// checkedDimNum starts with every dataset dimension number and loses each one named in
			// the criteria; whatever remains are dimensions given no filter members.
			Set<String> checkedDimNum=new HashSet<>(dimensionMap.keySet());
			for(Map.Entry<String,List<String>> entry:executeCriteria.entrySet()){

				String dim=entry.getKey();
				Dimension dimension=dimensionMap.get(dim);
				if(dimension==null){
					return JSONUtils.toString(new MsResult(false,"invalid dimNumber:"+dim));
				}
				// viewId is null when the dimension has no view in this dataset, and it is passed
				// to getMember as it is.
				Long viewId=views.get(dim);
				List<String> memList=entry.getValue();
				if(memList.isEmpty()){
					return JSONUtils.toString(new MsResult(false,"empty Members:"+dim));
				}
				List<Member> members=new ArrayList<>(memList.size());
				// Every number must resolve; one unknown member rejects the whole request, and
				// dimensions already put into filterMembers stay there.
				for(String mem:memList){
					Member member=dimension.getMember(viewId,mem);
					if(member==null){
						return JSONUtils.toString(new MsResult(false,"invalid Member:"+mem));
					}
					members.add(member);
				}
				filterMembers.put(dim,members);
				checkedDimNum.remove(dim);
			}
			// 检测维度是否都录了过滤成员
			if(checkForDel && checkedDimNum.size()>0){
				return JSONUtils.toString(new MsResult(false,"dimension "+checkedDimNum+" must have members"));
			}
		}
		return null;
	}

	/**
	 * Finds the stored execute query by its number within the given scheme, so equal numbers under
	 * other schemes are not picked; executeInTask treats a null result as an invalid execute query
	 * number.
	 */
	public DynamicObject getExeQuery(Req req,DynamicObject inObj){
		QFilter qFilter=new QFilter("integrationid","=",inObj.getLong("id"));
		qFilter.and("number","=",req.getExecuteQueryNumber());
		return QueryServiceHelper.queryOne("eb_integration_query","id,number,name,queryjson,datasetid,integrationid,isdeletedata",qFilter.toArray());
	}

	/**
	 * Request body bound by fastjson; queryModel selects the filter source ("1", "3" or anything
	 * else) and deleteOldData equal to "1" asks for deletion in the default mode.
	 */
	public static class Req{
		private String modelNumber;
		private String number;
		private String queryModel;
		private String executeQueryNumber;
		private Map<String,List<String>> executeCriteria=new HashMap<>(16);
		private String deleteOldData;

		public String getModelNumber() {
			return modelNumber;
		}

		public void setModelNumber(String modelNumber) {
			this.modelNumber = modelNumber;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getQueryModel() {
			return queryModel;
		}

		public void setQueryModel(String queryModel) {
			this.queryModel = queryModel;
		}

		public String getExecuteQueryNumber() {
			return executeQueryNumber;
		}

		public void setExecuteQueryNumber(String executeQueryNumber) {
			this.executeQueryNumber = executeQueryNumber;
		}

		public String getDeleteOldData() {
			return deleteOldData;
		}

		public void setDeleteOldData(String deleteOldData) {
			this.deleteOldData = deleteOldData;
		}

		public Map<String, List<String>> getExecuteCriteria() {
			return executeCriteria;
		}

		public void setExecuteCriteria(Map<String, List<String>> executeCriteria) {
			this.executeCriteria = executeCriteria;
		}
	}




}
