package com.torlelio.hospital.app;

import android.content.Context;
import android.os.Build;

import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.FileUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The exception the app throws to give up an operation, and also its handler of uncaught
 * exceptions (ServiceApplication installs it): a crash is written to the error log like the
 * errors the screens catch, sent to the server through UIHelper, and then passed on to the
 * handler that was installed before, which ends the process.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	private transient final Context context;
	private transient final Thread.UncaughtExceptionHandler defaultHandler;

	private AppException(Context context) {
		// The application context, because this handler lives as long as the process and must not
		// hold on to an activity.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// An AppException installed before is skipped, so that a crash is reported only once.
		defaultHandler = handler instanceof AppException ? ((AppException) handler).defaultHandler : handler;
	}

	public static AppException getAppExceptionHandler(Context context) {
		return new AppException(context);
	}

	/** The Android version and device, then the stack trace. */
	public static String getCrashReport(Throwable e) {
		StringWriter writer = new StringWriter();
		// The first line reads "Android: <release> (<model>)", followed by the trace.
		writer.append("Android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.MODEL).append(")\n");
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving or sending is swallowed, so the earlier handler below still
		// runs.
		try {
			String crashReport = getCrashReport(ex);
			FileUtil.saveAppErrorToSDCard(context, crashReport);
			// The reply is ignored; the empty callback only satisfies the call.
			UIHelper.saveAppCrashReport(context, crashReport, new AjaxCallBack<Result>() {
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// With no earlier handler, the crash stops here, and this code does not end the process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
