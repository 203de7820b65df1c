/*
 * Holds the server's reply envelope: code (0, CODE_SUCCESS, means success), message, result kept
 * as raw JSON for later parsing, and hasNext, null when the reply omits it.
 */
package cn.quaderex.model.entity;

import com.google.gson.JsonElement;

public class ResponseEntity {
    public static final int CODE_SUCCESS = 0;

    private int code;
    private String message;
    private JsonElement result;
    private Boolean hasNext;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getResult() {
        return result;
    }

    public Boolean getHasNext() {
        return hasNext;
    }
}
