// Stand-in for the pay plugin's function codes (com.ipaynow.plugin.conf.code.FUNCODE_CODE).
package com.ipaynow.plugin.conf.code;

public enum FUNCODE_CODE {
    UNKNOWN_FUNCODE(""),
    POST("PP001"),
    BACKUP_POST("PP002"),
    QUERY("PQ001"),
    SIGNED_REQUEST("SK001");

    private final String code;

    FUNCODE_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static FUNCODE_CODE of(String code) {
        for (FUNCODE_CODE value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return UNKNOWN_FUNCODE;
    }
}
