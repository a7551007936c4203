/*
 * Runs ExamineServiceHelper.examineUpgrade with a null argument and returns null rather than the
 * passed result.
 */
package kd.epm.eb.service.upgrade;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.business.examine.ExamineServiceHelper;

/**
 * 执行审核相关的升级处理
 */
public class ExamineUpgradeImpl extends AbstractUpgradeImpl{

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(UpgradeResult result, Object[] params) {
        ExamineServiceHelper.examineUpgrade(null);
        return null;
    }
}
