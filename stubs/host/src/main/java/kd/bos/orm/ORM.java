// Stand-in for the host platform's ORM engine: entity metadata (entity-metadata.json) to SQL on the one database.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

public final class ORM {
    private static final DBRoute ROUTE = DBRoute.of("orm");
    private static volatile Map<String, Entity> entities;

    /** An entity: its table, explicit property columns and reference properties (property -> target entity). */
    public record Entity(String name, String table, Map<String, String> columns, Map<String, String> refs) {
        public String col(String prop) {
            String p = prop.toLowerCase();
            if (p.equals("id")) return "fid";
            if (columns.containsKey(p)) return columns.get(p);
            return refs.containsKey(p) ? "f" + p + "id" : "f" + p;
        }

        public String prop(String col) {
            for (Map.Entry<String, String> e : columns.entrySet()) if (e.getValue().equals(col)) return e.getKey();
            for (String r : refs.keySet()) if (!columns.containsKey(r) && col.equals("f" + r + "id")) return r;
            if (col.equals("fid")) return "id";
            return col.startsWith("f") ? col.substring(1) : col;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Entity> entities() {
        if (entities == null) {
            synchronized (ORM.class) {
                if (entities == null) {
                    Map<String, Entity> map = new HashMap<>();
                    try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("entity-metadata.json")) {
                        if (in == null) throw new KDException(BosErrorCode.systemError, "entity-metadata.json not on the classpath");
                        Map<String, Map<String, Object>> json = new ObjectMapper().readValue(in, Map.class);
                        json.forEach((name, def) -> map.put(name.toLowerCase(), new Entity(name.toLowerCase(),
                                ((String) def.get("table")).toLowerCase(), lower((Map<String, String>) def.get("columns"), true),
                                lower((Map<String, String>) def.get("refs"), false))));
                    } catch (IOException e) {
                        throw new KDException(e, BosErrorCode.systemError, e.getMessage());
                    }
                    entities = map;
                }
            }
        }
        return entities;
    }

    private static Map<String, String> lower(Map<String, String> map, boolean values) {
        Map<String, String> out = new LinkedHashMap<>();
        if (map != null) map.forEach((k, v) -> out.put(k.toLowerCase(), values ? v.toLowerCase() : v));
        return out;
    }

    public static Entity entity(String name) {
        Entity e = entities().get(name.toLowerCase());
        if (e == null) throw new KDException(BosErrorCode.systemError, "unknown entity: " + name);
        return e;
    }

    /** The entity's type: one property per column of its table, with the column's maximum text length. */
    public static DynamicObjectType type(String name) {
        Entity e = entities().get(name.toLowerCase());
        List<DynamicProperty> props = new ArrayList<>();
        if (e != null) for (DB.Column c : DB.columns(e.table())) props.add(new DynamicProperty(e.prop(c.name()), c.isText() ? c.size() : 0));
        return new DynamicObjectType(name, props);
    }

    /** Builds one select: field paths become columns, reference hops become left joins. */
    private static final class Sql {
        final Entity root;
        final StringBuilder joins = new StringBuilder();
        final Map<String, String> aliases = new HashMap<>();
        final List<Object> params = new ArrayList<>();

        Sql(Entity root) {
            this.root = root;
        }

        String column(String path) {
            String[] segs = path.trim().toLowerCase().split("\\s*\\.\\s*");
            Entity m = root;
            String alias = "t0", key = "";
            for (int i = 0; i < segs.length - 1; i++) {
                String target = m.refs().get(segs[i]);
                boolean idOfRef = i == segs.length - 2 && segs[i + 1].equals("id");
                if (idOfRef) return alias + "." + m.col(segs[i]);
                if (target == null) throw new KDException(BosErrorCode.systemError, "'" + segs[i] + "' is not a reference of " + m.name());
                key += "." + segs[i];
                Entity t = entity(target);
                String a = aliases.get(key);
                if (a == null) {
                    a = "t" + (aliases.size() + 1);
                    aliases.put(key, a);
                    joins.append(" left join ").append(t.table()).append(' ').append(a).append(" on ").append(a)
                            .append(".fid = ").append(alias).append('.').append(m.col(segs[i]));
                }
                m = t;
                alias = a;
            }
            return alias + "." + m.col(segs[segs.length - 1]);
        }

