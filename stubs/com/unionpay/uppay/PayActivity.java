// Stand-in for the UnionPay payment plugin's pay screen: it takes no payment and answers
// "cancel" (unpaid) in the result extra "pay_result".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	public static final String EXTRA_PAY_RESULT = "pay_result";
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_CANCEL = "cancel";

	private static final String TAG = "PayActivity";

	/** The answer of the next pay screen only; null means the default, "cancel". */
	private static String nextResult;

	/**
	 * Sets the answer ("success", "fail" or "cancel") the next pay screen gives, once; after it the
	 * pay screen answers "cancel" again.
	 */
	public static synchronized void setNextResult(String result) {
		if (!RESULT_SUCCESS.equals(result) && !RESULT_FAIL.equals(result) && !RESULT_CANCEL.equals(result)) {
			throw new IllegalArgumentException("pay result must be success, fail or cancel: " + result);
		}
		nextResult = result;
	}

	private static synchronized String takeResult() {
		String result = nextResult != null ? nextResult : RESULT_CANCEL;
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		String tn = extras != null ? extras.getString("paydata") : null;
		String result = takeResult();
		Log.i(TAG, "payment " + tn + ": " + result);
		Intent data = new Intent();
		data.putExtra(EXTRA_PAY_RESULT, result);
		setResult(RESULT_SUCCESS.equals(result) ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
