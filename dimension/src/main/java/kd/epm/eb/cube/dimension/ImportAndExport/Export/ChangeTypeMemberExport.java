/*
 * Exports change-type dimension members to Excel on top of the base member export, adding one
 * aggregation column. In bgmd mode rows are limited to one view. The aggoprt field is selected and
 * written as display text at cellNum. The template gets short-name, parent-number and aggregation
 * headers, plus a matching add/subtract/ignore drop-down at column 4.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class ChangeTypeMemberExport extends DimMemberExportBasePlugin {

	/**
	 * Restricts exported rows only when isBgmd() is true; for other models it is ignored.
	 */
	private Long viewId;

	public ChangeTypeMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid, Long viewId) {
		super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
		this.viewId = viewId;
	}

	protected QFBuilder getQfilters(){
		QFBuilder qfilters = super.getQfilters();
		if(this.isBgmd()){
			// Added to the base filters, so a member must satisfy both the base conditions and
			// this view.
			qfilters.add("view", "=", viewId);
		}
		return qfilters;
	}

	@Override
	protected String getSelectField(){
		// aggoprt has to be selected here because setSelfDataToBook reads it from every exported
		// object.
		return super.getSelectField()+",aggoprt,simplename";
	}

	@Override
	protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap){
		// 聚合公式
		XSSFCell cell3 = row.createCell(cellNum++);
		// Converts the stored aggregation code into the same display text that the drop-down at
		// column 4 offers.
		setCellValue(cell3, this.changeAggoprt(object.getInt("aggoprt")));
	}

	@Override
	public ImportEntity getImportEntity() {
		ImportEntity importEntity = super.getImportEntity();
		importEntity.setTemplateName(
				ResManager.loadKDString("变动类型成员导出成功。","ChangeTypeMemberExport_7","epm-eb-cube",new Object[0]));
		importEntity.setSheetTitle(
				ResManager.loadKDString("变动类型—导出","ChangeTypeMemberExport_8","epm-eb-cube",new Object[0]));

		Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
		// Index 4 must match the aggregation header key "4" set in getHeaderData.
		comboBoxList.put(4, new String[]{
						ResManager.loadKDString("加(+)","ChangeTypeMemberExport_9","epm-eb-cube",new Object[0]),
						ResManager.loadKDString("减(-)","ChangeTypeMemberExport_10","epm-eb-cube",new Object[0]),
						ResManager.loadKDString("忽略(~)","ChangeTypeMemberExport_11","epm-eb-cube",new Object[0])});

		return importEntity;
	}

	@Override
	protected Map<String, Header> getHeaderData() {
		Map<String, Header> headerData = super.getHeaderData();
		// Map.put replaces any entry the base already holds under these keys, so these labels and
		// hints win.
		headerData.put("2", new Header(ResManager.loadKDString("简称","AccountMemberExport_25","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项","AccountMemberExport_27","epm-eb-cube",new Object[0])));
		headerData.put("3", new Header(ResManager.loadKDString("上级编码","AccountMemberExport_26","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认根节点","AccountMemberExport_28","epm-eb-cube",new Object[0])));
		headerData.put("4", new Header(ResManager.loadKDString("聚合算法","ChangeTypeMemberExport_12","epm-eb-cube",new Object[0]), ResManager.loadKDString("非必填项，默认+","ChangeTypeMemberExport_13","epm-eb-cube",new Object[0])));
		return headerData;
	}
}
