package com.jalvadex.netty.client.common;

import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

@Component
public class ControlUtils {

    /**
     * Builds a hex frame string: fixed header, body length, fixed bytes, then the JSON as hex. The
     * length field is the JSON's UTF-8 byte count, as the body is written in UTF-8.
     */
    public static String ChangeLoadMap(String mapJson){
        String loadMsg = "5A 01 00 01"+ HexUtils.intToHexString(mapJson.getBytes(StandardCharsets.UTF_8).length)
                +" 07 E6 00 00 00 00 00 00";
        loadMsg += HexUtils.stringToHexString(mapJson);
        return loadMsg;
    }

    public static String Relocate(String x,String y,String angle){
        String locationJson = JSONObject.of("x",x,"y",y,"angle",angle).toString();
        String loadMsg = "5A 01 00 01"+ HexUtils.intToHexString(locationJson.getBytes(StandardCharsets.UTF_8).length)
                +" 07 D2 00 00 00 00 00 00";
        loadMsg += HexUtils.stringToHexString(locationJson);
        return loadMsg;
    }

    public static String ConfirmLocate(){
        // Same layout as the others, with a length of 0 and no body.
        String loadMsg = "5A 01 00 01 00 00 00 00 07 D3 00 00 00 00 00 00";
        return loadMsg;
    }
}
