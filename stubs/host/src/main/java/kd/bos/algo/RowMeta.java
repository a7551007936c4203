// Stand-in for the host platform's row description (RowMeta): the field labels of a DataSet.
package kd.bos.algo;

import java.util.HashMap;
import java.util.Map;

public class RowMeta {
    private final String[] names;
    private final Map<String, Integer> index = new HashMap<>();

    RowMeta(String[] names) {
        this.names = names;
        for (int i = names.length - 1; i >= 0; i--) index.put(names[i].toLowerCase(), i);
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    int indexOf(String name) {
        Integer i = index.get(name.toLowerCase());
        if (i == null) throw new IllegalArgumentException("no field '" + name + "' in " + String.join(",", names));
        return i;
    }
}