        String where(QFilter[] filters) {
            List<String> parts = new ArrayList<>();
            if (filters != null) for (QFilter f : filters) if (f != null) parts.add("(" + f.toSql(this::column, params) + ")");
            return parts.isEmpty() ? "" : " where " + String.join(" and ", parts);
        }

        String orderBy(String orderBy) {
            if (orderBy == null || orderBy.isBlank()) return "";
            List<String> parts = new ArrayList<>();
            for (String item : orderBy.split(",")) {
                String[] w = item.trim().split("\\s+");
                parts.add(column(w[0]) + (w.length > 1 ? " " + w[1] : ""));
            }
            return " order by " + String.join(", ", parts);
        }

        DataSet run(List<String> exprs, List<String> labels, String where, String order, int top) {
            StringBuilder sql = new StringBuilder("select ");
            for (int i = 0; i < exprs.size(); i++) sql.append(i == 0 ? "" : ", ").append(exprs.get(i)).append(" c").append(i);
            sql.append(" from ").append(root.table()).append(" t0").append(joins).append(where).append(order);
            if (top > 0) { sql.append(" limit ?"); params.add(top); }
            DataSet raw = DB.queryDataSet("orm", ROUTE, sql.toString(), params.toArray());
            List<Object[]> rows = new ArrayList<>();
            for (Row r : raw) {
                Object[] row = new Object[exprs.size()];
                for (int i = 0; i < row.length; i++) row[i] = r.get(i);
                rows.add(row);
            }
            return new DataSet(labels.toArray(new String[0]), rows);
        }
    }

    /** Flat query rows: labels are the aliases or the field texts as written. */
    public static DataSet queryDataSet(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        Sql sql = new Sql(entity(entity));
        List<String> exprs = new ArrayList<>(), labels = new ArrayList<>();
        for (String item : fields.split(",")) {
            String f = item.trim();
            if (f.isEmpty()) continue;
            String[] as = f.split("(?i)\\s+as\\s+");
            exprs.add(sql.column(as[0]));
            labels.add(as.length > 1 ? as[1].trim() : f);
        }
        String where = sql.where(filters), order = sql.orderBy(orderBy);
        return sql.run(exprs, labels, where, order, top);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = type(entity);
        DynamicObjectCollection out = new DynamicObjectCollection();
        try (DataSet ds = queryDataSet(entity, fields, filters, orderBy, top)) {
            String[] labels = ds.getRowMeta().getFieldNames();
            for (Row r : ds) {
                DynamicObject o = new DynamicObject(type);
                for (int i = 0; i < labels.length; i++) o.set(labels[i], r.get(i));
                out.add(o);
            }
        }
        return out;
    }

    /** Loaded objects: the named top-level properties (all when fields is blank) plus id; references as lazy objects. */
    public static List<DynamicObject> load(String entity, String fields, QFilter[] filters) {
        Entity e = entity(entity);
        DynamicObjectType type = type(entity);
        Set<String> cols = new LinkedHashSet<>();
        for (DB.Column c : DB.columns(e.table())) cols.add(c.name());
        Set<String> props = new LinkedHashSet<>();
        props.add("id");
        if (fields == null || fields.isBlank() || fields.trim().equals("*")) {
            for (String c : cols) props.add(e.prop(c));
        } else {
            for (String item : fields.split(",")) {
                String p = item.trim().split("(?i)\\s+as\\s+")[0].split("\\.")[0].trim().toLowerCase();
                if (p.isEmpty()) continue;
                if (!cols.contains(e.col(p))) throw new KDException(BosErrorCode.systemError, "entity " + entity + " has no property " + p);
                props.add(p);
            }
        }
        Sql sql = new Sql(e);
        List<String> exprs = new ArrayList<>(), labels = new ArrayList<>(props);
        for (String p : props) exprs.add("t0." + e.col(p));
        String where = sql.where(filters);
        List<DynamicObject> out = new ArrayList<>();
        try (DataSet ds = sql.run(exprs, labels, where, " order by t0.fid", 0)) {
            for (Row r : ds) {
                DynamicObject o = new DynamicObject(type);
                for (int i = 0; i < labels.size(); i++) {
                    String p = labels.get(i), target = e.refs().get(p);
                    Object v = r.get(i);
                    o.set(p, target == null ? v : isEmptyId(v) ? null : lazy(target, v));
                }
                out.add(o);
            }
        }
        return out;
    }

