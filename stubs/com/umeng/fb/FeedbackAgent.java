// Stand-in for Umeng feedback (v4) FeedbackAgent: gives the app's default feedback conversation,
// the same one for every agent of the process.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static final String DEFAULT_CONVERSATION_ID = "default";
	private static Conversation defaultConversation;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (defaultConversation == null) {
				defaultConversation = new Conversation(DEFAULT_CONVERSATION_ID);
			}
			return defaultConversation;
		}
	}
}
