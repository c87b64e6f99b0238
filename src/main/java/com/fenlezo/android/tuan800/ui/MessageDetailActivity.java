/*
 * Shows one message passed in the launching intent as the serializable extra "message_beans",
 * filling its title, time and text views. onCreate binds the views and calls fromValue first,
 * because setTitle's neighbours loadDate and markRead both read mNews. If the message's status is
 * 0, markRead posts a read status to the server on a background thread. On a 2xx reply it sets the
 * activity result to AppConfig.DETAIL_MESSAGE so the caller can see the change.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;

import java.util.HashMap;

//消息详情

@Deprecated
public class MessageDetailActivity extends BaseContainerActivity {
    private BaseCustomTitleView mTitle;
    private TextView mName;//消息标题
    private TextView mTime;//消息生成时间
    private TextView mDate;//消息内容
    /**
     * Filled only by fromValue; loadDate and markRead dereference it without a null check.
     */
    private News mNews;//消息data

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_message_detail);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_message_detail_title);
        mName = (TextView) findViewById(R.id.tv_message_detail_name);
        mTime = (TextView) findViewById(R.id.tv_message_detail_time);
        mDate = (TextView) findViewById(R.id.tv_message_detail_date);
        // fromValue must run before loadDate and markRead, which both read mNews.
        fromValue();
        setTitle();
        loadDate();
        markRead();
    }

    /**
     * Only a status of 0 starts a request. The URL base is SET_MESSAGE_READ followed by the
     * message id and "/?", passed with format=json to NetworkConfig.getUrl. The body is the JSON
     * {"status": "1"}.
     */
    private void markRead() {
        //判断是否阅读过
        if (mNews.getStatus() == 0) {
            //未读过-  阅读过之后post一下服务器，置标识
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> url2Params = new HashMap<String, String>();
                    url2Params.put("format", "json");
                    String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SET_MESSAGE_READ + mNews.getId() + "/?", url2Params);//被阅读的消息ID
                    final String strText = "{\"status\": \"1\"}";//传递的消息状态 1代表已经阅读
                    int code = HttpRequestUtils.postSummit(url, strText);
                    // Any 2xx code counts as success and sets the result the launching activity
                    // receives. Other codes are only logged, and the post is not retried.
                    if (code >= 200 && code < 300) {
                        setResult(AppConfig.DETAIL_MESSAGE);
                        LogUtil.d("message update session");
                    } else {
                        LogUtil.d("message update lost");
                    }
                }
            }).start();
        }
    }

    private void fromValue() {
        if (getIntent() != null) {
            mNews = (News) getIntent().getSerializableExtra("message_beans");
        }
    }

    private void setTitle() {
        mTitle.setTitle("详情", false);
        mTitle.setActionUpListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void loadDate() {
        mName.setText(mNews.getTitle());
        // Every 'T' in the timestamp is replaced, so a value like "dateThh:mm" is shown with a
        // space between the date and the time.
        mTime.setText(mNews.getCreate_time().replace("T", " "));
        mDate.setText("消息详情：" + mNews.getText());
    }

}
