// Stand-in for the pay plugin's task status codes (com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE).
package com.ipaynow.plugin.conf.flags;

public enum BASIC_STATUS_CODE {
    HANDLE_SUCCESS("S00"),
    HANDLE_ERROR("E01"),
    HANDLE_NET_TIME_OUT("E02");

    private final String code;

    BASIC_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
