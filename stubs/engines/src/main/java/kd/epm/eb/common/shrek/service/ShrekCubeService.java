// Stand-in for the OLAP cube server (the cube service behind ShrekServiceFactory.SHREK_CUBE). The whole server is
// three tables of the one database (engine-schema.sql):
//   t_olap_cube(fnumber, fmodelid, fdatasetid, fdatabase)  one row per cube; fnumber is ShrekOlapUtils.getCubeNumber
//                                                          ("cube" + dataset id), fdatabase the database holding it
//   t_olap_member(fcube, fdimension, fnumber, fparent)      the members a cube knows, per dimension number
//   t_olap_cell(fcube, fkey, fvalue)                        one cell per row; fkey is "Dim1:Number1|Dim2:Number2|..."
//                                                          in dimension order
// Connections come from ShrekCubeServiceHelper.getConnection. Calls that add members or read cells work on the same
// tables.
package kd.epm.eb.common.shrek.service;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapConnection;

public class ShrekCubeService {
    static final DBRoute OLAP = DBRoute.of("olap");

    /** Moves a cube into another database; a cube the server does not have is an error. */
    public void alterCubeDatabase(OlapConnection connection, String cubeNumber, String database) {
        if (DB.update(OLAP, "update t_olap_cube set fdatabase = ? where fnumber = ?", new Object[]{database, cubeNumber}) == 0) {
            throw new KDBizException("cube " + cubeNumber + " does not exist");
        }
    }
}
