/*
 * Static holder for one GameRoleInfo. setGameRoleInfo must run before getGameRoleName, which calls
 * a method on the stored object.
 */
package com.quicksdk.apiadapter.landie;

import com.quicksdk.entity.GameRoleInfo;

public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;


    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        gameRoleInfo = roleInfo;
    }


    public static String getGameRoleName() {
        return gameRoleInfo.getGameRoleName();
    }

}
