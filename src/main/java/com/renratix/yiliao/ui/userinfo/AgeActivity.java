/*
 * Lets the user pick a birth date on three wheels and shows the age it implies, then saves both to
 * the server and to the stored profile. initWidget loads the stored birthday, fills the year and
 * month lists through initData, and positions the wheels. Only after that does it attach change
 * listeners, so the initial positioning does not run them. Every wheel change writes its value
 * into the matching *_curValue field and calls refreshCurDate. That method rebuilds the day wheel
 * for the chosen year and month and recomputes the age label through setCurDataValue. onClick
 * sends the date and that label text, and on success returns the age to the caller.
 */
package com.renratix.yiliao.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.domain.UserInfo;
import com.renratix.yiliao.ui.BaseActivity;
import com.renratix.yiliao.utils.PreferenceManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.YearMonthGetDays;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.wheelview.ArrayWheelAdapter;
import com.renratix.yiliao.widget.wheelview.OnWheelChangedListener;
import com.renratix.yiliao.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgeActivity extends BaseActivity implements View.OnClickListener{

	private String TAG="AgeActivity";
	private RelativeLayout		butnSave;
	private TextView			texvAgeValue;
	
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private Context mContext;
	
	/**
	 * Selected year, month (1 to 12) and day of month as numbers. The wheel listeners keep them in
	 * step with the wheels, and setCurDataValue and the save request read them.
	 */
	private int year_curValue;
	private int month_curValue;
	private int day_curValue;
	/**
	 * Captured once in initWidget. Its month field is zero-based, which is why every comparison
	 * adds 1.
	 */
	private Time curTime;
	
	/**
	 * Wheel contents as strings. Index i of yearList is curTime.year-100+i, monthList holds "1" to
	 * "12", and dayList is replaced whenever the year or month changes.
	 */
	private List<String>	yearList = new ArrayList<String>();
	private List<String>	monthList = new ArrayList<String>();
	private List<String>	dayList = new ArrayList<String>();
	private UserInfo userInfo;
	private String			strCurBirth;
	private String			strCurAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age);
		initWidget();
	}
	private void initWidget() {
		mContext = this;
		userInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
		YLog.e(TAG, "userInfo=" + userInfo.toString());
		strCurBirth = userInfo.getBrithday();
		strCurAge = userInfo.getAge();

		YLog.e(TAG, ",strCurBirth=" + strCurBirth);
		curTime = new Time();
		curTime.setToNow();
		
		butnSave = 	(RelativeLayout) findViewById(R.id.age_save);
		texvAgeValue=	(TextView) findViewById(R.id.age_value);
		
		wv_year = (WheelView) findViewById(R.id.age_wheel_year);
		wv_month = (WheelView) findViewById(R.id.age_wheel_month);
		wv_day = (WheelView) findViewById(R.id.age_wheel_day);
		
		initData();
		
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(mContext, yearList));
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(mContext, monthList));
		wv_day.setViewAdapter(new ArrayWheelAdapter<String>(mContext, dayList));
		
		if (!Validator.isEmpty(strCurBirth)) {
			// the saved birthday may use "-" or "/" as separator
			String[] bir =strCurBirth.split("[-/]");
			// Inverts the yearList formula. With a current year of 2024 and a birth year of 1990,
			// the index is 100-34=66, and yearList[66] is 2024-100+66=1990. The month index is the
			// month minus 1.
			wv_year.setCurrentItem(100-(curTime.year-Integer.valueOf(bir[0])), true);
			wv_month.setCurrentItem(Integer.valueOf(bir[1])-1, true);
			// Year and month are set first so refreshCurDate sizes the day list for the saved
			// month before the day index is applied. Otherwise the list would still have the
			// current month's length.
			year_curValue = Integer.valueOf(bir[0]);
			month_curValue = Integer.valueOf(bir[1]);
			refreshCurDate();
			wv_day.setCurrentItem(Integer.valueOf((Integer.valueOf(bir[2]))-1), true);
		} else {
			
			// Without a saved birthday the defaults are year index 55 (curTime.year-45), month
			// index 0 ("1") and day index 1 ("2").
			wv_year.setCurrentItem(55, true);
			wv_month.setCurrentItem(0, true);
			wv_day.setCurrentItem(1, true);
		}
		wv_year.setCyclic(false);
		wv_month.setCyclic(true);
		wv_day.setCyclic(true);
		
		// Reads the values back from the wheel positions, so both branches leave the fields
		// matching what the wheels show.
		year_curValue = Integer.valueOf(yearList.get(wv_year.getCurrentItem()));
		month_curValue = Integer.valueOf(monthList.get(wv_month.getCurrentItem()));
		day_curValue = Integer.valueOf(dayList.get(wv_day.getCurrentItem()));
		
		refreshCurDate();
		// Listeners are added after positioning, so the setCurrentItem calls above do not reach
		// them.
		wv_year.addChangingListener(new OnWheelChangedListener() {
					
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						year_curValue = Integer.valueOf(yearList.get(newValue));
						refreshCurDate();
					}
				});
		
		wv_month.addChangingListener(new OnWheelChangedListener() {
					
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						month_curValue = Integer.valueOf(monthList.get(newValue));
						refreshCurDate();
					}
				});
		
		wv_day.addChangingListener(new OnWheelChangedListener() {
					
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						day_curValue = Integer.valueOf(dayList.get(newValue));
						refreshCurDate();
					}
				});
		
		butnSave.setOnClickListener(this);
		
	}
	
	/**
	 * Computes age as whole years between the selected date and today: the year difference, minus
	 * one when this year's birthday (month first, then day) is still ahead. For today 2024-06-15
	 * and a birth date of 1990-06-20, the equal-month branch applies and 15<20, so it shows
	 * 2024-1990-1=33. A birth date of 1990-03-01 takes the first branch and shows 34.
	 */
	public void setCurDataValue(){
		YLog.e(TAG, "已选日期 ="+year_curValue+","+month_curValue+","+day_curValue);
		YLog.e(TAG, "当天日期 ="+curTime.year+","+(curTime.month+1)+","+curTime.monthDay);
		
		if(curTime.month+1>month_curValue){
			texvAgeValue.setText(""+(curTime.year-year_curValue));
		}else if(curTime.month+1==month_curValue){
			if(curTime.monthDay>=day_curValue){
				texvAgeValue.setText(""+(curTime.year-year_curValue));
			}else if(curTime.monthDay<day_curValue){
				texvAgeValue.setText(""+(curTime.year-year_curValue-1));
			}
		}else if(curTime.month+1<month_curValue){
			texvAgeValue.setText(""+(curTime.year-year_curValue-1));
		}
	}
	
	/** 
	 * 选择月份时，重新设置Day
	 */
	private void refreshCurDate(){
		// The count returned for the selected year and month sets how many entries, "1" to n, the
		// day wheel gets.
		int curMonthDays = YearMonthGetDays.getDaysByYearMonth(year_curValue, month_curValue);
		if(dayList!=null)
		dayList.clear();
		dayList = new ArrayList<>();
		for(int i=0;i<curMonthDays;i++){
			dayList.add(""+(i+1));
		}
		// A new adapter is set so the wheel shows the rebuilt list. The age label is then
		// recomputed, because a year or month change affects it too.
		wv_day.setViewAdapter(new ArrayWheelAdapter<>(mContext, dayList));
		setCurDataValue();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.age_save:
			showProgress();
			// The date goes out as yyyy/MM/dd, which the "[-/]" split in initWidget reads back.
			final String dateStr = formatDataSys(year_curValue,month_curValue,day_curValue);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", YiLiaoHelper.getInstance().getCurrentUsernName());
			params.put("brithday", dateStr);
			// The age sent is the label text last computed by setCurDataValue; it is not
			// recomputed here.
			params.put("age", texvAgeValue.getText().toString());
			YLog.e(TAG, "Params QueryEdituinfo params=: " + params.toString());
			VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.PutRequest(InterfaceUrl.USER_EDIT_INFO_URL, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					YLog.e(TAG, "修改个人信息=" + result);
					JSONObject jsonObject = JSONObject.parseObject(result);
					int code = jsonObject.getInteger("code");
					String msg = jsonObject.getString("msg");
					YLog.e(TAG, "code=" + code + ",msg=" + msg);
					// 10000 is the success code. The stored profile is reloaded at this point, and
					// only birthday and age are changed before it is written back.
					if (code == 10000) {
						UserInfo tmpUser = PreferenceManager.getInstance().getSharedKeyUinfo();
						tmpUser.setBrithday(dateStr);
						tmpUser.setAge(texvAgeValue.getText().toString());
						PreferenceManager.getInstance().setSharedKeyUinfo(JSON.toJSONString(tmpUser));
						Intent mIntent = new Intent();
						// The age goes back to the caller under the "name" extra.
						mIntent.putExtra("name", texvAgeValue.getText().toString());
						setResult(RESULT_OK, mIntent);
						finish();
					}else{
						// Progress is dismissed only on the failure paths; on success the activity
						// finishes instead.
						dismissProgress();
						showMyToast(mContext,msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dismissProgress();
					showMyToast(AgeActivity.this, getResources().getString(R.string.no_net));
				}
			}));
			break;
		}
		
	}

	/**
	 * Runs before the adapters are set. Years run from curTime.year-100 to curTime.year-1, 100
	 * entries, so the current year itself is not listed. The first day list uses today's month and
	 * is replaced by refreshCurDate.
	 */
	private void initData() {
		for(int i=0;i<100;i++){
			yearList.add(""+(curTime.year-100+i));
		}
		
		for(int i=0;i<12;i++){
			monthList.add(""+(i+1));
		}
		
		int curMonthDays = YearMonthGetDays.getDaysByYearMonth(curTime.year, curTime.month + 1);
		if(dayList!=null)
		dayList.clear();
		dayList = new ArrayList<>();
		for(int i=0;i<curMonthDays;i++){
			dayList.add(""+(i+1));
		}
	}
	
	/**
	 * Zero-pads month and day to two digits: 1990, 6, 5 gives "1990/06/05" and 1990, 12, 25 gives
	 * "1990/12/25".
	 */
	private String formatDataSys(int c_year,int c_month,int c_day){
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(c_year);
		if(c_month<10){
			sbBuffer.append("/0"+c_month);
		}else{
			sbBuffer.append("/"+c_month);
		}
		if(c_day<10){
			sbBuffer.append("/0"+c_day);
		}else{
			sbBuffer.append("/"+c_day);
		}
		return sbBuffer.toString();
	}

}
