/*
 * Renders a chat row for a text message whose body is a URL, showing the page title and an icon.
 * onSetUpView looks the URL up in UrlLinkDao. On a cache miss it derives a host icon with
 * GetHtmlTitleIcon and calls getUrlTitle, which fetches the page through the shared Volley queue,
 * sets the title parsed from the HTML, and saves URL, icon and title back to UrlLinkDao for later
 * binds.
 */
package com.renratix.yiliao.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renratix.yiliao.R;
import com.renratix.yiliao.db.UrlLinkDao;
import com.renratix.yiliao.domain.UrlParse;
import com.renratix.yiliao.utils.GetHtmlTitleIcon;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.squareup.picasso.Picasso;

public class EaseChatRowLink extends EaseChatRow{

	private ImageView avatar;
	private TextView tv_title;
	
	public EaseChatRowLink(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
    
    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message_link: R.layout.ease_row_sent_message_link, this);
    }
    
    @Override
    protected void onFindViewById() {
    	avatar		= (ImageView) findViewById(R.id.avatar);
		tv_title	= (TextView)  findViewById(R.id.tv_title);
    }

    @Override
    public void onSetUpView() {
        // 获取消息中的链接
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        String url =txtBody.getMessage();
        String iconUrl = "";
        UrlParse url_parse=UrlLinkDao.getInstance().getUrlParse(url);
        // On a cache miss the title is filled later by getUrlTitle's callbacks, not during this
        // bind.
        if(url_parse.isEmpty()){
        	iconUrl = new GetHtmlTitleIcon().getHostIcon(url);
        	getUrlTitle(url,iconUrl);
        }else{
        	tv_title.setText(url_parse.getTitle());
        	iconUrl=url_parse.getIcon();
        }
		// The default avatar shows while loading and when the load fails.
		Picasso.with(context).load(iconUrl).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).into(avatar);
        
        if (message.direct == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            // CREATE starts the send; FAIL is the only case that shows statusView.
            switch (message.status) {
            case CREATE:
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                // 发送消息
                EMChatManager.getInstance().sendMessage(message, null);
                break;
            case SUCCESS: // 发送成功
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                break;
            case FAIL: // 发送失败
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS: // 发送中
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        } else {
            // Acks only one-to-one chats and sets isAcked after success, so a failed ack is
            // retried on a later bind.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    // 设置为已读
                    message.isAcked = true;
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * On success the parsed title is shown and cached along with the icon passed in. On error the
     * raw URL is shown as the title and nothing is cached, so the next bind fetches the page
     * again.
     */
    public void getUrlTitle(final String url,final String iconUrl){
    	StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
		  public void onResponse(String result) {
			  String title = new GetHtmlTitleIcon().getTitle(result);
			  tv_title.setText(title);
			  UrlParse url_parse=new UrlParse();
			  url_parse.setUrl(url);
			  url_parse.setIcon(iconUrl);
			  url_parse.setTitle(title);
			  UrlLinkDao.getInstance().saveUrl(url_parse);
		  }
		}, new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
			  tv_title.setText(url);
		  }
		});
    	// The callbacks run after the response arrives, which is after onSetUpView has already
    	// returned.
    	RequestQueue mQueue = VolleyQueueController.getInstance(context).getRuquestQueue();
		mQueue.add(stringRequest);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        
    }
}
