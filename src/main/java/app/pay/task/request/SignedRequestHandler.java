/*
 * Sends a signed, encrypted request and verifies the reply's signature. The first parameter is
 * encoded by ResponseParser, encrypted with KeyProvider's key, and posted to the signed URL. The
 * reply is decoded into a map, and its signature field is checked against content built by
 * signContent with the same key. A failed check yields PE011. A verified reply goes to the
 * inherited error or buildSuccess depending on responseCode. Any throwable is reported through
 * ErrorReporter and ends as a timeout message. buildRequest is never reached, because execute is
 * overridden.
 */
package app.pay.task.request;

import app.config.ErrorReporter;
import app.config.KeyProvider;
import app.config.ServerConfig;
import app.pay.crypto.Encryptor;
import app.pay.crypto.SignatureVerifier;
import app.util.parse.ResponseParser;
import app.pay.task.PayTask;

import com.ipaynow.plugin.conf.flags.IPAYNOW_ERROR_CODE;
import com.ipaynow.plugin.conf.flags.IPAYNOW_STATUS_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;
import com.ipaynow.plugin.log.PluginLog;
import com.ipaynow.plugin.utils.StringUtils;

import java.util.HashMap;

public final class SignedRequestHandler extends BaseRequestHandler {

    public SignedRequestHandler(PayTask task) {
        super(task);
    }

    @Override
    public final TaskMessage execute(String... param) {
        try {
            String request = param[0];
            PluginLog.debug("调用了SK001接口");
            request = ResponseParser.encodeRequest(request);
            request = Encryptor.encrypt(KeyProvider.getKey(),
                    request.getBytes());
            PluginLog.debug("请求的原始报文 = " + request);
            String response = postRequest(ServerConfig.getSignedUrl(),
                    request);
            // isBlank covers both the null that postRequest returns on failure and an empty reply.
            if (StringUtils.isBlank(response)) {
                return timeout();
            }
            HashMap result = ResponseParser.decodeResponse(response);
            String src = ResponseParser.signContent(result);
            PluginLog.debug("验签的报文 = " + src);
            boolean ok = SignatureVerifier.verify(src, (String) result.get("signature"),
                    KeyProvider.getKey());
            if (!ok) {
                return failWith(IPAYNOW_ERROR_CODE.PE011.name(),
                        IPAYNOW_ERROR_CODE.PE011.getErrorMsg());
            } else {
                PluginLog.debug("收到的报文 = " + response);
                String code = (String) result.get("responseCode");
                if (!StringUtils.isEquals(IPAYNOW_STATUS_CODE.SUCCESS.getCode(),
                        code)) {
                    return error(result);
                } else {
                    return buildSuccess(result);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // 发送异常错误
            ErrorReporter.report(e);
        }
        return timeout();
    }

    @Override
    protected final String buildRequest(String... param) {
        return null;
    }
}
