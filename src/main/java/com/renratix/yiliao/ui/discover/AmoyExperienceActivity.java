/*
 * Hosts a five-tab screen built on a ViewPager of fragments, with a row of tab labels and
 * underline views kept in step with the pager. onCreate finds the views, builds the pages, sizes
 * the tab line, opens the tab given by the intent's "type" extra, and starts two background GET
 * requests whose results are cached through PreferenceAmoyManager. Label taps go through
 * showSigPage, which moves the pager. Any change of pager position reaches onPageSelected, which
 * restyles the labels and sends a statistics close event for the previous tab before an open event
 * for the new one. Each tab visit shares one random uuid between its open and close events, and
 * onResume ends the current visit and starts a fresh one.
 */
package com.renratix.yiliao.ui.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoApplication;
import com.renratix.yiliao.adapter.FragmentAdapter;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.statistics.Statistics;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener, so a single onClick dispatches by view id for the five tab
 * labels plus the add and search buttons.
 */
public class AmoyExperienceActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static, so the application reference is shared by every instance of this activity;
     * getAppInfo fills it the first time it is needed.
     */
    protected static YiLiaoApplication appInfo;

    /**
     * Tab labels in pager order: new (0), hot (1), offer reward (2), mine (3), filter (4). The
     * selected one is shown orange and the rest black.
     */
    private TextView texvNew, texvHot, texvOfferWard, texvMine, texvFliter;
    /**
     * Underline views paired with the labels above; only the selected tab's underline is VISIBLE,
     * the others are GONE.
     */
    private View viewNew, viewHot, viewOfferWard, viewMine, viewFliter;
    /**
     * Tab indicator line; initTabLineWidth sets its width.
     */
    private ImageView mTabLineIv;
    private ViewPager mPageVp;
    private RelativeLayout addExpert, searchExpert;
    /**
     * Pages in the order init adds them; that order fixes the position used by every position
     * switch in this class.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private AmoyNewFragment newFragment;
    private AmoyHotFragment hotFragment;
    private AmoyFliterFragment fliterFragment;
    private AmoyMineFragment mineFragment;
    private AmoyOfferRewardFragment offerRewardFragment;
    private FragmentAdapter mFragmentAdapter;

    private Dialog dialogAddExpert;
    private LayoutInflater inflater;
    private Context mContext;
    private int screenWidth;
    private RequestHelper requestHelper;
    /**
     * Id shared by a tab's open event and its later close event; a new random UUID replaces it
     * whenever a tab visit starts.
     */
    private String uuid = "";
    /**
     * Number of tabs, used both as the pager's offscreen limit and as the divisor for the tab line
     * width.
     */
    private int vpagecount = 5;
    private String TAG = "AmoyExperienceActivity";
    /**
     * Tab to open first, read from the intent; 0 when the extra is absent.
     */
    int type = 0;
    /**
     * currentIndex is the pager position of the visit being tracked and stays -1 until the first
     * pageOpen, so an early pageClose sends nothing; currentPage holds that tab's label view id
     * and is set in pageOpen.
     */
    private int currentPage, currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amoy_experience);
        type = getIntent().getIntExtra("type", 0);
        // Order matters: initWidget must find the views before init attaches the adapter and page
        // listener, and the later steps use the views found here.
        initWidget();
        init();
        initTabLineWidth();
        // With the listener already attached, a type other than 0 moves the pager, which fires
        // onPageSelected; for type 2 that sends an open event for tab 2 before onResume runs.
        showSigPage(type);
        // Both requests run asynchronously and only update cached preferences, not this screen.
        preOffwrdViewData();
        preTAGsViewData();
    }

    private void initWidget() {
        mContext = this;
        requestHelper = new RequestHelper();
        // Used by toPublishExpert to inflate the add dialog's layout.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        texvNew = (TextView) findViewById(R.id.amoy_exper_n);
        texvHot = (TextView) findViewById(R.id.amoy_exper_h);
        texvOfferWard = (TextView) findViewById(R.id.amoy_exper_o);
        texvMine = (TextView) findViewById(R.id.amoy_exper_m);
        texvFliter = (TextView) findViewById(R.id.amoy_exper_f);

        viewNew = findViewById(R.id.amoy_exper_nl);
        viewHot = findViewById(R.id.amoy_exper_hl);
        viewOfferWard = findViewById(R.id.amoy_exper_ol);
        viewMine = findViewById(R.id.amoy_exper_ml);
        viewFliter = findViewById(R.id.amoy_exper_fl);

        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager) findViewById(R.id.amoy_exper_vpager);

        addExpert = (RelativeLayout) findViewById(R.id.amoy_exper_add);
        searchExpert = (RelativeLayout) findViewById(R.id.amoy_exper_search);

        // All seven clickable views route to this activity's onClick.
        texvNew.setOnClickListener(this);
        texvHot.setOnClickListener(this);
        texvOfferWard.setOnClickListener(this);
        texvMine.setOnClickListener(this);
        texvFliter.setOnClickListener(this);
        addExpert.setOnClickListener(this);
        searchExpert.setOnClickListener(this);

    }

    /**
     * 初始业务方法
     */
    private void init() {

        newFragment = new AmoyNewFragment();
        hotFragment = new AmoyHotFragment();
        fliterFragment = new AmoyFliterFragment();
        mineFragment = new AmoyMineFragment();
        offerRewardFragment = new AmoyOfferRewardFragment();

        // The order of the add calls, not the order of creation, sets each page's position: the
        // filter fragment is created third but added last, at position 4.
        mFragmentList.add(newFragment);
        mFragmentList.add(hotFragment);
        mFragmentList.add(offerRewardFragment);
        mFragmentList.add(mineFragment);
        mFragmentList.add(fliterFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        // With five pages, a limit of 5 keeps every page within the retained range, so switching
        // tabs never tears a page down.
        mPageVp.setOffscreenPageLimit(vpagecount);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears all tab styling before the matching label and underline are highlighted
                // below; a position outside 0 to 4 leaves every tab unhighlighted.
                resetTextView();
                switch (position) {
                    case 0:
                        texvNew.setTextColor(getResources().getColor(R.color.orange));
                        viewNew.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        texvHot.setTextColor(getResources().getColor(R.color.orange));
                        viewHot.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        texvOfferWard.setTextColor(getResources().getColor(R.color.orange));
                        viewOfferWard.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        texvMine.setTextColor(getResources().getColor(R.color.orange));
                        viewMine.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        texvFliter.setTextColor(getResources().getColor(R.color.orange));
                        viewFliter.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // The close event must be sent before uuid and currentIndex change, so it carries
                // the id and tab of the visit that is ending. The new uuid then links the
                // following open event to its future close.
                pageClose();
                uuid = UUID.randomUUID() + "";
                currentIndex = position;
                pageOpen();
            }
        });


    }

    /**
     * Builds and shows a new dialog on each call. It offers three choices: write an experience,
     * write an offer reward, or open CaptureActivity. Each choice dismisses the dialog and starts
     * its activity.
     */
    public void toPublishExpert() {
        dialogAddExpert = new Dialog(mContext, R.style.amoy_classdialog);
        View view = inflater.inflate(R.layout.alert_amoy_addexpert, null);
        RelativeLayout butnLocal = (RelativeLayout) view.findViewById(R.id.amoy_addexpert_loca);
        RelativeLayout butnOffWard = (RelativeLayout) view.findViewById(R.id.amoy_addexpert_offward);
        RelativeLayout butnToWeb = (RelativeLayout) view.findViewById(R.id.amoy_addexpert_toweb);
        butnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddExpert.dismiss();
                startActivity(new Intent(AmoyExperienceActivity.this, AmoyWriteExperienceActivity.class));
            }
        });
        butnOffWard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AmoyExperienceActivity.this, AmoyWriteOfferwardActivity.class));
                dialogAddExpert.dismiss();
            }
        });
        butnToWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddExpert.dismiss();
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Passes comeFrom = 1 as an extra for CaptureActivity to read.
                intent.putExtra("comeFrom", 1);
                startActivity(intent);
            }
        });


        dialogAddExpert.setContentView(view);
        // Tapping outside the dialog cancels it without starting anything.
        dialogAddExpert.setCanceledOnTouchOutside(true);
        dialogAddExpert.show();
    }


    /**
     * Makes the tab line one tab wide by splitting the screen width over vpagecount tabs with
     * integer division. For example, 1080 px / 5 = 216 px, and 1082 px also gives 216 because the
     * remainder is dropped.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        // The cast needs the line's parent to be a LinearLayout; any other parent type makes this
        // throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        lp.width = screenWidth / vpagecount;
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * Returns every label to black and hides every underline, so callers then highlight exactly
     * one tab.
     */
    private void resetTextView() {
        texvNew.setTextColor(Color.BLACK);
        texvHot.setTextColor(Color.BLACK);
        texvOfferWard.setTextColor(Color.BLACK);
        texvMine.setTextColor(Color.BLACK);
        texvFliter.setTextColor(Color.BLACK);
        viewNew.setVisibility(View.GONE);
        viewHot.setVisibility(View.GONE);
        viewOfferWard.setVisibility(View.GONE);
        viewMine.setVisibility(View.GONE);
        viewFliter.setVisibility(View.GONE);
    }


    //预拉取搜索悬赏页面的数据
    private void preOffwrdViewData() {
        // The request goes on the app-wide Volley queue; the listener below runs later, when the
        // response arrives.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_REWARDMONEY_URL, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Any failure while parsing, including a null result from parseObject on
                        // an empty body, is caught and ignored, so nothing is stored.
                        try {
                            JSONObject resJson = JSON.parseObject(s);
                            // code stays 0 when the field is missing, which then fails the 10000
                            // check below.
                            int code = 0;
                            if (resJson.getInteger("code") != null) {
                                code = resJson.getInteger("code");
                            }
                            String msg = "";
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            String data = "";
                            if (!Validator.isEmpty(resJson.getString("data"))) {
                                data = resJson.getString("data");
                            }
                            // Caches data only when code is 10000 and data is non-empty; any other
                            // response leaves the earlier cached value in place.
                            if (code == 10000 && !TextUtils.isEmpty(data)) {
                                PreferenceAmoyManager.getInstance().setAMOY_OFFWARD_MONEY(data);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored too, and the cache keeps its previous content.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    //预拉取标签数据
    private void preTAGsViewData() {
        // Same request-and-parse flow as preOffwrdViewData, sent to the tags URL.
        VolleyQueueController.getInstance(mContext).getRuquestQueue().add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_TAGS_URL, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject resJson = JSON.parseObject(s);
                            int code = 0;
                            if (resJson.getInteger("code") != null) {
                                code = resJson.getInteger("code");
                            }
                            String msg = "";
                            if (!Validator.isEmpty(resJson.getString("msg"))) {
                                msg = resJson.getString("msg");
                            }
                            String data = "";
                            if (!Validator.isEmpty(resJson.getString("data"))) {
                                data = resJson.getString("data");
                            }
                            // Unlike the offer request, this one does not check code: any
                            // non-empty data is cached, even when code is missing or not 10000.
                            if (!TextUtils.isEmpty(data)) {
                                PreferenceAmoyManager.getInstance().setSharedKeyAmoyTags(data);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * Finishes the activity; it takes a View so it has the signature of a click handler.
     */
    public void back(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // Add opens the publish dialog, search starts AmoySearchActivity, and each tab label
        // selects its pager position through showSigPage.
        switch (v.getId()) {
            case R.id.amoy_exper_add:
                toPublishExpert();
                break;
            case R.id.amoy_exper_search:
                startActivity(new Intent(mContext, AmoySearchActivity.class));
                break;
            case R.id.amoy_exper_n:
                resetTextView();
                showSigPage(0);
                break;
            case R.id.amoy_exper_h:
                resetTextView();
                showSigPage(1);
                break;
            case R.id.amoy_exper_o:
                resetTextView();
                showSigPage(2);
                break;
            case R.id.amoy_exper_m:
                resetTextView();
                showSigPage(3);
                break;
            case R.id.amoy_exper_f:
                resetTextView();
                showSigPage(4);
                break;
            default:
                break;
        }
    }


    /**
     * Highlights the requested tab and moves the pager to it; any page outside 0 to 4 falls back
     * to tab 0, so a type extra of 7 opens the first tab. When the position actually changes, the
     * pager listener also runs onPageSelected, which repeats the highlight and sends the
     * statistics events.
     */
    public void showSigPage(int page) {
        resetTextView();
        switch (page) {
            case 0:
                texvNew.setTextColor(getResources().getColor(R.color.orange));
                viewNew.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(0);
                break;
            case 1:
                texvHot.setTextColor(getResources().getColor(R.color.orange));
                viewHot.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(1);
                break;
            case 2:
                texvOfferWard.setTextColor(getResources().getColor(R.color.orange));
                viewOfferWard.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(2);
                break;
            case 3:
                texvMine.setTextColor(getResources().getColor(R.color.orange));
                viewMine.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(3);
                break;
            case 4:
                texvFliter.setTextColor(getResources().getColor(R.color.orange));
                viewFliter.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(4);
                break;
            default:
                texvNew.setTextColor(getResources().getColor(R.color.orange));
                viewNew.setVisibility(View.VISIBLE);
                mPageVp.setCurrentItem(0);
                break;
        }
    }


    private void close() {
        switch (currentPage) {
            case R.id.amoy_exper_n:
                Statistics.getInstance(mContext).statistics("2", "9", uuid);
                break;
            case R.id.amoy_exper_h:
                Statistics.getInstance(mContext).statistics("2", "10", uuid);
                break;
            case R.id.amoy_exper_o:
                Statistics.getInstance(mContext).statistics("2", "11", uuid);
                break;
            case R.id.amoy_exper_m:
                Statistics.getInstance(mContext).statistics("2", "12", uuid);
                break;
            case R.id.amoy_exper_f:
                Statistics.getInstance(mContext).statistics("2", "13", uuid);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the close event, first argument "2", for the tab at currentIndex with the current
     * uuid. The second argument maps positions 0 to 4 to "9" through "13". For currentIndex -1 or
     * any other value, nothing is sent.
     */
    private void pageClose() {
        switch (currentIndex) {
            case 0:
                Statistics.getInstance(mContext).statistics("2", "9", uuid);
                break;
            case 1:
                Statistics.getInstance(mContext).statistics("2", "10", uuid);
                break;
            case 2:
                Statistics.getInstance(mContext).statistics("2", "11", uuid);
                break;
            case 3:
                Statistics.getInstance(mContext).statistics("2", "12", uuid);
                break;
            case 4:
                Statistics.getInstance(mContext).statistics("2", "13", uuid);
                break;
            default:
                break;
        }
    }


    /**
     * Counterpart of pageClose: it sends first argument "1" with the same per-tab codes and
     * records the tab's label id in currentPage. It reads uuid as it stands, so callers must set a
     * new uuid first.
     */
    private void pageOpen() {
        switch (currentIndex) {
            case 0:
                Statistics.getInstance(mContext).statistics("1", "9", uuid);
                currentPage = R.id.amoy_exper_n;
                break;
            case 1:
                Statistics.getInstance(mContext).statistics("1", "10", uuid);
                currentPage = R.id.amoy_exper_h;
                break;
            case 2:
                Statistics.getInstance(mContext).statistics("1", "11", uuid);
                currentPage = R.id.amoy_exper_o;
                break;
            case 3:
                Statistics.getInstance(mContext).statistics("1", "12", uuid);
                currentPage = R.id.amoy_exper_m;
                break;
            case 4:
                Statistics.getInstance(mContext).statistics("1", "13", uuid);
                currentPage = R.id.amoy_exper_f;
                break;
            default:
                break;
        }
    }

    /**
     * 获取应用实例并登记当前Activity
     */
    private YiLiaoApplication getAppInfo(Context ctx) {
        // Resolves the application object once and keeps it in the static field. The activity is
        // registered on every call, and onResume makes that call each time the activity resumes.
        if (appInfo == null) {
            appInfo = (YiLiaoApplication) getApplicationContext();
        }
        appInfo.addActivityManager((Activity) ctx);
        return appInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appInfo = this.getAppInfo(this);
        // Ends the visit that was open before the pause, for example tab 2 after onCreate with
        // type 2, or the tab left when the user went to another screen.
        pageClose();
        uuid = UUID.randomUUID() + "";
        // The event with code "7" gets its own uuid, which is then replaced so the reopened tab
        // visit gets a fresh id of its own.
        Statistics.getInstance(mContext).statistics("1", "7", uuid);
        uuid = UUID.randomUUID() + "";
        // Reads the pager's real position so the reopened visit matches the tab shown, even when
        // onPageSelected never ran, as on first launch with type 0.
        currentIndex = mPageVp.getCurrentItem();
        pageOpen();
    }


}
