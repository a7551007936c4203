// Stand-in for the host platform's list of data entities (DynamicObjectCollection).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
