/*
 * Shows the signed-in user's messages in a ListView, with a RefreshDataView shown in its place
 * while loading, offline or empty. onCreate binds an empty adapter, then loadList fetches messages
 * through MessageTask and swaps the result into the adapter. If the static
 * MessageTask.MESSAGE_UNREAD_NUM, which MyActivity fills, is above zero, a successful load also
 * tells the server the messages are read and zeroes that counter.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.task.MessageTask;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseContainerActivity {
    private ListView mList;
    private MessageAdapter mAdapter;
    /**
     * Holds the last list MessageTask delivered; it is replaced, not appended, on each load, and
     * may become null when a fetch fails.
     */
    private ArrayList<News> mNewList;

    private void debug(String msg) {
        LogUtil.d("[---MessageCenter---]" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_message_center);

        mList = (ListView) this.findViewById(R.id.lv_my_order);
        mRefreshDataView  = (RefreshDataView) this.findViewById(R.id.v_refresh_data);
        
        mNewList = new ArrayList<News>();
        mAdapter = new MessageAdapter(this);
        mAdapter.setList(mNewList);
        mAdapter.setListView(mList);
        mList.setAdapter(mAdapter);

        loadList();
        setListener();
    }

    private void setListener() {
        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when getCurrentStatus() is true; otherwise the tap is ignored.
                if(mRefreshDataView.getCurrentStatus()){
                    loadList();
                }
            }
        });
    }

    private void loadList() {
        // Without a network no request is made and the refresh view shows the offline tip.
        if(!NetStatusUtils.isNetAvailable()){
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
        }else{
            // The list stays hidden while loading and reappears only in the non-empty branch
            // below.
            mList.setVisibility(View.GONE);
            //显示数据加载状态
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            // An empty argument is passed here, while MyActivity passes "0" when it counts unread
            // messages.
            MessageTask.getMessages("", new MessageTask.MessageList() {
                @Override
                public void getMessageList(ArrayList<News> messages) {
                    mNewList = messages;
                    
                    // A null list is treated as a network failure, unlike an empty list, which
                    // shows the no-messages tip; the list stays hidden in both cases.
                    if(mNewList == null){
                        mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                        mRefreshDataView.setTipContent(getString(R.string.app_net_error));
                    }else if(mNewList.size() == 0){
                        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                        mRefreshDataView.setTipContent(getString(R.string.message_data_null_big));
                    }else{
                        mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                        mList.setVisibility(View.VISIBLE);
                        // The counter is zeroed right after the request is sent, without waiting
                        // for the reply, so a later reload does not mark messages read again.
                        if(MessageTask.MESSAGE_UNREAD_NUM > 0){
                            setRead();
                            MessageTask.MESSAGE_UNREAD_NUM = 0;
                        }
                        mAdapter.setList(mNewList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    
    /**
     * Sends a GET with the logged-in user's id to the mark-read endpoint. The reply is only
     * logged, with status 1 as success; non-200 codes are ignored and nothing is retried. Assumes
     * a user is logged in.
     */
    private void setRead() {
        HashMap<String , String > param = new HashMap<String ,String>();
        param.put("user_id", Session2.getLoginUser().getId());
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SET_MESSAGE_READ, param);
        LogUtil.d("---MessageCenter---" + url);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String strResponse) {
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(strResponse);
                        if (object.optInt("status", 0) == 1) {
                            LogUtil.d("标为已读成功");
                        } else {
                            LogUtil.d("标为已读失败。");
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
            }
        });
    }

    public class MessageAdapter extends ArrayListAdapter<News> {

        public MessageAdapter(Context context) {
            super(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is passed in, caching its two TextViews in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_message_center, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_message_time);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // mList here is the adapter's own list set through setList, not the activity's
            // ListView, since get(position) returns a News.
            viewHolder.mTitle.setText(mList.get(position).getText());
            // The "T" between date and time in the create time is shown as a space.
            viewHolder.mTime.setText(mList.get(position).getCreate_time().replace("T", " "));
            return convertView;
        }
        private class ViewHolder{
            private TextView mTitle;
            private TextView mTime;
        }
    }
}
