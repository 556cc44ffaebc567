/*
 * IntentService that receives a crash's stack trace, debug flag and module name through start,
 * then handles them on its worker thread. In debug mode the trace is shown as a toast posted to
 * the main thread. The recorder is enabled only when debug is true, and the crash is passed to
 * CrashRecorder.reportCrash. onCreate initialises AppContext, which CrashRecorder's constructor
 * reads.
 */
package com.miui.zeus.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.AppContext;

public class CrashService extends IntentService {
	private static final String TAG = "CrashMonitorService";

	private static final String EXTRA_EXCEPTION = "exception";
	private static final String EXTRA_DEBUG = "debug";
	private static final String EXTRA_MODULE_NAME = "moduleName";

	private Handler mainHandler;

	public CrashService() {
		super("CrashMonitorService");
		mainHandler = AppContext.getMainHandler();
	}

	public static void start(Context context, boolean debug, String exception, String moduleName) {
		// Drops the request when the context is null or the exception or module name is empty, so
		// the service never receives an empty trace.
		if (null == context || TextUtils.isEmpty(exception) || TextUtils.isEmpty(moduleName)) {
			ZeusLog.error(TAG, "start error, param is null");
			return;
		}

		Intent i = new Intent(context, CrashService.class);

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXTRA_EXCEPTION, exception);
		i.putExtra(EXTRA_DEBUG, debug);
		i.putExtra(EXTRA_MODULE_NAME, moduleName);

		context.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppContext.init(this);
		ZeusLog.info(TAG, "onCreate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String exception = intent.getStringExtra(EXTRA_EXCEPTION);
		boolean debug = intent.getBooleanExtra(EXTRA_DEBUG, false);

		if (debug) {
			// onHandleIntent runs on a worker thread, so the toast is posted to the main thread's
			// handler.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(CrashService.this, exception, Toast.LENGTH_LONG).show();
				}
			});
		}

		ZeusLog.error(TAG, exception);
		// Local file saving and the analytics debug switch are on only for crashes flagged as
		// debug.
		CrashRecorder.getInstance().setEnabled(debug);
		CrashRecorder.getInstance().reportCrash(exception, intent.getStringExtra(EXTRA_MODULE_NAME));
	}
}
