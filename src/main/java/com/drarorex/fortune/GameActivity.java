/*
 * Hosts a Cocos2d-x game that settles a draw for an order passed in the LOTTO extra. The static
 * getActivity exposes the instance to native code, and success, failed and timeout report the
 * outcome. success sends a PATCH with result 2, while failed and timeout share releaseLotto, which
 * sends result 1; both carry the current user's token. A reply whose order has a server id posts a
 * GameResultEvent on FortuneBus.main, shows a prize dialog and sets RESULT_OK. Any other reply
 * sets RESULT_CANCELED and shows an error dialog. The cocos2dcpp library is loaded when the class
 * is initialised.
 */
package com.drarorex.fortune;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.event.GameResultEvent;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.LottoSuccessRequest;
import com.drarorex.fortune.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.util.Properties;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity{
	private Timer timer;
	public static final String TAG = "GameActivity";
	private User user;
	private Order lotto;
	private LottoSuccessRequest successRequest;
	private LottoSuccessRequest failedRequest;
	private UserService mUserService;
	private Dialog alertDialog;
	private static GameActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The LOTTO extra is required; its server id names the order that both requests patch.
		lotto = (Order) getIntent().getExtras().get("com.sportsexp.fortune.android.extra.LOTTO");
		mUserService = UserService.getInstance(GameActivity.this);
		// The user is read once here, and its token is sent with each request.
		user = mUserService.currentUser();
	
		MobclickAgent.onEvent(this, "playgame");
		instance = this;  // 供 native 层通过 getActivity() 取得当前实例
	}
		
		@Override
		public Cocos2dxGLSurfaceView onCreateView() {
			Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
			// Asks for a 16-bit RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit
			// stencil buffer.
			glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
			return glSurfaceView;
		}
	
		static {
		       System.loadLibrary("cocos2dcpp");  // 加载cocos2dcpp的包
	    }
	
	   public static native void nativestartGame(int framesPerSecond);
	
	   public static native void nativeresetGame(int framesPerSecond);
			
		public void successHandle(){
			// The error callback reads successRequest, so the field has to be assigned before
			// execute() can trigger any callback.
			successRequest = new LottoSuccessRequest(lotto.getServerId().toString(),new RequestListener<LottoSuccessRequest>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Shows the first server error if there is one; otherwise it passes an empty
					// message, which alertError turns into the default text.
					if(successRequest.errors != null && successRequest.errors.size() > 0 ){
						Log.e(TAG, successRequest.getErrors().get(0));
						alertError(successRequest.getErrors().get(0));
					}else{
						alertError("");
					}
				}

				@Override
				public void onResponse(LottoSuccessRequest req) {
					// Success requires the reply to hold an order with a server id; any other
					// reply counts as failure.
					if (req.order != null && req.order.getServerId() != null) {
						GameResultEvent evt = new GameResultEvent();
						evt.setResult(true);
						FortuneBus.main.post(evt);
						showDialog("福满星城", "恭喜您获得福星优惠券两张！");
						setResult(Activity.RESULT_OK);
					}else{
						Log.e(TAG,"抽奖结果发生未知错误");
						setResult(Activity.RESULT_CANCELED);
						alertError("");
					}
				}
			});
			Properties params = new Properties();
			params.put("token",user.getAuthToken());
			params.put("result",2);
			// The PATCH verb travels as a _method field alongside the token and the result.
			params.put("_method", "PATCH");
			successRequest.setPostFields(params);
			successRequest.execute();
		}
	
		
		
	   /**
	    * Builds a lowercase hex MD5 of key using the platform default charset. Each byte is masked
	    * to 0-255 and written as two hex digits, with a zero added when the value is under 16, so
	    * byte -1 gives 255, "ff", and 10 gives "0a". Returns null if the digest throws.
	    */
	   private String Md5(String key){
	    	 try {
	            byte[] btInput = key.getBytes();
	            MessageDigest mdInst = MessageDigest.getInstance("MD5");
	            mdInst.update(btInput);
	            byte[] md = mdInst.digest();
	            StringBuffer sb = new StringBuffer();
	            for (int i = 0; i < md.length; i++) {
	                    int val = ((int) md[i]) & 0xff;
	                    if (val < 16)
	                            sb.append("0");
	                    sb.append(Integer.toHexString(val));
	            }
	            return StringUtils.lowerCase(sb.toString());
	    } catch (Exception e) {
	    }
	   return null;
	   }
	   
		/**
		 * Failure and timeout end the same way, so the server cannot tell which one happened.
		 */
		public void failedHandle(){
			releaseLotto();
		}
		public void overTimeHandle(){
			releaseLotto();
		}
		
		private void releaseLotto(){
			// Same flow as successHandle, but it sends result 1 and a consolation message; both
			// post a GameResultEvent with result true.
			failedRequest = new LottoSuccessRequest(lotto.getServerId(),new RequestListener<LottoSuccessRequest>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(failedRequest.errors != null && failedRequest.errors.size() > 0 ){
						Log.e(TAG, failedRequest.getErrors().get(0));
						alertError(failedRequest.getErrors().get(0));
					}else{
						alertError("");
					}
				}

				@Override
				public void onResponse(LottoSuccessRequest req) {
					if (req.order != null && req.order.getServerId() != null) {
						GameResultEvent evt = new GameResultEvent();
						evt.setResult(true);
						FortuneBus.main.post(evt);
						showDialog("福满星城", "很遗憾您未猜中，但送您福星优惠券一张！");
						setResult(Activity.RESULT_OK);
					}else{
						Log.e(TAG,"抽奖结果发生未知错误");
						setResult(Activity.RESULT_CANCELED);
						alertError("");
					}
				}
			});
			Properties params = new Properties();
			params.put("token",user.getAuthToken());
			params.put("result",1);
			params.put("_method", "PATCH");
			failedRequest.setPostFields(params);
			failedRequest.execute();
		}
		private void alertError(String message){
			// An empty or null message falls back to the lotto_failed_message string.
			showDialog("福满星城", TextUtils.isEmpty(message) ? getResources().getString(R.string.lotto_failed_message) : message);
		}
		
		public void success(){                // 由C++层调用，提交猜中结果
			successHandle();
		}
		public void failed(){
			failedHandle();
		}
		public void timeout(){
			overTimeHandle();
		}
		
		public void showResult(final String result){   // 显示C++层传来的结果
			// runOnUiThread lets callers on other threads, such as native code, show the toast.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onResume(){
			super.onResume();
		}
		
		@Override
		public void onPause(){
			super.onPause();
		}
		
		// 返回Activity的实例
		 public static Object getActivity() {
		       // Returns the instance from the most recent onCreate, or null before any has run.
		       return instance;
		    }
	 
}
