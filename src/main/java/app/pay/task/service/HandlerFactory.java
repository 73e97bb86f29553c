/*
 * Builds a new ServiceHandler bound to the given PayTask on every call, so calls share no handler
 * state.
 */
package app.pay.task.service;

import app.pay.task.PayTask;
import app.pay.task.service.handler.ServiceHandler;

import com.ipaynow.plugin.conf.code.SERVICE_CODE;

public final class HandlerFactory {

    public static ServiceHandler createHandler(PayTask task, SERVICE_CODE serviceCode) {
        return new ServiceHandler(task);
    }
}
