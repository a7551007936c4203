package kd.epm.eb.common.permission.pojo;

import java.util.List;

/**
 * A dimension group of a model's data permission (t_eb_permdimgroup): dimensions granted together, in order.
 */
public class PermDimGroup {

    private final List<String> dimNums;

    /**
     * The list is kept as given. The reader passes a fixed-size list split on '#'.
     */
    public PermDimGroup(List<String> dimNums) {
        this.dimNums = dimNums;
    }

    public List<String> getDimNums() {
        return dimNums;
    }
}
