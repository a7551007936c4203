/*
 * Snapshot of one dimension member, loaded by id when it is constructed. The constructor queries
 * the entity named by memberKey, retries the shared-member entity if no row matches, and throws a
 * business exception if both queries miss. It then copies number, name, parent, long number,
 * level, leaf flag and source, and sets the share flag from storagetype.
 */
package kd.epm.eb.cube.dimension.entitys;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

public class MemberInfo implements Serializable {
    
    private static final long serialVersionUID = -33535752942395897L;
    
    private long   id;
    private String number;
    private String name;
    private long   parentId;
    private String membersource;
    
    private String longnumber;
    private int    level;
    private boolean isleaf;
    
    /**
     * Stays false unless the storage type maps to SHARE.
     */
    private boolean isShareMember = false;

    /**
     * Not loaded from storage; it stays 0 until a caller assigns it through setSeq.
     */
    private int seq = 0 ;
    
    public MemberInfo(long id, String memberKey) {
        // id must be assigned before queryMember runs, because that query filters on this field.
        this.id = id;
        DynamicObject ob = queryMember(memberKey);
        if (ob == null) {
            throw new KDBizException(ResManager.loadKDString("该成员已经不存在，请刷新后重试。", "MemberInfo_0", "epm-eb-cube"));
        }
        // The view-member entity is queried without storagetype, so the share flag is derived only
        // for other entities.
        if (!"eb_viewmember".equals(memberKey)) {
            String storageType = ob.getString("storagetype");
            // An empty storage type skips the enum lookup and leaves the member unshared.
            if (StringUtils.isNotEmpty(storageType)) {
                if (StorageTypeEnum.SHARE ==  StorageTypeEnum.getStorageTypeEnumByIndex(storageType)) {
                    isShareMember = true;
                }
            }
        }
        this.number = ob.getString("number");
        this.name = ob.getString("name");
        this.parentId = ob.getLong("parent");
        this.isleaf = ob.getBoolean("isleaf");
        this.longnumber = ob.getString("longnumber");
        this.level = ob.getInt("level");
        this.membersource = ob.getString("membersource");
        
    }
    
    public long getId() {
        return id;
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getName() {
        return name;
    }
    
    public String getMembersource() {
        return membersource;
    }
    
    public String getLongnumber() {
        return longnumber;
    }
    
    public int getLevel() {
        return level;
    }
    
    public long getParentId() {
        return parentId;
    }
    
    public boolean isIsleaf() {
        return isleaf;
    }
    
    public boolean isShareMember() {
        return isShareMember;
    }
    
    private DynamicObject queryMember(String memberKey) {
        QFBuilder builder = new QFBuilder();
        builder.add("id", "=", id);
        String field = "id,number,name,longnumber,level,membersource,parent,isleaf";
        // Adds storagetype only when the constructor will read it.
        if (!"eb_viewmember".equals(memberKey)) {
            field += ",storagetype";
        }
        DynamicObject ob = QueryServiceHelper.queryOne(memberKey, field, builder.toArray());
        // A miss in the requested entity is retried in eb_dimsharemember with the same fields and
        // id filter. If both miss, null reaches the constructor, which throws.
        if (ob == null) {
            ob = QueryServiceHelper.queryOne("eb_dimsharemember", field, builder.toArray());
        }
        return ob;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }
}
