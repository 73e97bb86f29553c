/*
 * Single-method callback that is handed a TaskMessage.
 */
package app.core.callback;

import com.ipaynow.plugin.core.task.dto.TaskMessage;

public interface ResultCallback {
    void onResult(TaskMessage message);
}
