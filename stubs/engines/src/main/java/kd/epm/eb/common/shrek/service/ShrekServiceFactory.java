// Stand-in for the OLAP cube server's service factory (ShrekServiceFactory): the services of the stand-in server
// described in ShrekCubeService.
package kd.epm.eb.common.shrek.service;

public class ShrekServiceFactory {
    public static final ShrekCubeService SHREK_CUBE = new ShrekCubeService();
}
