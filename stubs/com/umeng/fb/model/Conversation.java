// Stand-in for Umeng feedback (v4) Conversation: keeps the conversation's replies in memory; a sync
// sends the user's new replies and reports them through the SyncListener.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String TAG = "Conversation";

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}

	private final String id;
	private final List<Reply> replies = new ArrayList<Reply>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Conversation(String id) {
		this.id = id;
	}

	/** Queues a reply from the user; it is sent by the next sync. */
	public synchronized void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	/**
	 * Sends the replies queued since the last sync and fetches the developer's replies (there is
	 * no developer side here, so none arrive). The listener hears both, on the main thread.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		synchronized (this) {
			for (Reply reply : replies) {
				if (!reply.sent) {
					reply.sent = true;
					sent.add(reply);
				}
			}
		}
		for (Reply reply : sent) {
			Log.i(TAG, "feedback " + id + ": " + reply.content);
		}
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveDevReply(new ArrayList<DevReply>());
				listener.onSendUserReply(sent);
			}
		});
	}
}
