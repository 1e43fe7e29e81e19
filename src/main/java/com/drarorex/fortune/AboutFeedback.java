/*
 * Collects free-text feedback from the user and sends it through a feedback agent's default
 * conversation. onCreate must run first, because it creates the agent and fetches the conversation
 * that attemtpFeedback and sync both use. Submitting empty text only marks the field with an
 * error. Non-empty text is added as a user reply and then synced. The field is cleared and a
 * thank-you toast shown only when the sync reports at least one sent reply.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

import roboguice.inject.InjectView;

public class AboutFeedback extends BaseFragmentActivity {

	@InjectView(R.id.btn_back)
	private ImageView mBack;

	@InjectView(R.id.about_feedback_content)
	private EditText mContent;

	@InjectView(R.id.btn_ok)
	private View submit;

	private String content;
	private FeedbackAgent agent;
	private Conversation defaultConversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_feedback);

		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemtpFeedback();
			}
		});

		MobclickAgent.onEvent(this, "feedback");
		addActivity(this);
	}

	/**
	 * Pushes the conversation's pending user replies. Developer replies that arrive in the same
	 * sync are ignored.
	 */
	void sync() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// An empty sent list means nothing went out, so the typed text stays in the field
				// for another try.
				if (replyList.size() != 0) {
					Toast.makeText(AboutFeedback.this, "反馈成功，谢谢您的参与！", Toast.LENGTH_SHORT).show();
					mContent.getEditableText().clear();
				}
			}
		};
		defaultConversation.sync(listener);
	}

	private void attemtpFeedback() {

		content = mContent.getText().toString();

		// Reset errors.
		mContent.setError(null);

		if (TextUtils.isEmpty(content)) {
			// Empty feedback: show the error and focus the field.
			mContent.setError(getString(R.string.error_field_required));
			mContent.requestFocus();
		} else {
			defaultConversation.addUserReply(content);
			sync();
		}
	}
}
