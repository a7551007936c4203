/*
 * Exports account-dimension members to an Excel sheet by extending the base member export with
 * account columns and, in bgmd mode, a restriction to one dataset. getSelectField widens the
 * queried fields and getQfilters narrows the rows. setSelfDataToBook then writes the aggregation,
 * account type, debit/credit and metric cells from the given cellNum, followed by custom
 * properties. Display texts come from lookup maps built lazily and cached on the instance.
 * changeMetric runs one query on first use and caches a comma-joined metric list per account id.
 * getImportEntity and getHeaderData describe the template headers and drop-down lists, keyed by
 * column index.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class AccountMemberExport extends DimMemberExportBasePlugin {

	/**
	 * Filters both the ORM query and the metric SQL when isBgmd() is true; the metric cache is
	 * built only once, so changing this through setDataSet after the first changeMetric call does
	 * not refresh it.
	 */
	private Long dataSet;

	public AccountMemberExport(String memberKey, Long dimensionId, String dimensionNumber, String dimensionName, String appid, Long modelid, Long dataset) {
		super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
		this.dataSet = dataset;
	}

	@Override
	protected DynamicObjectCollection getExportData() {
		return super.getExportData();
	}

	protected QFBuilder getQfilters(){
		QFBuilder builder = super.getQfilters();
		if(this.isBgmd()) {

			// Only bgmd models are limited to the configured dataset; other models export members
			// of every dataset that the base filters allow.
			builder.add(new QFilter("dataset", "=", this.dataSet));
		}
		return builder;
	}

	@Override
	protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap){

		// 聚合公式
		XSSFCell cell3 = row.createCell(cellNum++);
		// Each createCell uses cellNum and then increments it, so the cells fill consecutive
		// columns left to right in this order, and custom properties start right after the metric
		// cell.
		setCellValue(cell3, this.changeAggoprt(object.getInt("aggoprt")));

		// 科目类型
		XSSFCell cell4 = row.createCell(cellNum++);
		setCellValue(cell4, this.changeAccountType(object.getString("accounttype")));

		// 借贷方向
		XSSFCell cell5 = row.createCell(cellNum++);
		setCellValue(cell5, this.changeDrcrdirect(object.getString("drcrdirect")));

		XSSFCell cell6 = row.createCell(cellNum++);
		// The metric cell is created even when changeMetric returns null, so custom property
		// columns keep the same position in every row.
		setCellValue(cell6, this.changeMetric(object));

		// 自定义属性
		this.exportCustomProperty(row, cellNum, object);
	}
	@Override
	protected String getSelectField(){
		// The extra fields must include everything setSelfDataToBook reads from the object; the
		// values are appended to the base field list, which is comma-separated.
		return super.getSelectField()+ ",aggoprt,accounttype,drcrdirect,storagetype,simplename";
	}



	private Map<String, String> accountType = null;
	/**
	 * Used for any code that is not in the account type map, including null, because
	 * HashMap.get(null) simply returns null here.
	 */
	private final String DEF_ACCOUNTTYPE = ResManager.loadKDString("统计类","AccountMemberExport_1","epm-eb-cube",new Object[0]); // 默认值为 统计类
	protected Map<String,String> getAccountType(){
		if (accountType==null){
			accountType = new HashMap<>();
			// Only code "50" maps to the financial label; any other code, for example "10", falls
			// back to DEF_ACCOUNTTYPE.
			accountType.put("50",ResManager.loadKDString("财务类","AccountMemberExport_0","epm-eb-cube",new Object[0]));
		}
		return accountType;
	}
	public String changeAccountType(String value){
		String _accountType = getAccountType().get(value) ;
		if (_accountType == null){
			_accountType = DEF_ACCOUNTTYPE;
		}
		return _accountType;
	}


	private Map<String, String> drcrdirectMap = null;
	/**
	 * Fallback direction for any code other than "5" or "6", including null.
	 */
	private final String DEF_DRCRDIRECT = ResManager.loadKDString("无","AccountMemberExport_4","epm-eb-cube",new Object[0]); // 默认值为 无
	protected 	Map<String,String> getDrcrdirect(){
		if (drcrdirectMap==null){
			drcrdirectMap = new HashMap<>();
			drcrdirectMap.put("5",ResManager.loadKDString("借","AccountMemberExport_2","epm-eb-cube",new Object[0]));
			drcrdirectMap.put("6",ResManager.loadKDString("贷","AccountMemberExport_3","epm-eb-cube",new Object[0]));
		}
		return drcrdirectMap;
	}
	public String changeDrcrdirect(String value){
		String _drcrdirect = getDrcrdirect().get(value) ;
		if (_drcrdirect == null){
			_drcrdirect = DEF_DRCRDIRECT;
		}
		return _drcrdirect;
	}
	/**
	 * Codes "1", "2" and "3" map to their own labels; every other value, null included, yields the
	 * label text.
	 */
	public String changeStorageType(String value){
		if("1".equals(value))// 汇总值
			return  ResManager.loadKDString("汇总值","AccountMemberExport_5","epm-eb-cube",new Object[0]);
		if("2".equals(value))// 存储值
			return  ResManager.loadKDString("存储值","AccountMemberExport_6","epm-eb-cube",new Object[0]);
		if("3".equals(value))// 关联值
			return  ResManager.loadKDString("关联值","AccountMemberExport_7","epm-eb-cube",new Object[0]);
		// 标签
		return ResManager.loadKDString("标签","AccountMemberExport_8","epm-eb-cube",new Object[0]);
	}

	private Map<Long, String> accountMetricMap = null;

	public String changeMetric(DynamicObject object){
		// Returns early in this mode without building the cache, so no query runs at all.
		if(this.isEb() && !this.isNewBg()) return null;
		if(accountMetricMap == null) {
			SqlBuilder sql = new SqlBuilder();
			// Joins each account to its metrics through the account-metric link table, restricted
			// to this model and, in bgmd mode, to the dataset.
			sql.append("select t.fid, m.fnumber from t_eb_structofaccount t " +
					"join t_eb_accountmetric am on t.fid = am.fid " +
					"join t_eb_structofmetric m on m.fid = am.fmetric " +
					"where t.fmodelid = ?", modelid);
			if (this.isBgmd()) {
				sql.append(" and t.fdataset = ?", dataSet);
			}
			Map<Long, Set<String>> _accountMap = Maps.newLinkedHashMap();
			try(DataSet ds = DB.queryDataSet("queryAccountMetric", BgBaseConstant.epm, sql)){
				if(ds != null){
					for (Row row : ds) {
						// Groups rows by account id; the LinkedHashSet keeps first-seen order and
						// drops repeats, so rows (1,A),(1,B),(1,A) give "A,B" for account 1.
						Set<String> _metrics = _accountMap.computeIfAbsent(row.getLong("fid"), f->Sets.newLinkedHashSet());
						_metrics.add(row.getString("fnumber"));
					}
				}
			}
			// Assigned even when the query returns nothing, so an empty result is not queried
			// again and every account then gets null.
			this.accountMetricMap = Maps.newLinkedHashMap();
			if(!_accountMap.isEmpty()){
				for (Map.Entry<Long, Set<String>> entry : _accountMap.entrySet()) {
					accountMetricMap.put(entry.getKey(), String.join(",", entry.getValue()));
				}
			}
		}
		// Looks up by the member's own id; an account with no linked metric gets null.
		return this.accountMetricMap.get(object.getLong("id"));
	}

	public Long getDataSet() {
		return dataSet;
	}

	public void setDataSet(Long dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	public ImportEntity getImportEntity() {
		ImportEntity importEntity = super.getImportEntity();
		importEntity.setSheetNotes(
				ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码，不填默认不更新。", "DimMemberExportBasePlugin_5", "epm-eb-cube", new Object[0]));
		importEntity.setTemplateName(
				ResManager.loadKDString("科目导出数据","AccountMemberExport_9","epm-eb-cube",new Object[0]));
		importEntity.setSheetTitle(
				ResManager.loadKDString("科目—导出","AccountMemberExport_10","epm-eb-cube",new Object[0]));

		Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
		// Drop-down keys are column indexes and must match header keys "4", "5" and "6" in
		// getHeaderData.
		comboBoxList.put(4, new String[]{
						ResManager.loadKDString("加(+)","AccountMemberExport_11","epm-eb-cube",new Object[0]),
						ResManager.loadKDString("减(-)","AccountMemberExport_12","epm-eb-cube",new Object[0]),
						ResManager.loadKDString("忽略(~)","AccountMemberExport_13","epm-eb-cube",new Object[0])});
		comboBoxList.put(5, new String[]{ResManager.loadKDString("财务类","AccountMemberExport_0","epm-eb-cube",new Object[0]), ResManager.loadKDString("统计类","AccountMemberExport_1","epm-eb-cube",new Object[0])});
		comboBoxList.put(6, new String[]{ResManager.loadKDString("无","AccountMemberExport_4","epm-eb-cube",new Object[0]), ResManager.loadKDString("借","AccountMemberExport_2","epm-eb-cube",new Object[0]), ResManager.loadKDString("贷","AccountMemberExport_3","epm-eb-cube",new Object[0])});
		return importEntity;
	}

	@Override
	protected Map<String, Header> getHeaderData() {
		Map<String, Header> headerData = super.getHeaderData();
		headerData.put("2", new Header(ResManager.loadKDString("简称","AccountMemberExport_25","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项","AccountMemberExport_27","epm-eb-cube",new Object[0])));
		headerData.put("3", new Header(ResManager.loadKDString("上级编码","AccountMemberExport_26","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认根节点","AccountMemberExport_28","epm-eb-cube",new Object[0])));
		headerData.put("4", new Header(ResManager.loadKDString("聚合算法","AccountMemberExport_14","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认+","AccountMemberExport_15","epm-eb-cube",new Object[0])));
		headerData.put("5", new Header(ResManager.loadKDString("科目类型","AccountMemberExport_16","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认财务类","AccountMemberExport_17","epm-eb-cube",new Object[0])));
		headerData.put("6", new Header(ResManager.loadKDString("借贷","AccountMemberExport_18","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认无","AccountMemberExport_19","epm-eb-cube",new Object[0])));
		// The metric header is added only for bgmd or new EB models.
		if(isBgmd() || NewEbAppUtil.isNewEbModel(getModelid())){
			headerData.put("7", new Header(ResManager.loadKDString("度量","AccountMemberExport_22","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认随科目类型变化，如若导入多个度量，请用英文逗号(,)隔开","AccountMemberExport_23","epm-eb-cube",new Object[0])));
		}
		customProperties = getCustomProperties();
		// Custom property headers are numbered from the current map size, so with eight entries
		// the first property gets key "8"; this relies on the earlier keys running contiguously
		// from zero. customProperties is the inherited field and is refreshed here.
		int i = headerData.size();
		for(Map.Entry<String,CustomProperty> entry:customProperties.entrySet()){
			CustomProperty property = entry.getValue();
			headerData.put(String.valueOf(i),new Header(property.getName(),ResManager.loadKDString("非必填项，默认为空，请填写相应的属性值编码。","EntityMemberExport_8","epm-eb-cube",new Object[0])));
			i++;
		}

		return headerData;
	}
}
