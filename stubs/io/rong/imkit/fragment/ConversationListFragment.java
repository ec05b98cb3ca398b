// Stand-in for the unserved RongCloud IM SDK (io.rong.imkit.fragment.ConversationListFragment): the kit's
// conversation list, built in code: the stand-in RongIMClient store's conversations, newest first, drawn by the
// templates registered with RongIM; a tap opens the conversation through RongIM.startConversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    public static final String TAG = "ConversationListFragment";

    private final List<UIConversation> mItems = new ArrayList<>();
    private ListAdapter mAdapter;

    private final Runnable mStoreObserver = new Runnable() {
        @Override
        public void run() {
            if (isResumed()) refresh();
        }
    };

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() { return mItems.size(); }

        @Override
        public UIConversation getItem(int position) { return mItems.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            UIConversation item = getItem(position);
            IContainerItemProvider.ConversationProvider<UIConversation> provider =
                    RongIM.getInstance().getConversationTemplate(item.getConversationType());
            View v = convertView != null ? convertView : provider.newView(parent.getContext(), parent);
            provider.bindView(v, position, item);
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView list = new ListView(context);
        mAdapter = new ListAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = mItems.get(position);
                RongIM.getInstance().startConversation(requireContext(), item.getConversationType(),
                        item.getConversationTargetId(), item.getUIConversationTitle());
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreObserver(mStoreObserver);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(mStoreObserver);
        super.onPause();
    }

    private void refresh() {
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mItems.clear();
                for (Conversation c : conversations) mItems.add(UIConversation.obtain(getContext(), c, false));
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                mItems.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
        }, 0, Integer.MAX_VALUE);
    }
}
