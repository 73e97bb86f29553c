// Stand-in for the host framework's game role entity (the host that loads the channel adapter).
package com.quicksdk.entity;

public class GameRoleInfo {
    private String gameRoleName;

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }
}
