/*
 * Runs one pay service call in the background and hands the resulting TaskMessage to the callback
 * on the UI thread. The constructor picks a ServiceHandler for the service code through
 * HandlerFactory and passes it this task. doInBackground gives that handler the function code and
 * the string parameters. A progress dialog, if given, is shown before the work starts. Handlers
 * call showProgress from the worker thread, and each update is posted to the main looper, where
 * ProgressUpdater sets the dialog text.
 */
package app.pay.task;

import app.core.callback.ResultCallback;
import app.view.ProgressDialog2;
import app.pay.task.service.HandlerFactory;
import app.pay.task.service.handler.ServiceHandler;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.conf.code.FUNCODE_CODE;
import com.ipaynow.plugin.conf.code.SERVICE_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;

/**
 * Runs a pay service request in the background and hands the result to the callback.
 * @see AsyncTask
 *
 */
public final class PayTask extends AsyncTask {

	private ResultCallback resultCallback = null;

	private SERVICE_CODE serviceCode;
	private FUNCODE_CODE funcCode;
	ProgressDialog2 progressDialog = null;
	private ServiceHandler serviceHandler = null;

	public PayTask(ResultCallback resultCallback, SERVICE_CODE serviceCode,
			FUNCODE_CODE funcCode, ProgressDialog2 progressDialog) {
		this.resultCallback = resultCallback;
		this.serviceCode = serviceCode;
		this.funcCode = funcCode;
		this.progressDialog = progressDialog;
		serviceHandler = HandlerFactory.createHandler(this, serviceCode);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return serviceHandler.execute(funcCode, (String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskMessage message = (TaskMessage) result;
		super.onPostExecute(message);
		// Handlers that leave funcode unset report UNKNOWN_FUNCODE, so the task fills in its own
		// service and function codes before the callback sees the message.
		if (message.funcode == FUNCODE_CODE.UNKNOWN_FUNCODE) {
			message.service_code = this.serviceCode;
			message.funcode = this.funcCode;
		}
		resultCallback.onResult(message);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * push message and change visual message
	 */
	public final void showProgress(String progress) {
		publishProgress(new String[] { progress });
	}
	
	@Override
	protected final void onProgressUpdate(Object... values) {
		if (progressDialog!=null) {
			new Handler(Looper.getMainLooper()).post(new ProgressUpdater(this,(String[])values));
		}
		super.onProgressUpdate(values);
	}

}
