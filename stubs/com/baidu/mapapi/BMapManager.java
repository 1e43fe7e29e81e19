// Stand-in for the Baidu Map SDK v2 BMapManager: the map engine, initialised with a developer key
// whose check result comes back through MKGeneralListener.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	/** MKEvent.ERROR_PERMISSION_DENIED: the key is not a registered key. */
	private static final int ERROR_PERMISSION_DENIED = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	/**
	 * Checks the key. The check is answered asynchronously on the main thread; no key is
	 * registered here, so every key is refused with ERROR_PERMISSION_DENIED, as the map service
	 * refuses a key it does not know. Returns false only when no key is given.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		if (strKey == null || strKey.length() == 0) {
			return false;
		}
		this.listener = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKGeneralListener l = BMapManager.this.listener;
				if (l != null) {
					l.onGetPermissionState(ERROR_PERMISSION_DENIED);
				}
			}
		});
		return true;
	}
}
