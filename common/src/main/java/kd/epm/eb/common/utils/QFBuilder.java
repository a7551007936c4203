/*
 * Accumulates filters in insertion order. Each add returns the builder so calls chain, and toArray
 * copies the filters into a fresh array each time.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects filters that are joined with "and".
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String field, String op, Object value) {
        add(field, op, value);
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFBuilder add(String field, String op, Object value) {
        return add(new QFilter(field, op, value));
    }

    public void clear() {
        filters.clear();
    }

    /**
     * Later adds do not change an array already returned; toArrays makes the same call.
     */
    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    public QFilter[] toArrays() {
        return toArray();
    }

}
