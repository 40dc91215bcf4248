/*
 * Renders a chat row for a blood-sugar message. The layout is chosen by message direction, and the
 * sender's name and readings come from JSON string attributes on the message. onSetUpView fills
 * the title and switches from the default panel to the chart panel when reading data exists. It
 * then calls produceOne, which turns each of up to five readings into its own coloured BarSet
 * through getBarSet. After that it handles send status or read receipts. onFindViewById must run
 * after onInflatView, since it looks up views in the inflated layout, and before onSetUpView,
 * which uses those views.
 */
package com.renratix.yiliao.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.BloodSugar;
import com.renratix.yiliao.domain.SugarBloodInfo;
import com.renratix.yiliao.domain.User;
import com.db.chart.Tools;
import com.db.chart.model.BarSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.BarChartView;
import com.db.chart.view.ChartView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EaseChatRowBloodSugar extends EaseChatRow{

	private ImageView avatar;
	private TextView tv_title;
	/**
	 * Placeholder panel; ll_BarChartView holds the chart and the latest reading, and after
	 * onSetUpView exactly one of the two is visible.
	 */
	private LinearLayout ll_bloodsugar_default;
	private LinearLayout ll_BarChartView;
	
	private BarChartView mChartOne;
	private TextView tv_value,tv_type,tv_time;
	
	public EaseChatRowBloodSugar(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
    
    @Override
    protected void onInflatView() {
        // Received messages get the received layout; any other direction gets the sent layout.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message_bloodsugar: R.layout.ease_row_sent_message_bloodsugar, this);
    }
    
    @Override
    protected void onFindViewById() {
    	
    	avatar		= (ImageView) findViewById(R.id.avatar);
		tv_title	= (TextView)  findViewById(R.id.tv_title);
		mChartOne	= (BarChartView) findViewById(R.id.barchart1);
		
		tv_value	= (TextView)  findViewById(R.id.tv_value);
		tv_type		= (TextView)  findViewById(R.id.tv_type);
		tv_time		= (TextView)  findViewById(R.id.tv_time);
		
		ll_bloodsugar_default	= (LinearLayout)  findViewById(R.id.ll_bloodsugar_default);
		ll_BarChartView	= (LinearLayout)  findViewById(R.id.ll_BarChartView);
    }

    @Override
    public void onSetUpView() {
        
    	// Both visibilities are set on every bind, so the panel shown depends only on this
    	// message's bloodSugarInfo attribute.
    	ll_bloodsugar_default.setVisibility(View.VISIBLE);
    	ll_BarChartView.setVisibility(View.GONE);
    	 
    	// A missing attribute yields an empty string, which skips the matching block below.
    	String strUinfoMsg			= message.getStringAttribute("userInfo", "");
    	String strBloodSugarMsg		= message.getStringAttribute("bloodSugarInfo", "");
    	
		if (!TextUtils.isEmpty(strUinfoMsg)) {
			User user = JSON.parseObject(strUinfoMsg, User.class);

			Picasso.with(context).load(R.drawable.sugarblood).into(avatar);

			// A non-empty remark is preferred over the nickname.
			String nickName = TextUtils.isEmpty(user.getRemark())? user.getNickname():user.getRemark();

			tv_title.setText(nickName+"的血糖");
		}
		
		if(!TextUtils.isEmpty(strBloodSugarMsg)){
			ll_bloodsugar_default.setVisibility(View.GONE);
			ll_BarChartView.setVisibility(View.VISIBLE);
			BloodSugar bloodsugar = JSON.parseObject(strBloodSugarMsg, BloodSugar.class);
			// The value, type and time labels and the chart are filled only when the parsed list
			// holds at least one reading.
			if (bloodsugar != null && bloodsugar.getBlood_sugar() != null && bloodsugar.getBlood_sugar().size() > 0) {
				List<SugarBloodInfo> bloodSugarValues = bloodsugar.getBlood_sugar();
				String value = bloodsugar.getValue(); 
				if(TextUtils.isEmpty(value)){
					value = "";
				}
				String type = bloodsugar.getType();
				if(TextUtils.isEmpty(type))
					type = "";
				
				String time = bloodsugar.getTime();
				if(TextUtils.isEmpty(time))
					time = "";
				// Drops everything up to and including the first 年, so text of the form A年B
				// becomes B; with no 年, indexOf gives -1 and substring(0) keeps the whole string.
				if(time.length()>0){
					int index = time.indexOf("年");				
					time=time.substring(index+1,time.length());
				}
				
				tv_value.setText(value);
				tv_type.setText(type);
				tv_time.setText(time);
				
				produceOne(mChartOne, bloodSugarValues);
				
			}
		}

        if (message.direct == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            // CREATE starts the actual send; the other cases only toggle the progress bar and
            // status icon, and FAIL is the only case that shows statusView.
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
            // Read receipts go only to one-to-one chats. isAcked is set after a successful ack, so
            // later binds skip it; an EaseMobException leaves the flag false, so a later bind
            // tries again.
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

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list so that this row is bound again.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
    
    
    
    
    /**
     * 设置血糖图表
     */
    public void produceOne(ChartView chart, List<SugarBloodInfo> sugarBloodvalues) {
		
		BarChartView barChart = (BarChartView) chart;
		// Clears earlier sets so that repeated binds do not stack bars.
		barChart.reset();

		//最多显示五条
		List<SugarBloodInfo> bloodSugarValues = new ArrayList<SugarBloodInfo>();
		if (sugarBloodvalues != null && sugarBloodvalues.size() > 0) {
			// Only the first five readings are kept; seven readings, for example, give bars for
			// indexes 0 to 4.
			if (sugarBloodvalues.size() > 5) {
				for (int i = 0; i < 5; i++) {
					bloodSugarValues.add(sugarBloodvalues.get(i));
				}
			} else {
				bloodSugarValues.addAll(sugarBloodvalues);
			}
			
			for (SugarBloodInfo bloSugarInfo : bloodSugarValues) {
				// Null entries and empty values are skipped; each remaining reading adds one
				// BarSet.
				if (bloSugarInfo != null && !TextUtils.isEmpty(bloSugarInfo.getValue()))
				{
					BarSet barSet = getBarSet(bloSugarInfo.getValue());
					if (barSet != null)
						barChart.addData(barSet);
				}
			}
		} else
		{
			return;
		}
		
		// Spacing, axes and show() are applied only when at least one set was added.
		if (barChart.getData().size() > 0) {
			
			barChart.setSetSpacing(Tools.fromDpToPx(10));
			
			barChart.setBarSpacing(Tools.fromDpToPx(10));
			
			barChart.setRoundCorners(Tools.fromDpToPx(2));

	        // The y axis runs from 0 to 14 in steps of 2, and x labels are hidden.
	        barChart.setBorderSpacing(1)
	        		.setAxisBorderValues(0, 14, 2)
	        		.setXAxis(true)
	        		.setYAxis(true)
	        		.setXLabels(AxisController.LabelPosition.NONE)
	        		.setLabelsColor(Color.parseColor("#000000"))
	        		.setAxisColor(Color.parseColor("#727272"));
	        
	        barChart.show();
		}
	}
    
    /**
     * 获取设置BarSet
     * @param value
     * @return
     */
    private BarSet getBarSet(String  value) {
		BarSet barSet = new BarSet();
		// Stays 0 when the text is not a number, because the exception is swallowed; such a value
		// yields a set with no bar, coloured orange.
		float dValue=0;
		if (!TextUtils.isEmpty(value)) {
			try {
				dValue = Float.valueOf(value.toString());
				barSet.addBar("", dValue);
			} catch (Exception e) {
			}
		}
		// Colour bands are below 4.4 orange, 4.4 to 8 inclusive green, and above 8 red; for
		// example "5.6" is green and "9.1" is red.
		if(dValue<4.4f)
		{
			barSet.setColor(getResources().getColor(R.color.chat_blood_orange));
		}
		else if(dValue>= 4.4 && dValue <= 8)
		{
			barSet.setColor(getResources().getColor(R.color.chat_blood_green));	
		}
		else if(dValue >8)
		{
			barSet.setColor(getResources().getColor(R.color.chat_blood_red));	
		}
		return barSet;
	}

}
