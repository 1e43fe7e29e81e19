// Stand-in for Umeng feedback (v4) DevReply: a reply from the developer in a feedback conversation.
package com.umeng.fb.model;

public class DevReply extends Reply {

	DevReply(String content) {
		super(content);
		sent = true;
	}
}
