// Stand-in for the cocos2d-x (2.x) Java lib's Cocos2dxActivity: the game activity base that shows
// the GL view from onCreateView() and offers dialogs to the game; no engine runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(fill);
		frame.addView(onCreateView(), fill);
		setContentView(frame);
	}

	/** The GL view the game draws in; subclasses choose its EGL configuration. */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** Shows a message dialog with an Ok button, from any thread. */
	public void showDialog(final String pTitle, final String pMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(pTitle).setMessage(pMessage)
						.setPositiveButton("Ok", null).create().show();
			}
		});
	}
}
