// Stand-in for the pay plugin's service codes (com.ipaynow.plugin.conf.code.SERVICE_CODE).
package com.ipaynow.plugin.conf.code;

public enum SERVICE_CODE {
    PAY_SERVICE
}
