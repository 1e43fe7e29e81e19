// Stand-in for the cocos2d-x (2.x) Java lib's Cocos2dxGLSurfaceView: the game's GL view; no
// renderer is attached, so nothing is drawn.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}
}
