/*
 * Exports the members of a user-defined dimension to an Excel workbook. It extends the base member
 * export with an aggregation column, a data-type column and one column per custom property. The
 * extra query fields feed setSelfDataToBook, which writes the two labels and then the
 * custom-property values. The header map, the template drop-down lists and the row writer all rely
 * on the same column positions: aggregation in column 4 and data type in column 5.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

/**
 * description: 用户自定义维度类型
 *
 */

public class UserDefinedMemberExport extends DimMemberExportBasePlugin {
    public UserDefinedMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    @Override
    protected String getSelectField() {
        // Appends to the base field list so that aggoprt and datatype are present on every queried
        // member when setSelfDataToBook reads them.
        return super.getSelectField() + ",datatype,simplename,aggoprt";
    }

    @Override
    protected QFBuilder getQfilters() {
        return super.getQfilters();
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
        // cellNum is a local copy, so the two post-increments move the write position only within
        // this method. With cellNum 4, aggregation goes to column 4, data type to column 5, and
        // exportCustomProperty starts at column 6, which matches the drop-down columns set in
        // getImportEntity.
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, this.changeAggoprt(object.getInt("aggoprt")));

        XSSFCell cell4 = row.createCell(cellNum++);
        setCellValue(cell4, this.changeDataType(object.getInt("datatype")));

        // 导出扩展属性
        this.exportCustomProperty(row, cellNum, object);
    }

    /**
     * Cache of localized data-type labels, filled on the first getDataType call. The array index
     * equals the stored datatype code.
     */
    private String[] DATA_TYPE = null;

    protected String[] getDataType() {
        if (null == DATA_TYPE) {
            DATA_TYPE = new String[]{ResManager.loadKDString("默认", "UserDefinedMemberExport_0", "epm-eb-cube"),
                    ResManager.loadKDString("货币", "UserDefinedMemberExport_1", "epm-eb-cube"),
                    ResManager.loadKDString("数值", "UserDefinedMemberExport_2", "epm-eb-cube"),
                    ResManager.loadKDString("文本", "UserDefinedMemberExport_3", "epm-eb-cube"),
                    ResManager.loadKDString("日期", "UserDefinedMemberExport_4", "epm-eb-cube"),
                    ResManager.loadKDString("比例", "UserDefinedMemberExport_5", "epm-eb-cube"),
                    ResManager.loadKDString("枚举", "UserDefinedMemberExport_6", "epm-eb-cube")};
        }
        return DATA_TYPE;
    }

    private String changeDataType(int value) {
        // Codes at or past the label count fall back to the last label. For example, code 9 with
        // seven labels maps to index 6.
        if (value >= getDataType().length) {
            value = getDataType().length - 1;
        }
        return getDataType()[value];
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        // Both titles are formatted with the dimension name, so each dimension's workbook is
        // labelled separately.
        importEntity.setTemplateName(ResManager.loadResFormat("%s导出数据", "UserDefinedMemberExport_7", "epm-eb-cube", getDimensionName()));
        importEntity.setSheetTitle(ResManager.loadResFormat("%s—导出", "UserDefinedMemberExport_8", "epm-eb-cube", getDimensionName()));
        importEntity.setSheetNotes(ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码、上级编码，不填默认不更新。", "UserDefinedMemberExport_9", "epm-eb-cube"));

        // Keys are column indexes, and each array becomes a drop-down list on the template. The
        // column-5 list repeats getDataType's labels in the same order, so changing one list
        // without the other would make imported choices disagree with exported codes.
        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        comboBoxList.put(4, new String[]{ResManager.loadKDString("加(+)", "AccountMemberExport_11", "epm-eb-cube"), ResManager.loadKDString("减(-)", "AccountMemberExport_12", "epm-eb-cube"), ResManager.loadKDString("忽略(~)", "AccountMemberExport_13", "epm-eb-cube")});
        comboBoxList.put(5, new String[]{ResManager.loadKDString("默认", "UserDefinedMemberExport_0", "epm-eb-cube"), ResManager.loadKDString("货币", "UserDefinedMemberExport_1", "epm-eb-cube"), ResManager.loadKDString("数值", "UserDefinedMemberExport_2", "epm-eb-cube"), ResManager.loadKDString("文本", "UserDefinedMemberExport_3", "epm-eb-cube"), ResManager.loadKDString("日期", "UserDefinedMemberExport_4", "epm-eb-cube"), ResManager.loadKDString("比例", "UserDefinedMemberExport_5", "epm-eb-cube"), ResManager.loadKDString("枚举", "UserDefinedMemberExport_6", "epm-eb-cube")});
        return importEntity;
    }

    /**
     * 获取表头信息
     */
    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        // Keys are column indexes as strings, and the second Header argument is the input hint
        // shown for that column.
        headerData.put("2", new Header(ResManager.loadKDString("简称", "UserDefinedMemberExport_15", "epm-eb-cube"), ResManager.loadKDString("非必填项", "UserDefinedMemberExport_17", "epm-eb-cube")));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "UserDefinedMemberExport_16", "epm-eb-cube"), ResManager.loadKDString("非必填项，默认根节点", "UserDefinedMemberExport_18", "epm-eb-cube")));
        headerData.put("4", new Header(ResManager.loadKDString("聚合算法", "EntityMemberExport_13", "epm-eb-cube"), ResManager.loadKDString("非必填项，默认加(+)", "EntityMemberExport_14", "epm-eb-cube")));
        headerData.put("5", new Header(ResManager.loadKDString("数据类型", "UserDefinedMemberExport_10", "epm-eb-cube"), ResManager.loadKDString("非必填项，默认为默认，系统预留字段", "UserDefinedMemberExport_11", "epm-eb-cube")));
        // Assigns the inherited customProperties field before the loop numbers its columns.
        customProperties = getCustomProperties();
        // Custom-property headers are numbered from the current map size. If the base supplies
        // keys 0 and 1, the map holds six keys here and the first property becomes key 6. Later
        // keys follow the map's iteration order.
        int i = headerData.size();
        for (Map.Entry<String, CustomProperty> entry : customProperties.entrySet()) {
            CustomProperty property = entry.getValue();
            headerData.put(String.valueOf(i), new Header(property.getName(), ResManager.loadKDString("非必录项，默认为空。", "UserDefinedMemberExport_12", "epm-eb-cube")));
            i++;
        }
        return headerData;
    }

}
