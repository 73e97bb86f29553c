// Stand-in for the host framework's error-collector nodes (the host that loads the channel adapter).
package com.quicksdk.ex;

public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
