/*
 * Posts the first parameter unchanged to ServerConfig.getUrl(), leaving parsing and result
 * building to BaseRequestHandler.execute.
 */
package app.pay.task.request;

import app.config.ServerConfig;
import app.pay.task.PayTask;

public final class BackupPostHandler extends BaseRequestHandler {

    public BackupPostHandler(PayTask payTask) {
        super(payTask);
    }

    @Override
    protected final String buildRequest(String... param) {
        String request = param[0];
        return postRequest(ServerConfig.getUrl(), request);
    }

}
