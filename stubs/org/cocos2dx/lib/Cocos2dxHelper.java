// Stand-in for the cocos2d-x (2.x) Java lib's Cocos2dxHelper: only its listener interface, the
// services an engine activity offers the game.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
		void showDialog(String pTitle, String pMessage);
	}
}
