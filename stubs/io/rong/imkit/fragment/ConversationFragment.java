// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.fragment.ConversationFragment): a chat screen, built
// in code, over the stand-in RongIMClient store: the conversation's messages in a ListView (through the adapter
// from onResolveAdapter) and a text box (hint 输入消息) with a send button. The conversation comes from the arguments or the
// host activity's intent: extras targetId + conversationType, or a rong://<pkg>/conversation/<type>?targetId=..
// URI. Opening it marks the conversation read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    private MessageListAdapter mAdapter;
    private ListView mListView;
    private EditText mInput;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    private final Runnable mStoreObserver = new Runnable() {
        @Override
        public void run() {
            if (isResumed()) refresh();
        }
    };

    public ConversationFragment() {
    }

    /** The adapter of the message list; subclasses return their own. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return mAdapter;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The chat screen is built in code as a plain list with a text box and a send button,
        // whereas the real kit inflates its own layout with an input extension that also offers
        // voice, emoji and plugins.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(context);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        mInput = new EditText(context);
        mInput.setHint("输入消息");
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter = onResolveAdapter(context);
        mListView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resolveConversation();
        RongIMClient.getInstance().addStoreObserver(mStoreObserver);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(mStoreObserver);
        super.onPause();
    }

    private void resolveConversation() {
        String type = null;
        Bundle args = getArguments();
        if (args != null) {
            mTargetId = args.getString(RongIM.EXTRA_TARGET_ID, mTargetId);
            type = args.getString(RongIM.EXTRA_CONVERSATION_TYPE);
        }
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (mTargetId == null && intent != null) {
            mTargetId = intent.getStringExtra(RongIM.EXTRA_TARGET_ID);
            type = intent.getStringExtra(RongIM.EXTRA_CONVERSATION_TYPE);
            Uri data = intent.getData();
            if (mTargetId == null && data != null) {
                mTargetId = data.getQueryParameter(RongIM.EXTRA_TARGET_ID);
                type = data.getLastPathSegment();
            }
        }
        Conversation.ConversationType t = Conversation.ConversationType.fromName(type);
        mConversationType = t != null ? t : Conversation.ConversationType.PRIVATE;
    }

    private void refresh() {
        if (mTargetId == null) return;
        RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, -1, 0,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<UIMessage> rows = new ArrayList<>();
                        for (Message m : messages) rows.add(UIMessage.obtain(m));
                        if (mAdapter != null) mAdapter.setMessages(rows);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (mAdapter != null) mAdapter.setMessages(null);
                    }
                });
    }

    /**
     * Only text messages can be sent from this stub; the real kit's input also sends voice, images
     * and other plugin messages.
     */
    private void sendText() {
        String text = mInput.getText().toString();
        if (text.trim().isEmpty() || mTargetId == null) return;
        mInput.setText("");
        RongIMClient.getInstance().sendMessage(
                Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)), null, null, null);
    }
}
