/*
 * Posts the first parameter as-is to ServerConfig.getUrl(), and BaseRequestHandler parses the
 * reply and builds the message.
 */
package app.pay.task.request;

import app.config.ServerConfig;
import app.pay.task.PayTask;

public final class ServerPostHandler extends BaseRequestHandler {

    public ServerPostHandler(PayTask task) {
        super(task);
    }

    @Override
    protected final String buildRequest(String... param) {
        String request = param[0];
        return postRequest(ServerConfig.getUrl(), request);
    }

}
