// Stand-in for the pay plugin's error codes (com.ipaynow.plugin.conf.flags.IPAYNOW_ERROR_CODE).
package com.ipaynow.plugin.conf.flags;

public enum IPAYNOW_ERROR_CODE {
    PE011("验签失败");

    private final String errorMsg;

    IPAYNOW_ERROR_CODE(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
