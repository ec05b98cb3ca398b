// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.widget.adapter.MessageListAdapter): the chat
// screen's message rows (sender, text, time and a read-receipt label), built in code; a ViewHolder is each
// row's tag. bindView may be overridden to restyle a row after the kit has bound it.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter {

    public static class ViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView contentView;
        public TextView time;
        public TextView readReceipt;
    }

    protected final Context mContext;
    private final List<UIMessage> mList = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setMessages(List<UIMessage> messages) {
        mList.clear();
        if (messages != null) mList.addAll(messages);
        notifyDataSetChanged();
    }

    public void add(UIMessage message) {
        mList.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) v = newView(mContext != null ? mContext : parent.getContext(), position, parent);
        bindView(v, position, getItem(position));
        return v;
    }

    /**
     * Every row here is the same plain stack of name, content, time and receipt label, whereas the
     * real adapter draws each message through the template registered for its content type, with
     * portraits and bubbles.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        ViewHolder holder = new ViewHolder();
        holder.layout = new LinearLayout(context);
        holder.layout.setOrientation(LinearLayout.VERTICAL);
        holder.layout.setPadding(pad, pad, pad, pad);
        holder.nameView = new TextView(context);
        holder.nameView.setTextColor(Color.GRAY);
        holder.layout.addView(holder.nameView);
        holder.contentView = new TextView(context);
        holder.layout.addView(holder.contentView);
        holder.time = new TextView(context);
        holder.time.setTextColor(Color.GRAY);
        holder.layout.addView(holder.time);
        holder.readReceipt = new TextView(context);
        holder.readReceipt.setTextColor(Color.GRAY);
        holder.readReceipt.setText("已读");
        holder.readReceipt.setVisibility(View.GONE);
        holder.layout.addView(holder.readReceipt);
        holder.layout.setTag(holder);
        return holder.layout;
    }

    /** Binds a row; outgoing rows sit right, and "已读" shows for READ ones when read receipts are on. */
    protected void bindView(View v, int position, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        holder.layout.setGravity(send ? Gravity.END : Gravity.START);
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
        holder.nameView.setText(sender != null && sender.getName() != null ? sender.getName() : data.getSenderUserId());
        // The content shows only the message's summary text, so images, voice and other types
        // appear as their summary instead of being drawn as in the real kit.
        holder.contentView.setText(data.getContent() == null ? "" : data.getContent().getSummary());
        holder.time.setText(RongDateUtils.getConversationListFormatDate(data.getSentTime(), v.getContext()));
        if (send && data.getSentStatus() == Message.SentStatus.FAILED) holder.time.append(" 发送失败");
        boolean receipt = send && data.getSentStatus() == Message.SentStatus.READ
                && RongIM.getInstance().isReadReceiptConversationType(data.getConversationType());
        holder.readReceipt.setText("已读");
        holder.readReceipt.setVisibility(receipt ? View.VISIBLE : View.GONE);
    }
}
