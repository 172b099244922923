// Stand-in for com.anythink.core.api.AdError (AnyThink/TopOn ads SDK). The stand-ins fill every
// request, so no error is ever reported; the getters exist for the failure callbacks.
package com.anythink.core.api;

public class AdError {

    private String code = "";
    private String desc = "";

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code[ " + code + " ],desc[ " + desc + " ]";
    }
}
