/*
 * Maps server status codes to display messages and back. getName scans the constants for a
 * matching code, getString scans for a matching message, and each returns an empty string when
 * nothing matches.
 */
package com.mirino.sdk.net.config;

import android.text.TextUtils;

/**
 * 服务器响应状态码
 */

public enum NetStatus {
    Server_Fail("服务器抽风中~", "False"),
    Success("成功", "True"),
    User_Not_Login("用户未登录", "1001");
    private String name;
    private String index;

    NetStatus(String name, String index) {
        this.name = name;
        this.index = index;
    }

    public static String getName(String index){
        for(NetStatus c: NetStatus.values()){
            if(TextUtils.equals(c.getIndex(), index)){
                return c.name;
            }
        }
        return "";
    }

    public static String getString(String name){
        for(NetStatus c: NetStatus.values()){
            if(c.getName().equals(name)){
                return c.index;
            }
        }
        return "";
    }

    public String getIndex() {
        return index;
    }

    /**
     * The setters change the shared enum constant itself, so the new value is seen by every later
     * lookup anywhere in the process.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name ){
        this.name = name ;
    }
    // get set 方法
    public String getName() {
        return name;
    }
}
