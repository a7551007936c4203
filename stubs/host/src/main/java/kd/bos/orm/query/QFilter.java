// Stand-in for the host platform's query filter (QFilter): field, operator (=, in, not in), value, with and nests, turned into bound SQL.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** SQL text of this filter and its nests (left to right); column maps a field path to a column expression. */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql = own(column, params);
        for (QFilter nest : nests) sql = "(" + sql + ") and (" + nest.toSql(column, params) + ")";
        return sql;
    }

    private String own(Function<String, String> column, List<Object> params) {
        String col = column.apply(property);
        switch (cp) {
            case "=" -> {
                if (value == null) return col + " is null";
                params.add(param(value));
                return col + " = ?";
            }
            case "in", "not in" -> {
                List<Object> values = values(value);
                if (values.isEmpty()) return cp.equals("in") ? "1 = 0" : "1 = 1";
                for (Object v : values) params.add(param(v));
                return col + " " + cp + " (" + "?,".repeat(values.size() - 1) + "?)";
            }
            // Any other operator, such as > or like, throws here, unlike the platform's QFilter,
            // which accepts them.
            default -> throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection<?> c) list.addAll(c);
        else if (value != null && value.getClass().isArray()) for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
        else if (value != null) list.add(value);
        return list;
    }

    /** A bindable value: booleans as "1"/"0", data entities as their id. */
    private static Object param(Object v) {
        if (v instanceof Boolean b) return b ? "1" : "0";
        if (v instanceof DynamicObject d) return d.getPkValue();
        if (v instanceof Enum<?> || v instanceof Character || v instanceof CharSequence) return v.toString();
        return v;
    }
}
