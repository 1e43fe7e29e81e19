// Stand-in for Umeng feedback (v4) Reply: one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
	public final String content;
	/** Whether the reply has gone out with a sync (a developer's reply always has). */
	boolean sent;

	Reply(String content) {
		this.content = content;
	}
}
