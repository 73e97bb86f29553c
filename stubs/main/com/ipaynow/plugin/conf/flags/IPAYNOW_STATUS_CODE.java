// Stand-in for the pay plugin's server response codes (com.ipaynow.plugin.conf.flags.IPAYNOW_STATUS_CODE).
package com.ipaynow.plugin.conf.flags;

public enum IPAYNOW_STATUS_CODE {
    SUCCESS("A001");

    private final String code;

    IPAYNOW_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
