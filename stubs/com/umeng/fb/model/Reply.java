// Stand-in for Umeng feedback (v4) Reply: one message of a feedback conversation.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
	public final String content;
	public final Date datetime;
	boolean sent;

	Reply(String content) {
		this.content = content;
		this.datetime = new Date();
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}

	/** Whether the reply has gone out with a sync (a developer's reply always has). */
	public boolean isSent() {
		return sent;
	}

	@Override
	public String toString() {
		return content;
	}
}
