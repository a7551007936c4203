/*
 * Exports members of an entity (organization) dimension to an Excel sheet, extending the base
 * member-export plugin with entity-specific columns. The query keeps only rows whose isoffsetentry
 * is 0 and adds aggregation, org-type, owner, executor and audit fields to the select list.
 * getHeaderData and getAfterHeaderData define the column keys and titles. setSelfDataToBook then
 * fills the cells of each row. Owner, executor and custom-property cells follow one another from
 * the passed cell number. Audit and description cells are placed by looking up their header column
 * in numberRowHeadMap. The org-type column exists only when isNewEbModel() is false, in both the
 * headers and the rows, so these must stay in step.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.DateTimeUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

/**
 * 名称 ：实体导出插件
 */
public class EntityMemberExport extends DimMemberExportBasePlugin {
    public EntityMemberExport(String memberKey, long dimensionId,String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    @Override
    protected QFBuilder getQfilters() {
        // Keeps the base filter and narrows it so members flagged as offset entries are left out
        // of the export.
        QFBuilder builder = super.getQfilters();
        builder.add("isoffsetentry", "=", "0");
        return builder;
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
        // Cells are written in the same order as the header keys from getHeaderData: aggregation
        // first, then org type (old models only), then owner and executor name and number.
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, changeAggoprt(object.getInt("aggoprt")));
        if (!isNewEbModel()) {
            XSSFCell cell4 = row.createCell(cellNum++);
            setCellValue(cell4, changeOrgCata(object));
        }
        XSSFCell cell5 = row.createCell(cellNum++);
        setCellValue(cell5, object.getString("owner.name"));
        XSSFCell cell6 = row.createCell(cellNum++);
        setCellValue(cell6, object.getString("owner.number"));
        XSSFCell cell7 = row.createCell(cellNum++);
        setCellValue(cell7, object.getString("executor.name"));
        XSSFCell cell8 = row.createCell(cellNum++);
        setCellValue(cell8, object.getString("executor.number"));
        //------自定义属性----
        exportCustomProperty(row,cellNum++,object);

        // Audit columns are located through their header entry rather than cellNum, because custom
        // properties add a variable number of cells before them. The four cells are consecutive,
        // matching the four consecutive header keys starting at creator.name.
        Integer creatorRow = numberRowHeadMap.get("creator.name");
        if (creatorRow != null) {
            int rowIndex = creatorRow;
            XSSFCell _cell = row.createCell(rowIndex++);
            setCellValue(_cell, object.getString("creator.name"));

            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, DateTimeUtils.format(DateTimeUtils.parse(object.getDate("createtime")), DateTimeUtils.DEFAULT_FORMAT));

            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, object.getString("modifier.name"));

            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, DateTimeUtils.format(DateTimeUtils.parse(object.getDate("modifytime")), DateTimeUtils.DEFAULT_FORMAT));
        }

        // The description column is added last by getAfterHeaderData, so its position is also
        // taken from the header map.
        Integer descriptionRow = numberRowHeadMap.get("description");
        if (descriptionRow != null) {
            XSSFCell _cell = row.createCell(descriptionRow);
            setCellValue(_cell, object.getString("description"));
        }
    }

    @Override
    protected String getSelectField() {
        // Extends the base field list with every field read in setSelfDataToBook and
        // changeOrgCata; removing one here would make those reads fail or come back empty.
        return super.getSelectField() + ",isinnerorg,isouterorg,simplename,aggoprt," +
                "creator.name,createtime,modifier.name,modifytime,description,owner.name,owner.number,executor.name,executor.number";
    }

    /**
     * These labels are shared by changeOrgCata and the org-type dropdown, so exported values
     * always match one of the dropdown choices.
     */
    private final String INNERORG = ResManager.loadKDString("内部往来组织", "EntityMemberExport_0", "epm-eb-cube", new Object[0]);
    private final String OUTERORG = ResManager.loadKDString("外部往来组织", "EntityMemberExport_1", "epm-eb-cube", new Object[0]);
    private final String NONEORG = ResManager.loadKDString("无", "EntityMemberExport_2", "epm-eb-cube");

    private String changeOrgCata(DynamicObject object) {
        // If both flags are set, inner org wins because it is checked first; neither flag set
        // gives the none label.
        boolean isinnerorg = object.getBoolean("isinnerorg");
        boolean isouterorg = object.getBoolean("isouterorg");
        if (isinnerorg)
            return INNERORG;
        if (isouterorg)
            return OUTERORG;
        return NONEORG;
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        importEntity.setTemplateName(ResManager.loadKDString("组织导出数据", "EntityMemberExport_3", "epm-eb-cube"));
        importEntity.setSheetTitle(ResManager.loadKDString("组织—导出", "EntityMemberExport_4", "epm-eb-cube"));
        importEntity.setSheetNotes(ResManager.loadKDString("鼠标移到灰色标题行，查看字段录入要求。更新时，编码、名称、上级编码不可更改，若不填写则默认不更新。",
                "EntityMemberExport_5", "epm-eb-cube"));
        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        // Dropdown column 4 matches header key "4" (aggregation) and offers add, subtract and
        // ignore.
        comboBoxList.put(4, new String[]{
                ResManager.loadKDString("加(+)", "AccountMemberExport_11", "epm-eb-cube"),
                ResManager.loadKDString("减(-)", "AccountMemberExport_12", "epm-eb-cube"),
                ResManager.loadKDString("忽略(~)", "AccountMemberExport_13", "epm-eb-cube")});
        // Column 5 gets the org-type choices only when the org-type header "5" is also added.
        if (!isNewEbModel())
            comboBoxList.put(5, new String[]{INNERORG, OUTERORG, NONEORG});

        return importEntity;
    }

    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        headerData.put("2", new Header(ResManager.loadKDString("简称", "EntityMemberExport_9", "epm-eb-cube"),
                ResManager.loadKDString("非必填项", "EntityMemberExport_10", "epm-eb-cube")));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "EntityMemberExport_11", "epm-eb-cube"),
                ResManager.loadKDString("非必填项，默认根节点", "EntityMemberExport_12", "epm-eb-cube")));
        headerData.put("4", new Header(ResManager.loadKDString("聚合算法", "EntityMemberExport_13", "epm-eb-cube"),
                ResManager.loadKDString("非必填项，默认加(+)", "EntityMemberExport_14", "epm-eb-cube")));
        if (!isNewEbModel())
           headerData.put("5", new Header(ResManager.loadKDString("往来组织类型", "EntityMemberExport_6", "epm-eb-cube"),
                ResManager.loadKDString("非必填项，默认无", "EntityMemberExport_7", "epm-eb-cube")));
        // Later keys continue from the current map size, e.g. if keys "0" to "5" are present the
        // size is 6, so owner.name gets "6" and owner.number "7".
        int i = headerData.size();
        headerData.put(String.valueOf(i++), new Header("owner.name", ResManager.loadKDString("责任人名称", "EntityMemberExport_22", "epm-eb-cube"),
                ResManager.loadKDString("非必录项，填写对应组织的预算管理负责人", "EntityMemberExport_26", "epm-eb-cube")));
        headerData.put(String.valueOf(i++), new Header("owner.number", ResManager.loadKDString("责任人工号", "EntityMemberExport_23", "epm-eb-cube"),
                ResManager.loadKDString("非必录项，填写对应组织的预算管理负责人", "EntityMemberExport_26", "epm-eb-cube")));
        headerData.put(String.valueOf(i++), new Header("executor.name", ResManager.loadKDString("执行人名称", "EntityMemberExport_24", "epm-eb-cube"),
                ResManager.loadKDString("非必录项，填写对应组织的预算编制任务默认执行人", "EntityMemberExport_27", "epm-eb-cube")));
        headerData.put(String.valueOf(i++), new Header("executor.number", ResManager.loadKDString("执行人工号", "EntityMemberExport_25", "epm-eb-cube"),
                ResManager.loadKDString("非必录项，填写对应组织的预算编制任务默认执行人", "EntityMemberExport_27", "epm-eb-cube")));

        // Stored in the inherited field so the row writer can emit values in the same property
        // order as these headers.
        customProperties = getCustomProperties();
        for (Map.Entry<String, CustomProperty> entry : customProperties.entrySet()) {
            CustomProperty property = entry.getValue();
            headerData.put(String.valueOf(i++), new Header(property.getName(),
                    ResManager.loadKDString("非必填项，默认为空，请填写相应的属性值编码。", "EntityMemberExport_8", "epm-eb-cube")));
        }

        // Audit columns carry a note that they are view-only and ignored on import.
        String postil = ResManager.loadKDString("仅供查看，导入无效。", "EntityMemberExport_19", "epm-eb-cube");
        headerData.put(String.valueOf(i++), new Header("creator.name", ResManager.loadKDString("创建人", "EntityMemberExport_15", "epm-eb-cube"),
                postil));
        headerData.put(String.valueOf(i++), new Header("createtime", ResManager.loadKDString("创建时间", "EntityMemberExport_16", "epm-eb-cube"),
                postil));
        headerData.put(String.valueOf(i++), new Header("modifier.name", ResManager.loadKDString("最后修改人", "EntityMemberExport_17", "epm-eb-cube"),
                postil));
        // Last key in this method, so i is not incremented.
        headerData.put(String.valueOf(i), new Header("modifytime", ResManager.loadKDString("最后修改时间", "EntityMemberExport_18", "epm-eb-cube"),
                postil));

        return headerData;
    }

    @Override
    protected void getAfterHeaderData(Map<String, Header> headerData) {
        super.getAfterHeaderData(headerData);
        // Appends description after whatever the base class adds, using the map size as the next
        // key.
        headerData.put(String.valueOf(headerData.size()), new Header("description", ResManager.loadKDString("说明", "EntityMemberExport_20", "epm-eb-cube"),
                ResManager.loadKDString("非必填项，默认为空，支持导入", "EntityMemberExport_21", "epm-eb-cube")));
    }

}
