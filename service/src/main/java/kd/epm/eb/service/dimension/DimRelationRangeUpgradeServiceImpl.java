/*
 * Upgrade step that, for each dimension relation, sets the per-dimension range columns of its
 * member relations to an all-members value. It reads every relation id, then that relation's
 * detail rows, and builds one update per relation that sets fdimension<seq>range for each distinct
 * seq, using the property-wide all value when the detail has a nonzero dimension property and the
 * plain all value otherwise. All updates run in one new transaction, which is marked for rollback
 * if any step throws, and the result carries either success or the error text.
 */
package kd.epm.eb.service.dimension;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.RangeEnum;

public class DimRelationRangeUpgradeServiceImpl implements IUpgradeService {

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
			String sqlFileName) {
		UpgradeResult result = new UpgradeResult();

		try(TXHandle tx = TX.requiresNew("dimRelationRangeUpdate")){
			try {

				DBRoute route = DBRoute.of("epm");
				String sql_relation = "select fid from t_eb_dimensionrelation";
				String sql_relation_e = "select fseq, fdimproperty from t_eb_dimensionrelation_e where fid=?";
				DataSet relationSet = DB.queryDataSet("getDimRelation", route, sql_relation);
				try {
					for(Row row : relationSet) {
						long relationId = row.getLong("fid");
						DataSet relationDetailSet = queryRelationDetail(route, sql_relation_e, relationId);
						try  {
							if (relationDetailSet!=null && !relationDetailSet.isEmpty()) {
								List<Object> paramList = new ArrayList<>(16);
								StringBuilder updateRelMemSql = new StringBuilder("update t_eb_dimmemberrelation set ");
								boolean canExec = true;

								// fieldSet keeps each range column once, so two detail rows with
								// seq 2 produce a single fdimension2range=? and one parameter,
								// keeping placeholders and parameters aligned.
								Set<String> fieldSet = new HashSet<>(6);
								for (Row detailRow : relationDetailSet) {
									Integer seq = detailRow.getInteger("fseq");
									Long dimProp = detailRow.getLong("fdimproperty");
									if (seq != null) {
										String rangeField = "fdimension" + seq + "range";
										if (!fieldSet.add(rangeField)) {
											// 防止多个相同的累赘SQL
											continue;
										}
										// A null or zero property id counts as no property, so the
										// plain range value is used.
										if (dimProp!=null && dimProp!=0) {
											paramList.add(String.valueOf(PropRangeEnum.PROP_ALL.getIndex()));
										} else {
											paramList.add(String.valueOf(RangeEnum.ALL.getIndex()));
										}
										updateRelMemSql.append(rangeField).append("=?,");
									} else {
										// One detail row without a seq skips the update for this
										// whole relation, while the other relations still proceed.
										canExec = false;
									}
								}

								if (canExec) {
									// Drops the trailing comma; for seqs 1 and 2 this gives
									// "update t_eb_dimmemberrelation set
									// fdimension1range=?,fdimension2range=? where frelationid=?"
									// with three parameters, the relation id added last.
									String sql = updateRelMemSql.substring(0, updateRelMemSql.length() - 1);
									sql += " where frelationid=?";
									paramList.add(relationId);
									executeUpdate(route, sql, paramList);
								}
							}
						}finally {
							if(relationDetailSet!=null) {
								relationDetailSet.close();
							}
						}
					}
				}finally {
					if(relationSet!=null) {
						relationSet.close();
					}
				}

				result.setSuccess(Boolean.TRUE);

			}catch (Exception ex) {
				result.setSuccess(Boolean.FALSE);
				// The error text is the message, or a fixed prefix when it is null, followed by
				// every stack frame on its own line, and it is stored both as the log and as the
				// error info.
				StackTraceElement[] arr = ex.getStackTrace();
				String message = ex.getMessage();
				if (message == null) {
					message = "error :";
				}
				StringBuilder sb = new StringBuilder(message);
				for (StackTraceElement ele : arr) {
					sb.append(ele.toString()).append("\r\n");
				}
				result.setLog(sb.toString());
				result.setErrorInfo(sb.toString());
				// Rolling back also undoes the updates already made for earlier relations in this
				// transaction.
				tx.markRollback();
			}
		}
		return result;
	}

	private DataSet queryRelationDetail(DBRoute route, String sql_relation_e, long relationId) {
		return DB.queryDataSet("getDimRelationDetail", route, sql_relation_e, new Object[]{relationId});
	}

	private void executeUpdate(DBRoute route, String sql, List<Object> paramList) {
		DB.execute(route, sql, paramList.toArray(new Object[0]));
	}
}
