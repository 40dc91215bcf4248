/*
 * Builds the User, Upload and Dynamic endpoint URLs by joining a fixed host, the /1.0 version
 * segment and a resource path.
 */
package com.renratix.yiliao.commbasepro.test;

public class TestUrl {
    private static String domainName="http://api.health-app.example";
    private static String version="/1.0";
    public static String USER_URL=domainName+version+"/User";
    public static String UPLOAD_URL=domainName+version+"/Upload";
    public static String DYNAMIC_URL=domainName+version+"/Dynamic";
}
