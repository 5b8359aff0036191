/*
 * Builds the text commands that load a named project onto a robot.
 */
package com.jalvadex.netty.client.common;

public class ProjectUtils {

    /**
     * 加载指定ARCS工程.
     */
    public static String loadARCSProject(String projectName){
        String Msg = "load </root/arcs_ws/program/"+projectName+".pro>";
        return Msg;
    }

    /**
     * 加载指定工程.
     */
    public static String loadProject(String projectName){
        String loadMsg = "";
        String msg = "{\"load project\":\""+projectName+"\"}DATA_TAIL";
        Integer length = msg.length();
        // The length counts the characters of the JSON and tail and is appended, unpadded, after
        // the six zeros. For example, projectName "a" gives 29.
        loadMsg = "DATA_HEAD000000"+length+msg;
        return loadMsg;
    }
}
