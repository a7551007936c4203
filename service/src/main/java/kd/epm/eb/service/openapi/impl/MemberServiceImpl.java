/*
 * Exposes member operations (query, add, update, delete, move, rename, dataset queries) by handing
 * each request map to a dedicated implementation class and returning its result unchanged. Every
 * public method follows the same pattern: it creates its own LogStats trace and records a begin
 * marker. It then passes that trace to the delegate's get factory, calls the matching method, and
 * in a finally block appends an end marker and writes the whole trace as one info log line. No
 * state is shared between calls except the static logger.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.member.MemberService;

import org.jetbrains.annotations.NotNull;

/**
 * 成员接口服务
 */
public class MemberServiceImpl implements MemberService {

    /**
     * Static logger shared by all instances; only the finally blocks write to it, producing one
     * info line per call.
     */
    private static final Log log = LogFactory.getLog(MemberServiceImpl.class);

    /**
     * Returns a new instance on every call; the class holds no instance fields, so any instance
     * behaves the same.
     */
    public static MemberService get() {
        return new MemberServiceImpl();
    }

    //查询成员
    @Override
    public List<Map<String, Object>> query(@NotNull Map<String, Object> params) {

        // A fresh trace per call keeps entries from concurrent requests apart; the prefix marks
        // the line as an API log entry.
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-query.");

        try {
            // The trace is passed to the delegate, so anything it records appears between the
            // begin and end markers in the logged line.
            return MemberQueryImpl.get(logStats).query(params);

        } finally {
            logStats.addInfo("end-MemberService-query.");
            // Because this runs in finally, the trace is written whether the delegate returns or
            // throws; the exception is not caught and still reaches the caller.
            log.info(logStats.toString());
        }
    }

    //新增成员
    @Override
    public Map<String, Object> addNew(@NotNull Map<String, Object> params) {

        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-addNew.");

        try {
            return MemberAddNewImpl.get(logStats).addNew(params);

        } finally {
            logStats.addInfo("end-MemberService-addNew.");
            log.info(logStats.toString());
        }
    }

    //更新成员
    @Override
    public Map<String, Object> update(@NotNull Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-update.");

        try {
            return MemberUpdateImpl.get(logStats).update(params);

        } finally {
            logStats.addInfo("end-MemberService-update.");
            log.info(logStats.toString());
        }
    }

    //删除成员
    @Override
    public Map<String, Object> delete(@NotNull Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-delete.");

        try {
            return MemberDeleteImpl.get(logStats).delete(params);

        } finally {
            logStats.addInfo("end-MemberService-delete.");
            log.info(logStats.toString());
        }
    }

    //移动成员
    public Map<String, Object> move(@NotNull Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-move.");

        try {
            return MemberMoveImpl.get(logStats).move(params);

        } finally {
            logStats.addInfo("end-MemberService-move.");
            log.info(logStats.toString());
        }
    }

    //更新成员描述和简称
    public Map<String, Object> updateName(@NotNull Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-updateName.");

        try{
            return MemberUpdateNameImpl.get(logStats).updateName(params);

        } finally {
            logStats.addInfo("end-MemberService-updateName.");
            log.info(logStats.toString());
        }
    }

    //根据数据集查询
    public List<Map<String, Object>> queryByDataset(@NotNull Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-queryByDataset.");

        try{
            // Uses the same query implementation as query, calling its dataset-based method
            // instead.
            return MemberQueryImpl.get(logStats).queryByDataset(params);
        } finally {
            logStats.addInfo("end-MemberService-queryByDataset.");
            log.info(logStats.toString());
        }
    }

    //根据数据集批量查询
    public Map<String, Object> batchQueryByDataset(Map<String, Object> params) {
        LogStats logStats = new LogStats("budget-api-log:");//trace log
        logStats.addInfo("begin-MemberService-batchQueryByDataset.");

        try{
            // Same delegate again, but this variant returns a single map rather than a list of
            // maps.
            return MemberQueryImpl.get(logStats).batchQueryByDataset(params);
        } finally {
            logStats.addInfo("end-MemberService-batchQueryByDataset.");
            log.info(logStats.toString());
        }
    }
}
