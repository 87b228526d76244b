// Stand-in for the pxcore library's JSON text helper (not served by any registry), backed by fastjson.
package com.pingxundata.pxcore.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JsonAnalyzeUtil {

    public static JSONObject toJSONObject(String json) {
        return JSON.parseObject(json);
    }
}
