/*
 * Requests the logged-in user's message-center messages, optionally filtered by read status, and
 * delivers the parsed list to a MessageList callback. A non-200 or empty response gives the
 * callback null. When the filter is UNREAD, the number of parsed messages is also stored in the
 * static MESSAGE_UNREAD_NUM.
 */
package com.fenlezo.android.tuan800.task;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.NewsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageTask {
    public static final String READ = "1";
    public static final String UNREAD = "0";
    public static final String ALL = "";
    public static int MESSAGE_UNREAD_NUM = 0;
    public static void getMessages(final String statusStr, final MessageList messages) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        // Without a logged-in user the userid parameter is sent empty.
        params.put("userid", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
        // With no status filter the status parameter is left out of the query.
        if (!StringUtil.isEmpty(statusStr)) {
            params.put("status", statusStr);
        }
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_MESSAGE_CENTER, params);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                if (status == 200 && !StringUtil.isEmpty(result)) {
                    if(statusStr.equals(UNREAD)){
                        // The body is parsed once for this count and again for the callback below.
                        MESSAGE_UNREAD_NUM = NewsParser.getNewList(result).size(); 
                    }
                    messages.getMessageList(NewsParser.getNewList(result));
                } else {
                    messages.getMessageList(null);
                }
            }
        });
    }

    public interface MessageList {
        void getMessageList(ArrayList<News> newsList);
    }
}
