/*
 * Exports one dimension's members to an Excel sheet built from the same header layout that the
 * import template uses, and returns a temporary download URL. exportData drives the flow: it
 * builds the workbook from getImportEntity, queries the members with getQfilters and
 * getSelectField, and keeps only those the user manages. It then links them into a tree by parent
 * number and writes one row per member, depth first, from row 3 on. Header maps, the dimension,
 * caches and app flags are created lazily on first use and then reused for the life of the object.
 * Subclasses extend it through getHeaderData, getAfterHeaderData, setSelfDataToBook,
 * getSelectField and getQfilters.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.AppUtil;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DimMemberExportBasePlugin{

    private static final Log log = LogFactory.getLog(DimMemberExportBasePlugin.class);

    /**
     * Entity name of the member records; it is used both as the query source and as the type of
     * the synthetic root object.
     */
    protected String memberKey;
    protected long dimensionId;
    protected String dimensionNumber;
    protected String dimensionName;
    protected String appid;
    protected long modelid;

    /**
     * Built once by getImportEntity; the same instance also gives the template name used for the
     * output file.
     */
    protected ImportEntity importData;

    /**
     * Cached result of queryDimCustomProperties, filled only when isBgmd is true.
     */
    protected Map<String,CustomProperty> customProperties;

    public DimMemberExportBasePlugin(String memberKey,long dimensionId,String dimensionNumber,String dimensionName,String appid,long modelid){
        this.memberKey=memberKey;
        this.dimensionId=dimensionId;
        this.dimensionNumber=dimensionNumber;
        this.dimensionName=dimensionName;
        this.appid=appid;
        this.modelid=modelid;
    }

    /**
     * Returns the URL from writeFile. Any failure, including the two "nothing to export" checks
     * below, ends up as a KDBizException, and the timing stats are logged on every path.
     */
    public String exportData(){

        LogStats stats = new LogStats("budget-export-log : ");
        stats.addInfo("begin-export.");

        try {
            XSSFWorkbook xssfWorkbook=getXSSFWorkbook();
            if(xssfWorkbook==null){
                throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员。",
                        "DimMemberExportBasePlugin_0", "epm-eb-cube", new Object[0]));
            }

            DynamicObjectCollection exportData=getExportData();
            // An empty permission set leaves nothing, so a user without manager rights on the
            // dimension gets the same error as an empty dimension.
            exportData = filterMemberPermission(exportData);
            if(exportData==null || exportData.isEmpty()){
                throw new KDBizException(ResManager.loadKDString("没有可导出的数据或者没有当前维度的管理权限。",
                        "DimMemberExportBasePlugin_1", "epm-eb-cube", new Object[0]));
            }

            MemberTreeNode root=buildTree(exportData);

            // Only the real members below the synthetic root are written, so the dimension itself
            // never gets a row; rows before index 3 are left as the template made them.
            setDataToBook(root.getChilden(),3,xssfWorkbook.getSheetAt(0));

            try {
                String name=getImportEntity().getTemplateName();
                return writeFile(xssfWorkbook,name);
            } catch (IOException ex) {
                throw new KDException(ex,BosErrorCode.systemError);
            }

        } catch (Exception e) {
            // An exception with no message is reported as its stack trace text, so the user never
            // gets a blank error.
            String tip= StringUtils.isEmpty(e.getMessage())?Arrays.toString(e.getStackTrace()):e.getMessage();
            throw new KDBizException(tip);
        }finally {
            stats.addInfo("end-export.");
            log.info(stats.toString());
        }
    }

    /**
     * Writes each node and then its whole subtree, and returns the next free row index so that
     * siblings continue below it. For example, with A(children B, C) and D, starting at row 3, the
     * rows are A=3, B=4, C=5, D=6, and 7 is returned.
     */
    private int setDataToBook(List<MemberTreeNode> children,int rowIndex,XSSFSheet firstSheet){
        Map<String,Header> finalHeaderData=getFinalHeaderData();
        Map<String,Integer> numberRowHeadMap=new HashMap<>(16);
        for (Map.Entry<String,Header> headerEntry : finalHeaderData.entrySet()) {
            String columnNum=headerEntry.getValue().getColumnNum();
            if(StringUtils.isNotEmpty(columnNum)){
                // Maps a header's columnNum to its column position. This relies on every header
                // key being a numeric string, which holds for the keys made in getHeaderData and
                // getFinalHeaderData.
                numberRowHeadMap.put(columnNum, Integer.parseInt(headerEntry.getKey()));
            }
        }
        for(MemberTreeNode node : children){
            writeRow(rowIndex,firstSheet,node.getSelf(),numberRowHeadMap);
            rowIndex++;
            // sort() re-sorts the children by dseq only. List sorting is stable, so ties keep the
            // dseq-then-number order from allSort, and the subtrees of parentless members, which
            // allSort never reached, still get a dseq order.
            rowIndex=setDataToBook(node.sort().getChilden(),rowIndex,firstSheet);
        }
        return rowIndex;
    }


    private IModelCacheHelper modelCacheHelper=null;
    /**
     * One helper per instance, looked up by modelid at the first call.
     */
    public IModelCacheHelper getModelCacheHelper(){
        if(modelCacheHelper==null){
            modelCacheHelper=ModelCacheContext.getOrCreate(this.getModelid());
        }
        return modelCacheHelper;
    }
    private Dimension dimension=null;
    /**
     * The first dimension found is kept, and later calls return it whatever number is passed.
     */
    public Dimension getDimension(String dimensionNumber){
        if(dimension==null){
            dimension=getModelCacheHelper().getDimension(dimensionNumber);
        }
        return dimension;
    }

    /**
     * Columns 0-3 are fixed as number, name, simplename and parent number; simplename only where the
     * export selects it, as the base headers have no column for it. Subclass data starts after them,
     * and the disable flag goes to whatever column the "disable" header landed in.
     */
    protected void writeRow(int rowIndex,XSSFSheet firstSheet,DynamicObject object,Map<String,Integer> numberRowHeadMap){
        XSSFRow row = firstSheet.createRow(rowIndex);

        // After the fixed cells, cellNum is 3, or 4 when the record carries simplename; subclasses
        // continue writing from that column.
        int cellNum = 0;
        XSSFCell cell0 = row.createCell(cellNum++);
        setCellValue(cell0, object.getString("number"));

        XSSFCell cell1 = row.createCell(cellNum++);
        setCellValue(cell1, object.getString("name"));

        if (object.containsProperty("simplename")) {
            XSSFCell cell2 = row.createCell(cellNum++);
            setCellValue(cell2, object.getString("simplename"));
        }

        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, object.getString("parent.number"));

        /**
         * 不同维度个性化数据写入
         */
        setSelfDataToBook(row, cellNum, object,numberRowHeadMap);

        /**
         * 启用禁用写入表头中"disable"所在的列
         */
        String dimensionNumber = this.getDimensionNumber();
        Dimension dimension=getDimension(dimensionNumber);
        // Same condition as the one that adds the "disable" header in getFinalHeaderData, so the
        // column looked up below exists exactly when this branch runs.
        if( (Dimension.DISABLE_DIMS.contains(dimensionNumber) || dimension != null && !dimension.isPreset()) ) {
            // Found only if the header added in getFinalHeaderData reports "disable" as its
            // columnNum; otherwise no disable cell is written.
            Integer disableRow=numberRowHeadMap.get("disable");
            if(disableRow!=null){
                XSSFCell cell4 = row.createCell(disableRow);
                setCellValue(cell4, changeDisable(object.getBoolean("disable")));
            }
        }
    }

    private String[] DISABLE_STR=null;
    /**
     * Index 0 holds the enabled label and index 1 the disabled label, loaded once per instance.
     */
    protected String[] getDISABLE_STR(){
        if(DISABLE_STR==null){
            DISABLE_STR=new String[]{
                    ResManager.loadKDString("启用",
                            "DimMemberExportBasePlugin_12", "epm-eb-cube", new Object[0]),
                    ResManager.loadKDString("禁用",
                            "DimMemberExportBasePlugin_13", "epm-eb-cube", new Object[0])};
        }
        return DISABLE_STR;
    }
    /**
     * true maps to the disabled label and false to the enabled one.
     */
    protected String changeDisable(boolean disable){
        return disable?getDISABLE_STR()[1]:getDISABLE_STR()[0];
    }

    /**
     * Hook for dimension-specific columns; the base class writes nothing here.
     */
    protected void setSelfDataToBook(XSSFRow row,int cellNum,DynamicObject object,Map<String,Integer> numberRowHeadMap){
    }

    /**
     * Writes one cell per defined custom property, starting at cellNum, in the property map's
     * iteration order. A property the member has no value for still takes its column, left blank,
     * so later columns stay aligned. Example: properties {color, size}, the member has only
     * size=L, cellNum 5: cell 5 is empty and cell 6 holds "L".
     */
    protected void exportCustomProperty(XSSFRow row,int cellNum,DynamicObject object){

        if(!this.isBgmd() && !this.isNewBg()){
            return;
        }

        // Property values are keyed by property number and then matched against the dimension's
        // custom property definitions.
        List<CustomPropertyValue> properties=getPropCache().getPropValuesByMember(object.getLong("id"));
        if(properties.isEmpty()){
            return;
        }
        Map<String,String> map=new HashMap<>(properties.size());
        for(CustomPropertyValue propertyValue : properties){
            map.put(propertyValue.getProp().getNumber(),propertyValue.getNumber());
        }

        Map<String,CustomProperty> customProperties=this.getCustomProperties();
        for(Map.Entry<String,CustomProperty> entry : customProperties.entrySet()){
            XSSFCell cell = row.createCell(cellNum);
            String value=map.get(entry.getKey());
            if(StringUtils.isNotEmpty(value)){
                setCellValue(cell, value);
            }
            cellNum++;
        }
    }

    private MemberPropCache propCache=null;
    protected MemberPropCache getPropCache(){
        if(propCache==null){
            propCache= MemberPropCacheService.getOrCreate(this.getModelid());
        }
        return propCache;
    }

    /**
     * Runs a plain query with no permission check; filterMemberPermission is applied afterwards by
     * exportData.
     */
    protected DynamicObjectCollection getExportData(){
        String selectField=getSelectField();
        return QueryServiceHelper.query(memberKey, selectField, getQfilters().toArray());
    }

    protected DynamicObjectCollection filterMemberPermission(DynamicObjectCollection members){
        if(members == null || members.isEmpty()) {
            return members;
        }
        Set<Long> _permissions = DimMembPermHelper.getPermMembIds(dimensionNumber,modelid, 0L, DimMembPermType.MANAGER, true);
        // A null set means no restriction and all members are returned; an empty set removes every
        // member.
        if(_permissions == null) {
            return members;
        }
        DynamicObjectCollection _permMembers = new DynamicObjectCollection();
        for(DynamicObject _member : members) {
            if(_permissions.contains(_member.getLong("id"))) {
                _permMembers.add(_member);
            }
        }
        return _permMembers;
    }


    /**
     * Subclasses can add conditions to the returned builder; the base conditions limit results to
     * this model and dimension.
     */
    protected QFBuilder getQfilters(){
        QFBuilder builder=new QFBuilder();
        builder.add("model","=",modelid);
        builder.add("dimension","=",dimensionId);
        // 剔除预置成员【预置+分析视图+原驾驶舱不可见】
        builder.add(getNotInMemberSource());
        return builder;
    }

    protected QFilter getNotInMemberSource() {
        Set<String> memberSources =new HashSet<>();
        memberSources.add(MemberSourceEnum.PRESET.getIndex());
        memberSources.add(MemberSourceEnum.ANALYZE_VIEW.getIndex());
        memberSources.add(MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
        return  new QFilter("membersource", "not in", memberSources);
    }

    /**
     * dseq and number feed the tree ordering, parent.number feeds the tree links, and disable
     * feeds the disable column; subclasses that add columns need to add their fields here.
     */
    protected String getSelectField() {
        return "id,number,name,parent.number,dseq,disable";
    }

    /**
     * The whole workbook is serialized in memory, then saved to the temp file cache under fileName
     * plus ".xlsx"; the URL the cache returns goes back to the caller.
     */
    public static String writeFile(XSSFWorkbook wb,String fileName) throws IOException {
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);
            outStream.flush();
            byte[] b = outStream.toByteArray();

            inStream = new ByteArrayInputStream(b);
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", inStream, 10000);

        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /**
     * The template's columns come from getFinalHeaderData, so they line up with the column
     * positions writeRow uses.
     */
    protected XSSFWorkbook getXSSFWorkbook() {
        return FileImportUtils.getInstance(getImportEntity()).createImportTemplate();
    }

    protected void setCellValue(XSSFCell cell,String value){
        cell.setCellValue(value);
    }


    private String[] AGG_OPRT = null;
    /**
     * Array index is the stored aggregation code: 1 is add, 2 is subtract and 5 is ignore, while
     * 0, 3 and 4 have no label and give null.
     */
    protected String[] getAggOper(){
        if(AGG_OPRT == null){
            AGG_OPRT = new String[]{
                    null,
                    ResManager.loadKDString("加(+)","DimMemberExportBasePlugin_2", "epm-eb-cube",new Object[0]),
                    ResManager.loadKDString("减(-)","DimMemberExportBasePlugin_3", "epm-eb-cube",new Object[0]),
                    null,
                    null,
                    ResManager.loadKDString("忽略(~)","DimMemberExportBasePlugin_4", "epm-eb-cube",new Object[0])
            };
        }
        return AGG_OPRT;
    }
    /**
     * Codes past the end are clamped to the last entry; for example 7 becomes 5 and gives the
     * ignore label.
     */
    protected String changeAggoprt(int value){
        if(value >= getAggOper().length){
            value = getAggOper().length -1;
        }
        return getAggOper()[value];
    }

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public long getModelid() {
        return modelid;
    }

    public void setModelid(long modelid) {
        this.modelid = modelid;
    }

    /**
     * Built once; the sheet header map is the same cached map that setDataToBook later reads for
     * column positions.
     */
    public ImportEntity getImportEntity(){
        if(importData != null ){
            return importData;
        }
        importData = new ImportEntity();
        importData.setSheetHeaderMap(getFinalHeaderData());
        importData.setSheetNotes(ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码、上级编码，不填默认不更新。",
                "DimMemberExportBasePlugin_16", "epm-eb-cube", new Object[0]));
        return importData;
    }

    private Map<String,Header> finalHeaderData=null;
    /**
     * Computed once. The map returned by getHeaderData is modified in place and then cached.
     */
    protected Map<String,Header> getFinalHeaderData(){
        if(finalHeaderData==null){
            Map<String, Header> headerData = this.getHeaderData();
            String dimensionNumber = this.getDimensionNumber();
            Dimension dimension = this.getDimension(dimensionNumber);

            if((Dimension.DISABLE_DIMS.contains(dimensionNumber) || dimension != null && !dimension.isPreset()) ) {
                // The key is the current size, so the disable column comes right after the headers
                // already present, e.g. key "3" after the three base headers.
                headerData.put(String.valueOf(headerData.size()), new Header("disable", ResManager.loadKDString("启用禁用", "DimMemberExportBasePlugin_14", "epm-eb-cube", new Object[0]), ResManager.loadKDString("仅供查看，如需修改请使用系统的批量启用禁用功能，导入无效", "DimMemberExportBasePlugin_15", "epm-eb-cube", new Object[0])));
            }
            // Hook runs after the disable header, so any columns it adds come after it.
            this.getAfterHeaderData(headerData);
            finalHeaderData=headerData;
        }
        return finalHeaderData;
    }

    /**
     * A LinkedHashMap keeps the keys in insertion order "0", "1", "2", which the template and the
     * disable-key numbering depend on.
     */
    protected Map<String,Header> getHeaderData(){
        Map<String,Header> headerMap=new LinkedHashMap<>(16);
        headerMap.put("0",new Header(ResManager.loadKDString("*编码", "DimMemberExportBasePlugin_6",
                "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("必填项", "DimMemberExportBasePlugin_7",
                        "epm-eb-cube", new Object[0])));
        headerMap.put("1",new Header(ResManager.loadKDString("*名称", "DimMemberExportBasePlugin_8",
                "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("必填项", "DimMemberExportBasePlugin_7",
                        "epm-eb-cube", new Object[0])));
        headerMap.put("2",new Header(ResManager.loadKDString("上级编码", "DimMemberExportBasePlugin_9",
                "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认根节点", "DimMemberExportBasePlugin_10",
                        "epm-eb-cube", new Object[0])));
        return headerMap;
    }
    protected void getAfterHeaderData(Map<String,Header> headerData){}

    /**
     * When isBgmd is false a new empty map is returned on each call and nothing is cached.
     */
    protected Map<String,CustomProperty> getCustomProperties(){
        if(!this.isBgmd()){
            return new HashMap<>();
        }
        if(customProperties!=null){
            return customProperties;
        }
        customProperties= DimensionPropertyServiceHelper.getInstance().queryDimCustomProperties(modelid,dimensionId);
        return customProperties;
    }

    private Boolean isBgMd=null;
    /**
     * True for the BGMD application number or for a model that NewEbAppUtil reports as a new EB
     * model; computed once.
     */
    protected boolean isBgmd(){
        if(isBgMd==null) {
            //bg + newbg
            isBgMd=ApplicationTypeEnum.BGMD.getAppnum().equals(appid) || NewEbAppUtil.isNewEbModel(modelid);
        }
        return isBgMd;
    }

    private Boolean isEb=null;
    /**
     * Computed once from appid and reused.
     */
    protected boolean isEb(){
        if(isEb==null) {
            isEb= AppUtil.isEb(appid);
        }
        return isEb;
    }


    private Boolean isNewBg=null;
    /**
     * Same check as isNewEbModel, cached in a separate field.
     */
    protected boolean isNewBg(){
        if(isNewBg==null) {
            isNewBg= NewEbAppUtil.isNewEbModel(modelid);
        }
        return isNewBg;
    }


    private Boolean isNewEbModel=null;
    protected boolean isNewEbModel(){
        if(isNewEbModel==null){
            isNewEbModel=NewEbAppUtil.isNewEbModel(this.getModelid());
        }
        return isNewEbModel;
    }

    /**
     * Members are indexed by number, so a later record with a duplicate number replaces the
     * earlier one. Example for dimension "Entity": A (parent Entity), B (parent A) and C (parent
     * X, not exported) give root→A→B, with C added under root after sorting.
     */
    private MemberTreeNode buildTree(DynamicObjectCollection datas){
        Map<String,MemberTreeNode> map=new LinkedHashMap<>(datas.size());
        for (DynamicObject data : datas) {
            map.put(data.getString("number"),new MemberTreeNode(data));
        }
        MemberTreeNode root=new MemberTreeNode(queryMemberRoot());
        // Registered under the dimension number, so members whose parent number is the dimension
        // attach directly to the root.
        map.put(this.getDimensionNumber(),root);

        List<MemberTreeNode> noParentMember=new ArrayList<>(map.size());
        for (MemberTreeNode entry : map.values()) {
            MemberTreeNode parent=map.get(entry.getSelf().getString("parent.number"));
            //parent null 归类到根节点下面，但是要排除维度根节点本身，维度根节点的上级也为null
            if(parent==null){
                // Keeps the synthetic root, whose parent is also unresolved, from being added as
                // its own child.
                if(!StringUtils.equals(this.getDimensionNumber() , entry.getSelf().getString("number"))) {
                    noParentMember.add(entry);
                }
            }else {
                parent.getChilden().add(entry);
            }
        }


        // Orders siblings by dseq, then by number for equal dseq, recursively through the tree
        // built so far.
        Comparator<MemberTreeNode> _comparator = Comparator.comparingInt(n -> n.getSelf().getInt("dseq"));
        _comparator = _comparator.thenComparing(n -> n.getSelf().getString("number"));
        root.allSort(_comparator);
        // Added after sorting, so parentless members follow the sorted top level in query order;
        // the top level is not re-sorted when written.
        if(!noParentMember.isEmpty()) {
            root.getChilden().addAll(noParentMember);
        }
        return root;
    }

    /**
     * A new, unsaved object of the member entity that carries only the dimension number, to act as
     * the tree root.
     */
    private DynamicObject queryMemberRoot(){
        DynamicObject object= BusinessDataServiceHelper.newDynamicObject(this.getMemberKey());
        object.set("number",this.getDimensionNumber());
        return object;
    }

    /**
     * Tree node wrapping one member record; the root's children are the top-level rows written to
     * the sheet.
     */
    private static class MemberTreeNode implements Comparable<MemberTreeNode>{
        private DynamicObject self;
        private List<MemberTreeNode> childen=new ArrayList<>(10);
        private MemberTreeNode(DynamicObject self){
            this.self=self;
        }
        private List<MemberTreeNode> getChilden(){
            return childen;
        }
        private DynamicObject getSelf(){
            return self;
        }
        /**
         * Sorts in place by compareTo (dseq only) and returns this node so the call can be
         * chained.
         */
        private MemberTreeNode sort(){
            Collections.sort(childen);
            return this;
        }
        /**
         * Recursive sort of the whole subtree; a null comparator leaves it unchanged.
         */
        private void allSort(Comparator<MemberTreeNode> comparator){
            if(comparator == null) {
                return ;
            }

            childen.sort(comparator);
            for(MemberTreeNode _child : childen) {
                _child.allSort(comparator);
            }
        }
        @Override
        public int compareTo(MemberTreeNode o) {
            // Orders by ascending dseq.
            return this.self.getInt("dseq") - o.getSelf().getInt("dseq");
        }
    }
}
