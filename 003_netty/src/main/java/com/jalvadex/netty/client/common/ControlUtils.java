package com.jalvadex.netty.client.common;

import com.alibaba.fastjson2.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class ControlUtils {

    /**
     * Builds a hex frame string: fixed header, body length, fixed bytes, then the JSON as hex. The
     * length field comes from mapJson.length(), a char count.
     */
    public static String ChangeLoadMap(String mapJson){
        String commd = HexUtils.intToHexString(mapJson.length());
        String loadMsg = "5A 01 00 01"+ HexUtils.intToHexString(mapJson.length())
                +" 07 E6 00 00 00 00 00 00";
        loadMsg += HexUtils.stringToHexString(mapJson);
        return loadMsg;
    }

    public static String Relocate(String x,String y,String angle){
        String locationJson = JSONObject.of("x",x,"y",y,"angle",angle).toString();
        String loadMsg = "5A 01 00 01"+ HexUtils.intToHexString(locationJson.length())
                +" 07 D2 00 00 00 00 00 00";
        loadMsg += HexUtils.stringToHexString(locationJson);
        return loadMsg;
    }

    public static String ConfirmLocate(){
        // Same layout as the others, with no length field and no body.
        String loadMsg = "5A 01 00 01 07 D3 00 00 00 00 00 00";
        return loadMsg;
    }
}
