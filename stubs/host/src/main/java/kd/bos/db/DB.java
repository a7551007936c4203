// Stand-in for the host platform's database access (DB): one H2 database, statements run as written.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import org.h2.jdbcx.JdbcConnectionPool;

public class DB {
    public static final String DEFAULT_URL =
            "jdbc:h2:mem:eb;DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static JdbcConnectionPool pool;
    private static final Map<String, List<Column>> columnCache = new ConcurrentHashMap<>();
    private static final Pattern TOP = Pattern.compile("^\\s*select\\s+top\\s+(\\d+)\\s*(?:,\\s*(\\d+))?\\s+(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** A column of a table: lower-case name, SQL type name, maximum length (0 when none), nullability. */
    public record Column(String name, String type, int size, boolean nullable) {
        public boolean isText() { return type.contains("char") || type.contains("clob"); }
    }

    private interface SqlWork<T> { T run(Connection c) throws SQLException; }

    /** A connection of its own (the caller closes it); the database is created and its schema loaded on first use. */
    public static synchronized Connection openConnection() {
        try {
            if (pool == null) {
                pool = JdbcConnectionPool.create(System.getProperty("kd.db.url", DEFAULT_URL), "sa", "");
                pool.setMaxConnections(64);
                try (Connection c = pool.getConnection()) {
                    if (!tableExists(c, "t_sec_user")) loadSchemas(c);
                }
            }
            return pool.getConnection();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    private static void loadSchemas(Connection c) throws SQLException {
        for (String res : new String[]{"host-schema.sql", "eb-schema.sql", "engine-schema.sql"}) {
            String text = resourceText(res);
            if (text != null) runScript(c, text);
        }
        columnCache.clear();
    }

    private static String resourceText(String name) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    private static void runScript(Connection c, String text) throws SQLException {
        for (String stmt : text.split(";[ \\t]*(\\r?\\n|$)")) {
            if (stmt.replaceAll("(?m)--.*$", "").isBlank()) continue;
            try (var s = c.createStatement()) {
                s.execute(stmt);
            } catch (SQLException e) {
                throw new SQLException(e.getMessage() + " [script statement: " + stmt.trim() + "]", e);
            }
        }
    }

    /** Runs a script: statements end with ';' at the end of a line. */
    public static void executeScript(String sqlText) {
        with(c -> { runScript(c, sqlText); return null; }, sqlText);
        columnCache.clear();
    }

    private static <T> T with(SqlWork<T> work, String sql) {
        try {
            Connection tx = TX.currentConnection();
            if (tx != null) return work.run(tx);
            try (Connection c = openConnection()) {
                return work.run(c);
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage() + " [SQL: " + sql + "]");
        }
    }

    /** The only rewriting: "select top n,m ..." becomes "select ... limit n offset m". */
    static String rewrite(String sql) {
        Matcher m = TOP.matcher(sql);
        if (!m.matches()) return sql;
        String rest = m.group(3).trim();
        if (rest.endsWith(";")) rest = rest.substring(0, rest.length() - 1);
        return "select " + rest + " limit " + m.group(1) + (m.group(2) != null ? " offset " + m.group(2) : "");
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(rewrite(sql));
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) return;
        for (int i = 0; i < params.length; i++) {
            Object v = params[i];
            if (v instanceof java.util.Date d && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) v = new Timestamp(d.getTime());
            ps.setObject(i + 1, v);
        }
    }

    private static void ddlCheck(String sql) {
        if (sql.trim().toLowerCase().matches("(?s)^(create|alter|drop|truncate|rename).*")) columnCache.clear();
    }

    /**
     * The route is ignored by every call here and all reach the one H2 database, unlike the
     * platform, where the route picks the database.
     */
    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        ddlCheck(sql);
        return with(c -> { try (PreparedStatement ps = prepare(c, sql, params)) { return ps.execute(); } }, sql);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSql(), sql.getParams());
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        ddlCheck(sql);
        return with(c -> { try (PreparedStatement ps = prepare(c, sql, params)) { return ps.executeUpdate(); } }, sql);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return with(c -> {
            try (PreparedStatement ps = c.prepareStatement(rewrite(sql))) {
                for (Object[] p : paramsList) { bind(ps, p); ps.addBatch(); }
                return ps.executeBatch();
            }
        }, sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return with(c -> {
            try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] labels = new String[md.getColumnCount()];
                for (int i = 0; i < labels.length; i++) labels[i] = md.getColumnLabel(i + 1);
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[labels.length];
                    for (int i = 0; i < labels.length; i++) row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
                return new DataSet(labels, rows);
            }
        }, sql);
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return with(c -> tableExists(c, table), table);
    }

    private static boolean tableExists(Connection c, String table) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "select 1 from information_schema.tables where lower(table_name) = ? and table_schema = schema()")) {
            ps.setString(1, table.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) { return rs.next(); }
        }
    }

    public static List<String> getColumnNames(DBRoute route, String table) {
        List<String> names = new ArrayList<>();
        for (Column col : columns(table)) names.add(col.name());
        return names;
    }

    /** The columns of a table in their order (empty when there is no such table); kept until the next DDL. */
    public static List<Column> columns(String table) {
        String key = table.toLowerCase();
        List<Column> cached = columnCache.get(key);
        if (cached != null) return cached;
        List<Column> cols = with(c -> {
            List<Column> list = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("select column_name, data_type, character_maximum_length, is_nullable"
                    + " from information_schema.columns where lower(table_name) = ? and table_schema = schema() order by ordinal_position")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) list.add(new Column(rs.getString(1).toLowerCase(), rs.getString(2).toLowerCase(),
                            rs.getObject(3) == null ? 0 : (int) Math.min(Integer.MAX_VALUE, rs.getLong(3)), "YES".equals(rs.getString(4))));
                }
            }
            return list;
        }, key);
        if (!cols.isEmpty()) columnCache.put(key, cols);
        return cols;
    }
}
