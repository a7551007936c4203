package kd.epm.eb.service.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.CommonServiceHelper;

/**
 * Base of upgrade steps that work on a result and the host's arguments {ver, iteration, dbKey, sqlFileName}: the host's
 * before step calls the two-argument one, and a step that throws reports failure with the error text.
 */
public abstract class AbstractUpgradeImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            UpgradeResult own = beforeExecuteSqlWithResult(result, new Object[]{ver, iteration, dbKey, sqlFileName});
            // If the subclass returns null, the host still gets back the result object it passed
            // in.
            return own == null ? result : own;
        } catch (Exception e) {
            result.setSuccess(false);
            result.setLog(e.getMessage());
            result.setErrorInfo(CommonServiceHelper.getStackTraceStr(e));
        }
        return result;
    }

    /**
     * The default does nothing and leaves success unset. Steps override this method rather than
     * the four-argument one, so they keep the exception handling above.
     */
    public UpgradeResult beforeExecuteSqlWithResult(UpgradeResult result, Object[] params) {
        return result;
    }
}
