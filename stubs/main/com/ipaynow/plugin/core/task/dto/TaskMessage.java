// Stand-in for the pay plugin's task result (com.ipaynow.plugin.core.task.dto.TaskMessage).
package com.ipaynow.plugin.core.task.dto;

import com.ipaynow.plugin.conf.code.FUNCODE_CODE;
import com.ipaynow.plugin.conf.code.SERVICE_CODE;
import com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE;

import java.util.HashMap;

public class TaskMessage {
    public SERVICE_CODE service_code;
    public FUNCODE_CODE funcode = FUNCODE_CODE.UNKNOWN_FUNCODE;
    public BASIC_STATUS_CODE status;
    public String respCode;
    public String errorCode;
    public String respMsg;
    public HashMap mask;
}
