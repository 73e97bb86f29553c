/*
 * Template for request handlers that turns one server call into a TaskMessage. execute shows
 * progress text, then asks the subclass's buildRequest for a raw response. A null response becomes
 * a timeout message. Otherwise the parsed map is checked against the success code and passed to
 * error or buildSuccess. Every path writes into the single TaskMessage created in the constructor
 * and returns that same object. A second call on one instance therefore changes the earlier
 * result, and fields set by an earlier path stay unless overwritten.
 */
package app.pay.task.request;

import app.util.parse.ResponseParser;
import app.pay.task.PayTask;
import app.pay.task.request.api.ResponseHandler;

import android.text.TextUtils;

import com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE;
import com.ipaynow.plugin.conf.flags.IPAYNOW_ERROR_CODE;
import com.ipaynow.plugin.conf.flags.IPAYNOW_STATUS_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;
import com.ipaynow.plugin.log.PluginLog;
import com.ipaynow.plugin.utils.HttpUtil;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class BaseRequestHandler implements ResponseHandler {

    protected PayTask payTask = null;
    private TaskMessage message = null;
    protected ResponseParser parser = null;

    public BaseRequestHandler(PayTask task) {
        this.payTask = task;
        this.message = new TaskMessage();
        parser = ResponseParser.getInstance();
    }

    @Override
    public TaskMessage execute(String... param) {
        payTask.showProgress("订单处理中...");
        String response = buildRequest(param);
        if (null == response) {
            return timeout();
        } else {
            HashMap mask = parser.parse(response);
            return isErrorResponse(mask) ? error(mask) : buildSuccess(mask);
        }
    }

    protected abstract String buildRequest(String... param);

    protected final TaskMessage buildSuccess(HashMap mask) {
        String respCode = (String) mask.get("responseCode");
        this.message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
        this.message.respCode = respCode;
        this.message.mask = mask;
        return this.message;
    }

    /**
     * The parsed map must hold responseCode, since its value is cast and compared directly.
     */
    protected boolean isErrorResponse(HashMap mask) {
        return !((String) mask.get("responseCode"))
                .equals(IPAYNOW_STATUS_CODE.SUCCESS.getCode());
    }

    protected final TaskMessage error(HashMap mask) {
        String[] error;
        String responseCode = (String) mask
                .get("responseCode");
        // responseMsg is URL-decoded before splitting; a reply without responseMsg gets PE011 with
        // a fixed message.
        error = (!mask.containsKey("responseMsg")) ? new String[] {
                IPAYNOW_ERROR_CODE.PE011.name(), "未知错误"
        } : parseErrorPair(responseCode, URLDecoder.decode((String) mask.get("responseMsg")));
        this.message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
        this.message.respCode = responseCode;
        this.message.errorCode = error[0];
        this.message.respMsg = error[1];
        this.message.mask = mask;
        return this.message;
    }

    /**
     * Splits code#text into a pair, prefixing the response code when there is no '#': "bad sign"
     * with code "A001" becomes {"A001", "bad sign"}. Any text that does not split into exactly two
     * pieces becomes {"PE011", text}, for example "a#b#c".
     */
    private static String[] parseErrorPair(String respCode, String errorMsg) {
        String text = errorMsg;
        if (!errorMsg.contains("#") && !TextUtils.isEmpty(respCode)) {
            text = respCode + "#" + text;
        }
        String[] error = text.split("#");
        return (error.length == 2) ? error : new String[] {
                IPAYNOW_ERROR_CODE.PE011.name(), text
        };
    }

    protected final TaskMessage timeout() {
        this.message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
        this.message.respCode = this.message.status.getCode();
        this.message.errorCode = "PE002";
        this.message.respMsg = "网络通讯超时";
        return this.message;
    }

    protected final TaskMessage failWith(String errorCode, String errorMsg) {
        this.message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
        this.message.respCode = this.message.status.getCode();
        this.message.errorCode = errorCode;
        this.message.respMsg = errorMsg;
        return this.message;
    }

    protected String postRequest(String requestUrl, String request) {
        String response = null;
        // The loop body runs once: a null or sentinel reply is logged, followed by a one-second
        // sleep, and the loop ends without resending.
        for (int i = 0; i <= 0; i++) {
            PluginLog.debug("url = " + requestUrl + "     data = " + request);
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
        // The sentinel failure text is turned into null so that execute reports it as a timeout.
        return !"中小开发者HTTPS服务通讯失败".equals(response) ? response : null;
    }

}
