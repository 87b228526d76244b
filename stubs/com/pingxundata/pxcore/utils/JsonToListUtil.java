// Stand-in for the pxcore library's JSON array to bean list helper (not served by any registry), backed by fastjson.
package com.pingxundata.pxcore.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class JsonToListUtil {

    public static <T> List<T> parseJsonToBeanList(String jsonArray, Class<T> cls) {
        return JSON.parseArray(jsonArray, cls);
    }
}
