/*
 * Picks one request handler per call from the function code, runs it with the caller's parameters
 * and returns its TaskMessage unchanged.
 */
package app.pay.task.service.handler;

import app.pay.task.PayTask;
import app.pay.task.request.BackupPostHandler;
import app.pay.task.request.QueryHandler;
import app.pay.task.request.ServerPostHandler;
import app.pay.task.request.SignedRequestHandler;
import app.pay.task.request.api.ResponseHandler;

import com.ipaynow.plugin.conf.code.FUNCODE_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;

/**
 * Hands each function code to its request handler; an unknown code is posted like an order.
 */
public final class ServiceHandler {

    private final PayTask payTask;

    public ServiceHandler(PayTask payTask) {
        this.payTask = payTask;
    }

    /**
     * A new handler is built on every call, each bound to the same PayTask; a null funcode throws
     * NullPointerException at the switch.
     */
    public TaskMessage execute(FUNCODE_CODE funcode, String[] params) {
        ResponseHandler handler;
        switch (funcode) {
            case BACKUP_POST:
                handler = new BackupPostHandler(payTask);
                break;
            case QUERY:
                handler = new QueryHandler(payTask);
                break;
            case SIGNED_REQUEST:
                handler = new SignedRequestHandler(payTask);
                break;
            // Any code other than the three listed cases goes to ServerPostHandler.
            default:
                handler = new ServerPostHandler(payTask);
        }
        return handler.execute(params);
    }
}
