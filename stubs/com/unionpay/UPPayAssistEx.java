// Stand-in for UnionPay's UPPayAssistEx (APK-plugin mode): hands a payment (TN) to the pay screen
// com.unionpay.uppay.PayActivity, whose answer comes back through onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	/** The request code the pay screen is started with. */
	public static final int REQUEST_CODE = 10;

	private static final String TAG = "UPPayAssistEx";
	private static final String PLUGIN_ASSET = "UPPayPluginEx.apk";

	private UPPayAssistEx() {
	}

	/**
	 * Starts the pay screen for the order's transaction number. Returns PLUGIN_NOT_FOUND when the
	 * pay screen is not installed (not declared), else PLUGIN_VALID; an Activity gets the answer in
	 * onActivityResult (request code 10, extra "pay_result").
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		// This stub ignores spId, sysProvider and mode, while UnionPay's plugin uses mode to
		// choose between its production and test environments.
		ComponentName component = new ComponentName(context, PayActivity.class);
		try {
			context.getPackageManager().getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "pay screen not installed");
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent();
		intent.setComponent(component);
		intent.putExtra("paydata", orderInfo);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return PLUGIN_VALID;
	}

	/**
	 * Copies the plugin package bundled in the app's assets to its files and opens the system
	 * installer for it; false when the app bundles no plugin or it cannot be copied.
	 */
	public static boolean installUPPayPlugin(Context context) {
		File apk = new File(context.getFilesDir(), PLUGIN_ASSET);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(PLUGIN_ASSET);
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.e(TAG, "no plugin to install: " + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
