/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.mirino.sdk.exception;

/**
 * 缺少 Activity
 */
public class BSLackActivityException extends Exception {
    public BSLackActivityException(String message) {
        super(message);
    }
}
