/*
 * Reacts to workflow events on approval bills. When a flow stops, it discards split child bills
 * and recalculates the split type. When a node is entered, it compares the source node parsed from
 * the transition JSON with the flow's pre-node and next-node sets, then either finishes split
 * bills or discards child bills. Bill lookups, discarding, finishing and split-type updates are
 * all delegated to ApproveBillHelper and the ApproveUtils singleton, and the class holds no state
 * besides its logger.
 */
package kd.epm.eb.service.approve;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.utils.WorkFlowUtil;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.reportprocess.helper.ApproveBillHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * @Description 审批单工作流相关的服务类
 */
public class ApproveBillService {

    private static final Log log = LogFactory.getLog(ApproveBillService.class);

    /**
     * 处理当前单据审批流被中止的情况
     *
     * @param approveBillId     审批单id
     * @param currentNodeNumber 正在执行操作的流程节点的标识
     */
    public void dealBillWFProcessStop(Long approveBillId, String currentNodeNumber) {
        // A bill id that does not resolve to a bill ends the handling silently: nothing is
        // discarded and nothing is logged.
        ApproveBillInfo approveBillInfo = ApproveBillHelper.queryBill(approveBillId);
        if (approveBillInfo == null) {
            return;
        }
        Set<Long> billIds = new HashSet<>(1);
        // A central bill is discarded on its own under its parent, and the parent's id is the one
        // whose split type is recalculated. For any other bill, every child is discarded and the
        // bill's own id is recalculated.
        if (approveBillInfo.isCentralBill()) {
            //当前单据为拆分出的子单,从其主单中作废该子单
            ApproveUtils.getInstance().discardApproveBills(approveBillInfo.getParentBillId(),
                    Collections.singletonList(approveBillInfo.getBillId()));
            billIds.add(approveBillInfo.getParentBillId());
        } else {
            //否则作废该审批单下的所有子单
            ApproveUtils.getInstance().discardAllChildBills(approveBillInfo, null);
            billIds.add(approveBillId);
        }
        //本次工作流已被停止,重新为审批单设置分单类型
        ApproveUtils.getInstance().updateApproveSplitBillType(billIds);
        log.info("dealBillWFProcessStop-- bill:{},node:{}", approveBillId, currentNodeNumber);
    }

    /**
     * 基于审批流节点流转,对审批单当前正在操作的主子单据进行后续流程支撑
     *
     * @param approveBillId     审批单id
     * @param currentNodeNumber 正在执行操作的流程节点的标识
     * @param dynToNodeInfo     审批流节点流转信息
     * @param eventName         当前正在执行的业务事件
     */
    public void handleNodeEnter(Long approveBillId, String currentNodeNumber, String dynToNodeInfo,
                                String eventName) {
        // The source node is parsed before logging, so the log line shows both the node being
        // entered and the node the flow came from.
        String lastNodeNumber = getLastNodeNumber(dynToNodeInfo);
        log.info("handleNodeEnter--bill:{},cNode:{},lNode:{},eName:{},dynToNodeInfo:{}", approveBillId,
                currentNodeNumber, lastNodeNumber, eventName, dynToNodeInfo);

        // No previous node is found when the transition string is empty, when it has no srcNode
        // entry, or when srcNode has no underscore, and in each of these cases nothing is changed.
        if (StringUtils.isEmpty(lastNodeNumber)) {
            return;
        }
        Set<String> preNodeNumbers = new HashSet<>(16);
        Set<String> nextNodeNumbers = new HashSet<>(16);
        //以出参的形式获取前置节点编号与后续节点编号
        WorkFlowUtil.selFlowSignNodes("eb_approvebill", approveBillId, currentNodeNumber, true,
                preNodeNumbers, nextNodeNumbers);
        // This is a forward move: the flow came from a pre node and entered a next node, so the
        // split bills of the pre nodes are finished. For example, with pre {A} and next {B}, a
        // move from A into B takes this branch, while a move from B back into A takes the next
        // one.
        if (preNodeNumbers.contains(lastNodeNumber) && nextNodeNumbers.contains(currentNodeNumber)) {
            // 从前置节点流转到后续节点时,结束前置节点对应的拆分单据
            ApproveUtils.getInstance().finishPreCentralBill(approveBillId, preNodeNumbers);
        } else if (nextNodeNumbers.contains(lastNodeNumber)) {
            ApproveBillInfo approveBillInfo = ApproveBillHelper.queryBill(approveBillId);
            // Only a non-central bill has its children discarded here, with the current node and
            // the next-node set passed along. Afterwards the bill's split type is recalculated.
            if (approveBillInfo != null && !approveBillInfo.isCentralBill()) {
                //从后续节点流转回来时,作废对应的子单
                ApproveUtils.getInstance().discardAllChildBills(approveBillInfo, currentNodeNumber,
                        nextNodeNumbers);
                //重新设置审批单分单类型
                Set<Long> billIds = new HashSet<>(1);
                billIds.add(approveBillId);
                ApproveUtils.getInstance().updateApproveSplitBillType(billIds);
            }
        }
    }

    /**
     * 处理审批流节点流转信息,获取上一个审批节点的信息
     *
     * @param dynToNodeInfo 审批流节点流转信息
     * @return 上一个审批节点的信息
     */
    @SuppressWarnings("unchecked")
    private String getLastNodeNumber(String dynToNodeInfo) {
        // Stays null unless a non-empty srcNode containing an underscore is found.
        String lastNodeNumber = null;
        if (StringUtils.isNotEmpty(dynToNodeInfo)) {
            Map<String, String> dynToNodeMap = SerializationUtils.fromJsonString(dynToNodeInfo,
                    HashMap.class);
            String lastNode = dynToNodeMap.get("srcNode");
            if (StringUtils.isNotEmpty(lastNode)) {
                // Only the text after the last underscore is kept, so a srcNode of "p_q_N7" gives
                // "N7".
                int signIndex = lastNode.lastIndexOf("_");
                if (signIndex != -1) {
                    lastNodeNumber = lastNode.substring(signIndex + 1);
                }
            }
        }
        return lastNodeNumber;
    }

    /**
     * 根据流程id及审批单id，获取当前审批流程的驳回状态
     *
     * @param processId   流程id
     * @param approveBillId 审批单id
     */
    public RejectStatus getProcessRejectStatusForService(Long processId, Long approveBillId) {
        // Thin delegate that exposes the reject-status lookup through this service.
        return ApproveUtils.getInstance().getProcessRejectStatus(processId, approveBillId);
    }

}
