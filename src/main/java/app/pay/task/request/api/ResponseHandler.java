/*
 * One request step: takes string parameters and answers a TaskMessage.
 */
package app.pay.task.request.api;

import com.ipaynow.plugin.core.task.dto.TaskMessage;

public interface ResponseHandler {
    TaskMessage execute(String... param);
}
