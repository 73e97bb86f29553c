/*
 * Generic wrapper for a network reply that carries a success flag, a message, a numeric error
 * code, a typed payload and an untyped extra value. isSuccess and getSuccess both read the same
 * flag, isFailed negates it, and getData/setData reach the field named result.
 */
package com.mirino.sdk.openbean;

import java.io.Serializable;

/**
 * 网络请求返回的包装实体类
 *
 * @param <T> 返回数据实体
 */

public class BaseResponse<T> implements Serializable {
    public boolean success;
    public String message;
    public int error_code;
    public T result;
    /**
     * Has no accessor, so it is reached through the public field or seen in toString.
     */
    public Object extra;

    public boolean isSuccess() {
        return success;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public T getData() {
        return result;
    }

    public void setData(T result) {
        this.result = result;
    }

    /**
     * Only the flag is checked; error_code is not consulted, so a reply with success false and
     * error_code 0 still counts as failed.
     */
    public boolean isFailed() {
        return !success;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", error_code=" + error_code +
                ", result=" + result +
                ", extra='" + extra + '\'' +
                '}';
    }
}
