/*
 * Drives the SDK for a host activity. init attaches the floating widget, prepares the payment
 * plugin and starts a background update check. login, checkToken, pay, logout and exit route the
 * user through token validation and the SDK's own screens. For updates, checkForUpdate signs a
 * query, reads the server reply and posts a blocking dialog when a higher version code arrives.
 * downloadApk then streams the package with OkHttp, compares its signatures with the installed app
 * and launches the installer. The download thread and the main thread share mainHandler and
 * downloadFinished, with progress relayed through DownloadProgressListener.
 */
package com.mirino.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.config.ChannelConfig;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.CheckTokenEntity;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.utils.Md5Utils;
import com.mirino.sdk.utils.PlayTimeLimiter;
import com.mirino.sdk.utils.PrefUtils;
import com.mirino.sdk.utils.SdkConfig;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.SlideViewController;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkController implements SdkCallback,
		ReceivePayResult {
	
	private final String logTag = "sdk_upgrade";
	/**
	 * One listener serves every download attempt; each onStart replaces its dialog and resets
	 * downloadFinished.
	 */
	private final DownloadListener progressListener = 
			new DownloadProgressListener(this);
	
	/**
	 * Assigned in init; it stays null until init has run.
	 */
	public IpaynowPlugin payPlugin;
	/**
	 * Holds the last successful token check response; it is replaced only on success and is never
	 * cleared here.
	 */
	public BaseResponse<CheckTokenEntity> checkTokenResponse;
    
	/**
	 * Set by init. Every dialog, toast, package lookup and install intent in this class uses it,
	 * so init must run before any other method.
	 */
	Activity activity;
	/**
	 * Created on the update worker thread inside checkForUpdate and bound to the main looper, so
	 * anything posted to it runs on the UI thread. It stays null if the package lookup fails, and
	 * the download callbacks rely on it.
	 */
	Handler mainHandler;
	/**
	 * 是否下载结束
	 */
	boolean downloadFinished;
	/**
	 * 解析到的下载地址
	 */
	private String downloadUrl;
	/**
	 * Raw package_size string from the last update response. The dialog shows it followed by "MB",
	 * so the server value is expected to already be in megabytes.
	 */
	private String packageSize;
	
	
	/**
	 * Created and attached in init. logout and exit reattach it, and checkToken shows its float
	 * ball.
	 */
	private SlideViewController widgetManager;

	/**
	 * Turns the plugin's respCode into an SDK event: 00 success, 01 failure with error code and
	 * message, 02 user cancel, 03 unknown state. Only an unrecognised code writes to sb, so the
	 * toast appears only for codes outside those four.
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode;
		String errCode = responseParams.errorCode;
		String respMsg = responseParams.respMsg;

		StringBuilder sb = new StringBuilder();
		switch (respCode) {
			case "00":
				EventManager.getInstance().post(10, "支付成功");
				break;
			case "03":
				EventManager.getInstance().post(11, "交易状态:未知\n原因:" + respMsg);
				break;
			case "01":
				EventManager.getInstance().post(11, "交易状态:失败\n错误码:" + errCode + "\n原因:" + respMsg);
				break;
			case "02":
				EventManager.getInstance().post(9, "用户取消支付");
				break;
			default:
				sb.append("respCode=").append(respCode).append("\n")
				  .append("respMsg=").append(respMsg);
		}
		if (!TextUtils.isEmpty(sb.toString())) {
			Toast.makeText(activity, "onIpaynowTransResult:" + sb.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The activity must be stored before the widget attaches and before the update thread starts,
	 * because checkForUpdate reads it. The success event is posted at once and does not wait for
	 * the update check, which runs in parallel.
	 */
	@Override
	public void init(Activity activity, Map<String, String> sdkParam) {
		this.activity = activity;
		widgetManager = new SlideViewController();
        widgetManager.attach(activity);
        payPlugin = IpaynowPlugin.getInstance().init(activity);
        payPlugin.unCkeckEnvironment();
		SdkConfig.getInstance().init(activity);
		//检查更新
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkForUpdate();
			}
		}).start();
		EventManager.getInstance().post(1, "初始化成功");
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable. Any other state returns false and shows a toast; the
	 * only caller is the dialog click handler on the main thread.
	 */
	private boolean isExternalStorageWritable() {
		boolean writable;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			writable = true;
		} else {
			writable = false;
			Toast.makeText(activity,"外存储器状态不可写入", Toast.LENGTH_SHORT).show();
		}
		return writable;
	}
	
	/**
	 * Runs on the worker thread from init, so the blocking httpGet stays off the UI thread. It
	 * returns quietly when package info cannot be read, the response is empty, success is false or
	 * a key is missing; JSON errors are only printed.
	 */
	private void checkForUpdate() {
		//请求参数
		PackageInfo packageInfo;
		PackageManager  packageManager = activity.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 
					PackageManager.GET_UNINSTALLED_PACKAGES);
			Log.i(logTag, "versionCode : " + packageInfo.versionCode 
					+ "    versionName : " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(logTag, "获取不到包信息：NameNotFoundException");
			return;
		}
		
		// Everything that later posts to mainHandler, including the download callbacks, depends on
		// this assignment having run.
		mainHandler =new Handler(Looper.getMainLooper());
		
		String requestUrl = "http://app.vendor.example/bs/sdk_upgrade";
		String partner = ChannelConfig.partner;
		String packageName = activity.getPackageName();
		String versionCode = String.valueOf(packageInfo.versionCode);
		
		// A TreeMap keeps the keys sorted, and buildSignedQuery relies on that for both the
		// signature input and the order of the query.
		TreeMap<String,String> params = new TreeMap<String,String>();
        params.put("partner", partner);
        params.put("package_name", packageName);
        params.put("version_code", versionCode);
        
        // The result has sorted keys, for example
        // "?package_name=...&partner=...&signature=...&timestamp=...&version_code=...".
        requestUrl += "?" + buildSignedQuery(params);
		
		// Uses a 10 second connect and read timeout. Any network error yields "", which the
		// isEmpty check below treats as no update.
		String response = httpGet(requestUrl, 10000);
		Log.i(logTag, "request : " + requestUrl);
		Log.i(logTag, "response : " + response);
		
		//-------------------解析内容---------------------
		if (TextUtils.isEmpty(response)) {
			return;
		}
		try {
			JSONObject responseJson = new JSONObject(response);
			// getBoolean throws JSONException when "success" is missing or not boolean, and that
			// ends in the catch below.
			if (responseJson.getBoolean("success")) {
				if (responseJson.has("result")) {
					JSONObject resultJson = responseJson.getJSONObject("result");
					if (resultJson.has("download_url")) {
						downloadUrl = resultJson.getString("download_url");
						// package_size is required whenever download_url is present; if it is
						// absent, getString throws and no dialog is shown.
						packageSize = resultJson.getString("package_size");
						if (!downloadUrl.isEmpty()) {
							int serverCode = Integer.parseInt(
									resultJson.getString("version_code"));
							// Only a strictly higher server code prompts. Example: installed 5 and
							// server 6 shows the dialog; a server code of 5 or 4 does nothing.
							if (serverCode > packageInfo.versionCode) {
								// The dialog must be built on the main thread, so it is posted
								// instead of being shown from this worker.
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										showUpdateDialog();
									}
								});
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press a button. "Later" ends the whole
	 * process with System.exit(0). "Update now" downloads into the app's external Downloads
	 * directory, or re-shows this dialog when storage is not mounted, and it repeats until storage
	 * is writable or the user quits.
	 */
	private void showUpdateDialog() {
		AlertDialog updateDialog = new AlertDialog.Builder(activity)
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(logTag,"以后再说");
						System.exit(0);
					}
				})
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(logTag,"立即更新");
						if(!isExternalStorageWritable()) {
							showUpdateDialog();
						}else {
							downloadApk(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
									progressListener);
						}
					}
				})
				.setMessage("必须更新到新版本才能继续游戏\n大小:" + packageSize + "MB" + "  (建议使用WIFI下载)")
				.setTitle("发现新版本")
				.setCancelable(false)
				.create();
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.show();
	}
	/**
	 * onStart reaches the listener on the main thread through notifyDownloadStart, but onProgress
	 * is called directly on OkHttp's callback thread.
	 */
	public static interface DownloadListener {
		void onStart(long totalSize);
		void onProgress(long totalSize,long progressSize);
	}
	public SlideViewController getWidgetManager() {
		return widgetManager;
	}
	/**
	 * The package is saved as <savePath>/<package name>.apk, overwriting an earlier file of that
	 * name. The call is enqueued, so the body is read on OkHttp's thread. Both the success and the
	 * failure path end in a method that posts to mainHandler.
	 */
	private void downloadApk(String savePath, DownloadListener listener) {
		Log.i(logTag,"开始下载");
		final File apkFile = new File(savePath, 
				activity.getPackageName() + ".apk");
		OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call,@NonNull IOException e) {
                        Log.e(logTag,"下载失败");
                        e.printStackTrace();
                        onDownloadFailed();
                    }
                    @Override
                    public void onResponse(@NonNull Call call,@NonNull Response response) {
                        
                        InputStream is = null;
                        byte[] buf = new byte[8 * 1024];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            Log.i(logTag,"开始传输");
                            // contentLength is -1 when the server sends no length; that value is
                            // then passed to onStart and used as the dialog maximum.
                            long total = response.body().contentLength();
                            // Queued before any progress post, so the dialog exists before the
                            // first ProgressUpdater runs.
                            notifyDownloadStart(listener, total);

                            long current = 0;
                            is = response.body().byteStream();
                            fos = new FileOutputStream(apkFile);
                            int times = 0;
                            while ((len = is.read(buf)) != -1) {
                                current += len;
                                fos.write(buf, 0, len);
                                // Reports on the first read and then once every 1000 reads. With a
                                // full 8 KB buffer that is about every 8 MB, so the call after the
                                // loop reports the exact final count.
                                if(times++ % 1000 == 0){
                                    notifyDownloadProgress(total, current, listener);
                                }
                            }
                            fos.flush();
                            notifyDownloadProgress(total, current, listener);
                            // The file is installed only if its signatures match the running app;
                            // on a mismatch it is deleted and reported as a failure.
                            if (matchesInstalledPackage(apkFile)) {
                                onDownloadSuccess(apkFile);
                            } else {
                                Log.e(logTag,"安装包签名不一致");
                                apkFile.delete();
                                onDownloadFailed();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            onDownloadFailed();
                        }finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
	}
	/**
	 * The archive is accepted only when it parses, has at least one signature, declares this app's
	 * package name, and its signature set equals the installed app's set. Comparing HashSets
	 * ignores order and duplicates, so [A,B] matches [B,A]. Any lookup failure returns false.
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !activity.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * downloadFinished is set on the main thread, where ProgressUpdater also runs, so its next
	 * tick sees the flag and cancels the progress dialog.
	 */
	private void onDownloadSuccess(final File file) {
		Log.i(logTag,"下载成功");
		mainHandler.post(new Runnable() {
			public void  run() {
				downloadFinished =true;
				installApk(file.getAbsolutePath());
				Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Sets the same flag so the progress dialog closes, then shows the update dialog again, which
	 * leaves the user to retry or quit.
	 */
	private void onDownloadFailed() {
		mainHandler.post(new Runnable() {
			public void  run() {
				downloadFinished =true;
				Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
				showUpdateDialog();
			}
		});
	}
	/**
	 * Below API 24 a file Uri is passed straight to the installer. From 24 on, the file is shared
	 * through FileProvider under the "<package>.provider" authority, which must be declared with a
	 * path covering the download directory, and read permission is granted to the receiver.
	 */
	private void installApk(String file) {
		Log.i(logTag,"开始安装");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT < 24) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(file)), 
					"application/vnd.android.package-archive");
		}else {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri = FileProvider.getUriForFile(activity, 
					activity.getPackageName() + ".provider", 
					new File(file));
			intent.setDataAndType(contentUri,"application/vnd.android.package-archive" );
		}
		activity.startActivity(intent);
	}
	/**
	 * Posted because onStart builds and shows a ProgressDialog, which needs the main thread.
	 */
	private void notifyDownloadStart(final DownloadListener listener,
			final long totalSize) {
		mainHandler.post(new Runnable() {
			public void  run() {
				if (listener != null) {
					listener.onStart(totalSize);
				}
			}
		});
	}
	/**
	 * Called on the download thread without posting; the listener only stores the numbers and
	 * queues UI work itself.
	 */
	private void notifyDownloadProgress(final long totalSize,
			final long progressSize,DownloadListener listener) {
		Log.i(logTag,"current : " + progressSize 
				+ "    total : " + totalSize);
		if (listener != null) {
			listener.onProgress(totalSize, progressSize);
		}
	}
	
	
	
	
	/**
	 * 将请求参数按照ASCII进行排序，将所有参数名依次拼接后再拼接当前的毫秒时间戳，然后md5加密 作为签名参数
	 * 生成querystring 形式的请求参数
	 * @param params 待发送参数
	 * @return 准备就绪的参数
	 */
	private String buildSignedQuery(TreeMap<String,String> params) {
		//拼接signature 签名字符串
		long timestamp = System.currentTimeMillis();
		// Only parameter names go into the signed string, not their values. Example: keys
		// package_name, partner, version_code with timestamp 1000 sign
		// "package_namepartnerversion_code1000".
		StringBuilder builder = new StringBuilder();
		//所有参数名称连接为一个字符串
		for (String name : params.keySet()) {
			builder.append(name);
		}
		builder.append(timestamp);
		//签名字符串md5
		String signature = Md5Utils.getStringMd5(builder.toString());
		//签名转小写,下一步在传输参数中加入签名参数
		params.put("signature", signature.toLowerCase());
		// signature and timestamp are added after hashing, so they are not part of the signed
		// names; the TreeMap then sorts them in among the other keys.
		params.put("timestamp", String.valueOf(timestamp));
		//传输参数拼接为一个字符串
		builder = new StringBuilder();
		// Keys and values are added without URL encoding, so a value containing & or = would
		// change the query.
		for (Map.Entry<String,String> entry : params.entrySet()) {
			builder.append(entry.getKey())
			.append("=")
			.append(entry.getValue())
			.append("&");
		}
		// Removes the trailing "&". The map is never empty here, because signature and timestamp
		// were just added.
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
	
	/**
	 * get请求方法
	 * @param url
	 * @param timeout 连接和读取的超时毫秒数
	 * @return 服务器响应内容
	 */
	String httpGet(String url, int timeout) {
		// Starts empty so that any failure returns ""; callers treat an empty result as no
		// response.
		String requestResponse = "";
		HttpURLConnection connection = null;
		InputStreamReader streamReader = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			streamReader = new InputStreamReader(connection.getInputStream());
			BufferedReader bufReader = new BufferedReader(streamReader);
			String line = bufReader.readLine();
			StringBuilder builder = new StringBuilder();
			// Lines are joined with no separator, so the line breaks of a multi-line body are
			// lost.
			while (line != null) {
				builder.append(line);
				line = bufReader.readLine();
			}
			requestResponse = builder.toString();
		}catch (Exception netErr) {
			// The finally block still runs, so the connection is released on the error path too.
			return requestResponse;
		}finally {
			if(connection != null) {
				connection.disconnect();
			}
			if(streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return requestResponse;
	}

	@Override
	public void login(final Activity activity, final Map<String, String> sdkParam) {
		// When bs_auto_login is true, which is the default, user info is first fetched on a worker
		// thread, and that path always ends in checkToken on the UI thread. Otherwise the stored
		// token is validated directly.
		if (PrefUtils.getBoolean("bs_auto_login", true)){
			new Thread(new UserInfoFetcher(this,activity)).start();
		}else {
			checkToken(activity);
		}

	}
	
	/**
	 * Only checks that a token is stored locally; no server call is made.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(UserInfoStore.getToken());
	}

	/**
	 * Auto-login is turned off only if the last info fetch set bs_login_flag. The widget is torn
	 * down and reattached so that the float ball starts hidden for the next session.
	 */
	@Override
	public void logout(Activity activity, Map<String, String> sdkParam) {
		BSSDKShowActivity.selectedPayTypePosition = 0;
		UserInfoStore.clearUserInfo();
		if (PrefUtils.getBoolean("bs_login_flag",false)){
			PrefUtils.putBoolean("bs_auto_login",false);
		}
		if (widgetManager != null) {
			widgetManager.popAllBackStack();
			widgetManager.detach();
			widgetManager.hideFloatBall();
			widgetManager.attach(activity);
		}
		EventManager.getInstance().post(13);
	}

	@Override
	public void onResume(Activity activity, Map<String, String> sdkParam) {

	}

	void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		ActivityResultRouter.onActivityResult(activity, requestCode, resultCode, data);
	}
	/**
	 * If the token or guid is missing, the network call is skipped and the login screen opens. A
	 * successful check publishes the entity, saves the refreshed user fields, shows the float ball
	 * and starts the play-time check. A failed check or a network error opens login again.
	 */
	public void checkToken(final Activity activity) {
		String token = UserInfoStore.getToken();
		String guid = UserInfoStore.getGuid();
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(guid)) {
			UserInfoStore.clearUserInfo();
			BSSDKShowActivity.startWithExtra(activity,BSSDKShowActivity.CODE_LOGIN,"");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("bs_token", token);
		map.put("bs_guid", guid);
		ApiClient.getInstance().url("https://api.vendor.example/ucentersdk/check_token.html")
				.params(map)
				.enqueue(new ResponseCallback<BaseResponse<CheckTokenEntity>>() {
					@Override
					public void onSuccess(BaseResponse<CheckTokenEntity> entity) {
						if (entity.isSuccess()) {
							checkTokenResponse = entity;
							EventManager.getInstance().post(4,checkTokenResponse);
							UserInfoStore.saveUserInfo(entity.getData().bs_token,entity.getData().bs_guid,entity.getData().bs_uname);
							UserInfoStore.setAge(entity.getData().age);
							UserInfoStore.setIdCard(entity.getData().idCard);
							widgetManager.showFloatBall();
							BSSDK.sdkTik(entity.getData().bs_guid);
							PlayTimeLimiter.checkPlayTime();
							// new Handler() binds to the looper of the thread running this
							// callback. After 2000 ms it shows the float ball again if it is not
							// visible.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!widgetManager.floatBallManager.visible) {
										widgetManager.floatBallManager.show();
									}
								}
							},2000);

						}else {
							EventManager.getInstance().post(5, entity.getMessage());
							UserInfoStore.clearUserInfo();
							BSSDKShowActivity.startWithExtra(activity,BSSDKShowActivity.CODE_LOGIN,"");
						}

					}


					@Override
					public void onFailure(Exception e) {
						EventManager.getInstance().post(5, e.toString());
						BSSDKShowActivity.startWithExtra(activity,BSSDKShowActivity.CODE_LOGIN,"");
					}
				});
	}

	/**
	 * With no stored token the login screen opens instead of the payment screen, and sdkParam is
	 * not passed on.
	 */
	@Override
	public void pay(Activity activity, HashMap<String, String> sdkParam) {

		String token = UserInfoStore.getToken();
		if (TextUtils.isEmpty(token)){
			BSSDKShowActivity.startWithExtra(activity,BSSDKShowActivity.CODE_LOGIN, "");
		}else {
			BSSDKShowActivity.startWithPayParams(activity,BSSDKShowActivity.CODE_PAY,sdkParam);
		}
	}

	@Override
	public void onPause(Activity activity, Map<String, String> sdkParam) {

	}

	/**
	 * Confirming resets the widget and posts the exit event, and cancelling posts the other event.
	 * This method does not end the process itself.
	 */
	@Override
	public void exit(final Activity activity, Map<String, String> sdkParam) {

		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("是否真的要退出游戏")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (widgetManager != null) {
							widgetManager.popAllBackStack();
							widgetManager.detach();
							widgetManager.hideFloatBall();
							widgetManager.attach(activity);
						}
						EventManager.getInstance().post(15,"正在退出");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventManager.getInstance().post(16,"已取消退出");
					}
				}).show();
	}


}