    private static boolean isEmptyId(Object v) {
        return v == null || v.toString().isBlank() || (v instanceof Number n ? n.longValue() == 0 : v.toString().trim().equals("0"));
    }

    /** An object of that entity holding only its id; its other values load on first access. */
    public static DynamicObject lazy(String entity, Object id) {
        return new LazyDynamicObject(entities().containsKey(entity.toLowerCase()) ? type(entity) : new DynamicObjectType(entity, List.of()), id);
    }

    public static boolean exists(String entity, Object id) {
        Entity e = entity(entity);
        try (DataSet ds = DB.queryDataSet("orm", ROUTE, "select 1 from " + e.table() + " where fid = ?", new Object[]{id})) {
            return ds.hasNext();
        }
    }

    /** Inserts or updates each object by id (id 0 gets a new id); references are stored as their id. */
    public static Object[] save(DynamicObject[] objects) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : objects) {
            Entity e = entity(o.getDataEntityType().getName());
            Object id = o.getPkValue();
            if (isEmptyId(id)) {
                id = DBServiceHelper.genGlobalLongId();
                o.set("id", id);
            }
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (DB.Column c : DB.columns(e.table())) {
                String p = e.prop(c.name());
                if (c.name().equals("fid") || !o.containsProperty(p)) continue;
                names.add(c.name());
                values.add(columnValue(o.get(p), c, e.refs().containsKey(p)));
            }
            boolean update = exists(e.name(), id);
            StringBuilder sql = new StringBuilder();
            if (update) {
                if (names.isEmpty()) { ids.add(id); continue; }
                sql.append("update ").append(e.table()).append(" set ").append(String.join(" = ?, ", names)).append(" = ? where fid = ?");
                values.add(id);
            } else {
                sql.append("insert into ").append(e.table()).append(" (fid").append(names.isEmpty() ? "" : ", " + String.join(", ", names))
                        .append(") values (?").append(", ?".repeat(names.size())).append(')');
                values.add(0, id);
            }
            DB.execute(ROUTE, sql.toString(), values.toArray());
            ids.add(id);
        }
        return ids.toArray();
    }

    private static Object columnValue(Object v, DB.Column c, boolean ref) {
        if (v instanceof DynamicObject d) v = d.getPkValue();
        if (v instanceof LocaleString || v instanceof Enum<?> || v instanceof Character) v = v.toString();
        if (v == null && (ref || !c.nullable())) {
            if (c.isText()) return ref ? "0" : "";
            return c.type().contains("time") || c.type().contains("date") ? null : 0;
        }
        if (v instanceof Boolean b && !c.type().equals("boolean")) return c.isText() ? (b ? "1" : "0") : (b ? 1 : 0);
        return v;
    }

    public static int delete(String entity, QFilter[] filters) {
        Entity e = entity(entity);
        Sql sql = new Sql(e);
        String where = sql.where(filters);
        String text = "delete from " + e.table() + " where fid in (select t0.fid from " + e.table() + " t0" + sql.joins + where + ")";
        return DB.update(ROUTE, text, sql.params.toArray());
    }
}
