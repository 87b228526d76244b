// Stand-in for the pxcore library's parsed server answer (not served by any registry): {"success","message","data"} read with fastjson.
package com.pingxundata.pxcore.metadata.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestResult {

    private boolean success;
    private String message;
    private List resultList = new ArrayList();
    private int number;
    private int totalPages;
    private int totalElements;
    private Object entityResult;

    /** data: an array is the result list, an object with a content array a page of it, anything else the entity. */
    public static RequestResult parse(String body, Class cls) {
        JSONObject o = JSON.parseObject(body);
        Class type = cls == null ? Object.class : cls;
        RequestResult r = new RequestResult();
        r.success = o.getBooleanValue("success");
        r.message = o.getString("message");
        Object data = o.get("data");
        JSONObject page = data instanceof JSONObject && ((JSONObject) data).get("content") instanceof JSONArray ? (JSONObject) data : null;
        if (page != null) {
            r.number = page.getIntValue("number");
            r.totalPages = page.getIntValue("totalPages");
            r.totalElements = page.getIntValue("totalElements");
            data = page.getJSONArray("content");
        }
        if (data instanceof JSONArray) {
            r.resultList = new ArrayList(((JSONArray) data).toJavaList(type));
        } else if (data != null) {
            r.entityResult = TypeUtils.cast(data, type, ParserConfig.getGlobalInstance());
        }
        return r;
    }

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List getResultList() { return resultList; }
    public int getNumber() { return number; }
    public int getTotalPages() { return totalPages; }
    public int getTotalElements() { return totalElements; }
    public Object getEntityResult() { return entityResult; }
}
