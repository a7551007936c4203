/*
 * Shared base for the analysis service: each response is a map keyed by AnalysisConstant names
 * that is filled in and then serialized to JSON. A response starts from getDefaultReturnData,
 * which stamps a version value. The verify methods and exception handlers record a localized
 * message under the error key, and a subclass checks the boolean from verifyModelId or
 * verifyDimensionId before doing its own lookups. Both verify methods run the same two steps:
 * reject an empty id, then convert it to a long and check that a row with that id exists in the
 * matching entity.
 */
package kd.epm.eb.service.analysis;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**

 * @desc   AnalysisService抽象公共类

 */

public abstract class AbstractAnalysisServiceImpl {

	private static final Log log = LogFactory.getLog(AbstractAnalysisServiceImpl.class);


	// 构建默认的返回数据
	protected Map<String, Object> getDefaultReturnData(String lastUpdateVersion){
		// An empty or missing version is replaced by the current System.nanoTime value as text, so
		// every response built here carries a lastUpdateVersion even when the caller supplies
		// none.
		if(StringUtils.isEmpty(lastUpdateVersion)){
			lastUpdateVersion = String.valueOf(System.nanoTime());
		}
		Map<String, Object> returnData = new HashMap<String, Object>();
		returnData.put(AnalysisConstant.LAST_UPDATE_VERSION_KEY, lastUpdateVersion);
		return returnData;
	}


	// 将返回的数据转化为JSON格式的字符串
	protected String getJSONData(Map<String, Object> returnData){
		return SerializationUtils.toJsonString(returnData);
	}


	// 异常处理--直接追加错误信息
	protected void dealException(Exception ex, StringBuilder errMsg){
		// The full stack trace goes only to the log, and the caller sees just the formatted
		// message; a null exception message becomes an empty string so the %1 placeholder is still
		// filled.
		log.error("AnalysisServiceImpl-error:", CommonServiceHelper.getStackTraceStr(ex));
		errMsg.append(ResManager.loadResFormat("轻分析服务接口错误(%1)，请检查。", "AbstractAnalysisServiceImpl_0", "epm-eb-mservice",
				new Object[] {ex.getMessage() != null ? ex.getMessage() : ""}));
	}


	// 异常处理--将错误信息写入返回数据
	protected void dealException(Exception ex, Map<String, Object> returnData){
		log.error("AnalysisServiceImpl-error:", CommonServiceHelper.getStackTraceStr(ex));
		// Overwrites any earlier error under the error key, whereas the StringBuilder overload
		// appends.
		returnData.put(AnalysisConstant.ERROR_KEY, ResManager.loadResFormat("轻分析服务接口错误(%1)，请检查。", "AbstractAnalysisServiceImpl_0", "epm-eb-mservice",
				new Object[] {ex.getMessage() != null ? ex.getMessage() : ""}));
	}


	// 校验模型id
	protected boolean verifyModelId(String modelId, Map<String, Object> returnData){
		StringBuilder errMsg = new StringBuilder();
		// 参数有效性校验
		if(StringUtils.isEmpty(modelId)){
			errMsg.append(ResManager.loadKDString("体系id参数不能为空，请检查。", "AbstractAnalysisServiceImpl_1", "epm-eb-mservice", new Object[0]));
		}
		// 数据有效性校验
		if(errMsg.length() == 0){
			try{
				Long _modelId =IDUtils.toLong(modelId);
				if(!QueryServiceHelper.exists("epm_model", _modelId)){
					errMsg.append(ResManager.loadKDString("不存在指定id的预算体系，请检查。", "AbstractAnalysisServiceImpl_2", "epm-eb-mservice", new Object[0]));
				}
			}catch(Exception ex){
				dealException(ex, errMsg);
			}
		}

		boolean result = true;
		// Any collected message marks the id invalid and is written to the response; returnData is
		// left untouched when the check passes.
		if(errMsg.length() > 0){
			returnData.put(AnalysisConstant.ERROR_KEY, errMsg.toString());
			result = false;
		}
		return result;
	}


	// 校验维度id
	protected boolean verifyDimensionId(String dimensionId, Map<String, Object> returnData){
		StringBuilder errMsg = new StringBuilder();
		// 参数有效性校验
		if(StringUtils.isEmpty(dimensionId)){
			errMsg.append(ResManager.loadKDString("维度id参数不能为空，请检查。", "AbstractAnalysisServiceImpl_4", "epm-eb-mservice", new Object[0]));
		}
		// 数据有效性校验
		if(errMsg.length() == 0){
			try{
				Long _dimensionId =IDUtils.toLong(dimensionId);
				if(!QueryServiceHelper.exists("epm_dimension", _dimensionId)){
					errMsg.append(ResManager.loadKDString("不存在指定id的预算维度，请检查。", "AbstractAnalysisServiceImpl_5", "epm-eb-mservice", new Object[0]));
				}
			}catch(Exception ex){
				dealException(ex, errMsg);
			}
		}

		boolean result = true;
		if(errMsg.length() > 0){
			returnData.put(AnalysisConstant.ERROR_KEY, errMsg.toString());
			result = false;
		}
		return result;
	}
}
