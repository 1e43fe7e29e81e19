// Stand-in for the Baidu cloudsdk IBaiduListener: the outcome of a share or other cloud request.
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {
	void onComplete();

	void onComplete(JSONObject response);

	void onComplete(JSONArray response);

	void onCancel();

	void onError(BaiduException e);
}
