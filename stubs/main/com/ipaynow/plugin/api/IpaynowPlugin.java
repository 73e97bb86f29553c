// Stand-in for the pay plugin's entry point (com.ipaynow.plugin.api.IpaynowPlugin): runs the project's PayTask against the plugin server.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Context;

import com.ipaynow.plugin.conf.code.FUNCODE_CODE;
import com.ipaynow.plugin.conf.code.SERVICE_CODE;
import com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.HashMap;

import app.core.callback.ResultCallback;
import app.pay.task.PayTask;
import app.util.parse.ResponseParser;
import app.view.ProgressDialog2;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    private Context context;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    /** The stand-in checks no environment. */
    public void unCkeckEnvironment() {
    }

    public void onActivityDestroy() {
        context = null;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Posts the form with its own function code, then asks for the transaction status.
     */
    public void pay(String form) {
        HashMap fields = ResponseParser.getInstance().parse(form);
        run(FUNCODE_CODE.of((String) fields.get("funcode")), form, fields);
    }

    private void run(final FUNCODE_CODE funcode, String body, final HashMap fields) {
        final ProgressDialog2 dialog = context instanceof Activity ? new ProgressDialog2(context) : null;
        new PayTask(new ResultCallback() {
            @Override
            public void onResult(TaskMessage message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (message.status == BASIC_STATUS_CODE.HANDLE_SUCCESS && funcode != FUNCODE_CODE.QUERY) {
                    run(FUNCODE_CODE.QUERY, "funcode=" + FUNCODE_CODE.QUERY.getCode() + "&appId=" + fields.get("appId")
                            + "&mhtOrderNo=" + fields.get("mhtOrderNo"), fields);
                } else {
                    report(message);
                }
            }
        }, SERVICE_CODE.PAY_SERVICE, funcode, dialog).execute(new String[]{body});
    }

    private void report(TaskMessage message) {
        ResponseParams params = new ResponseParams();
        params.errorCode = message.errorCode;
        params.respMsg = message.respMsg;
        if (message.status != BASIC_STATUS_CODE.HANDLE_SUCCESS) {
            params.respCode = "01";
        } else {
            String transStatus = (String) message.mask.get("transStatus");
            if ("A001".equals(transStatus)) {
                params.respCode = "00";
            } else if ("A003".equals(transStatus) || "A004".equals(transStatus)) {
                params.respCode = "03";
                params.respMsg = "未查到支付结果";
            } else {
                params.respCode = "01";
                params.errorCode = transStatus;
                params.respMsg = "交易失败";
            }
        }
        receiver.onIpaynowTransResult(params);
    }
}
