package com.ralvinex.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login server reply: {"code", "msg", "data"}. Code 0 is success. data keeps its JSON form, so
 * toString() gives JSON text; a missing data is "".
 */
public class ResponseBean {
    private final int code;
    private final String message;
    private final Object data;

    public ResponseBean(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** Throws JSONException when the body is not a JSON object. */
    public static ResponseBean parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        Object data = json.opt("data");
        return new ResponseBean(json.optInt("code", -1), json.optString("msg"),
                data == null || data == JSONObject.NULL ? "" : data);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
