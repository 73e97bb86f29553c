package com.mirino.sdk.exception;

/**
 * SDK 未初始化
 */
public class BSNotInitException extends Exception {
}
