/*
 * Polls the server for a transaction result by posting the first parameter to
 * ServerConfig.getUrl(). A null response is retried recursively after retryCount times 1000 ms. A
 * reply whose transStatus is A003 or A004 is queried again after 200 ms. Both kinds of retry share
 * retryCount, which is never reset, so one instance posts at most three times across all its
 * calls. Response code A002 becomes an error message, and every other code is returned as a
 * success holding a copy of the parsed map.
 */
package app.pay.task.request;

import app.config.ServerConfig;
import app.util.parse.ResponseParser;
import app.pay.task.PayTask;
import app.pay.task.request.api.ResponseHandler;

import com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;
import com.ipaynow.plugin.log.PluginLog;
import com.ipaynow.plugin.utils.HttpUtil;

import java.util.HashMap;

public final class QueryHandler implements ResponseHandler {

    private PayTask payTask = null;
    private TaskMessage message = null;
    private ResponseParser parser = null;
    private int retryCount;

    public QueryHandler(PayTask payTask) {
        this.payTask = payTask;
        this.message = new TaskMessage();
        parser = ResponseParser.getInstance();
    }

    @Override
    public final TaskMessage execute(String... param) {
        payTask.showProgress("查询交易结果...");
        String request = param[0];
        String response = postRequest(ServerConfig.getUrl(), request);
        if (null == response) {
            // First null waits 1000 ms, second waits 2000 ms, and a third null returns the timeout
            // message.
            if (this.retryCount < 2) {
                this.retryCount++;
                pause(this.retryCount * 1000);
                return execute(new String[] { request });
            } else {
                this.message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
                this.message.respCode = this.message.status.getCode();
                this.message.errorCode = "PE002";
                this.message.respMsg = "网络通讯超时";
                return this.message;
            }

        }
        HashMap mask = parser.parse(response);
        // Every code except A002, not only the success code, counts as an answer, and such replies
        // must carry transStatus.
        if (!((String) mask.get("responseCode"))
                .equals("A002")) {
            HashMap nMask = new HashMap();
            nMask.putAll(mask);

            String transStatus = (String) mask
                    .get("transStatus");
            // query again while the transaction is not finished yet
            if (transStatus.equals("A003")
                    || transStatus.equals("A004")) {
                // Once retries are used up, a still-pending status is returned as a success with
                // that transStatus in the mask, so callers must inspect it.
                if (this.retryCount < 2) {
                    pause(200);
                    this.retryCount++;
                    return execute(new String[] { request });
                } else {
                    return buildResult(nMask);
                }
            }
            return buildResult(nMask);
        } else {
            String responseCode = (String) mask
                    .get("responseCode");
            // Only responseCode "A002" reaches this branch. responseMsg is expected as code#text;
            // a text without '#' is paired with the response code. Without responseMsg, the pair
            // {"A002", "未知错误"} is used.
            String[] error = (responseCode
                    .equals("A002"))
                    && (mask.containsKey("responseMsg")) ? ((String) mask
                    .get("responseMsg")).split("#")
                    : (new String[] { "A002", "未知错误" });
            // "busy" gives {"A002", "busy"}, while "a#b#c" keeps only "a" and "b". Unlike
            // BaseRequestHandler, the message is not URL-decoded.
            if (error.length < 2) {
                error = new String[] { responseCode, error[0] };
            }
            this.message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
            this.message.respCode = responseCode;
            this.message.errorCode = error[0];
            this.message.respMsg = error[1];
            this.message.mask = mask;
            return this.message;
        }
    }

    private static void pause(int millisTime) {
        try {
            Thread.sleep(millisTime);
        } catch (InterruptedException e) {
            PluginLog.error("延迟时间方法异常");
        }
    }

    private TaskMessage buildResult(HashMap mask) {
        String respCode = (String) mask.get("responseCode");
        this.message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
        this.message.respCode = respCode;
        this.message.mask = mask;
        return this.message;
    }

    private static String postRequest(String requestUrl, String request) {
        String response = null;
        // Runs once, so a failed post sleeps one second and then returns without resending; the
        // recursion in execute does the retrying.
        for (int i = 0; i <= 0; i++) {
            response = HttpUtil.post(requestUrl, request);
            if (response != null && !response.equals("中小开发者HTTPS服务通讯失败")) {
                PluginLog.debug("接收到原报文: " + response);
                break;
            }
            PluginLog.debug("重发消息次数:" + (i + 1));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // The sentinel failure text maps to null, which execute treats as a network failure.
        return "中小开发者HTTPS服务通讯失败".equals(response) ? null : response;
    }

}
