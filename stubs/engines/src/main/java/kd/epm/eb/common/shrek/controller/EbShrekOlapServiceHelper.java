// Stand-in for the OLAP cube server's member calls on the cube of an EB model (EbShrekOlapServiceHelper): an EB model
// has no datasets and one cube, named by the model number, in the stand-in server described in ShrekCubeService.
package kd.epm.eb.common.shrek.controller;

import java.util.List;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

public class EbShrekOlapServiceHelper {

    public static void addCubeMembers(Model model, String dimNumber, List<Member> members) {
        ShrekOlapServiceHelper.addMembers(model.getNumber(), dimNumber, members);
    }

    /** The numbers, among those given, of the dimension's members that a cell of the model's cube holds a value for. */
    public static Set<String> getExistDataMember(Model model, String dimNumber, Set<String> numbers) {
        return ShrekOlapServiceHelper.existData(model.getNumber(), dimNumber, numbers, true);
    }
}
