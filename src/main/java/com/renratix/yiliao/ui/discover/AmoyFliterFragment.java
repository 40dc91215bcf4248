/*
 * Shows a paged list of article items from the server, with a two-level tag filter above the list.
 * Tags come as a JSON string from PreferenceAmoyManager. Picking a first-level tag rebuilds the
 * second-level row; picking a second-level tag sets the shared tag field and reloads the first
 * page through preViewData. preViewData sends a GET request with sort "1" for a fresh load or "2"
 * for the next page, and its callbacks replace or extend amList and the adapter. A nested scroll
 * listener allows swipe-refresh only at the top and calls onLoadingMore at the bottom, using
 * isLoadingMore and lastID to hold back repeated page requests.
 */
package com.renratix.yiliao.ui.discover;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renratix.yiliao.R;
import com.renratix.yiliao.YiLiaoHelper;
import com.renratix.yiliao.adapter.amoy.AmoyNewAdapter;
import com.renratix.yiliao.domain.AmoyNewObj;
import com.renratix.yiliao.domain.Tags;
import com.renratix.yiliao.refrshlistview.OnRefreshListener;
import com.renratix.yiliao.utils.PreferenceAmoyManager;
import com.renratix.yiliao.utils.Validator;
import com.renratix.yiliao.utils.log.YLog;
import com.renratix.yiliao.volley.InterfaceUrl;
import com.renratix.yiliao.volley.RequestHelper;
import com.renratix.yiliao.volley.VolleyQueueController;
import com.renratix.yiliao.widget.WordWrapView.WordWrapView;
import com.easemob.easeui.ui.EaseBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * onLoadingMore is called by the nested scroll listener, not by an outside component;
 * onDownPullRefresh is left empty because pull-down refresh goes through the SwipeRefreshLayout
 * listener set in initViews.
 */
public class AmoyFliterFragment extends EaseBaseFragment implements View.OnClickListener, OnRefreshListener {

	private Context mContext;

	private View view;

	private ListView lisvAmoyNew;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar pb;

	// header

	private LinearLayout ll_wrapword;// header中看不见的部分
	private WordWrapView wordWrapView;
	private RelativeLayout rl_btn;
	// footer
	private View footerView;
	/**
	 * Measured natural height of the footer, used as a negative top padding so the footer stays
	 * attached to the list but takes no visible space.
	 */
	private int footerViewHeight;
	/**
	 * Both scroll flags are written in onScroll and read in onScrollStateChanged, so a load is
	 * decided only when scrolling settles.
	 */
	private boolean isScrollToBottom;
	private boolean isScrollToTop;

	// anim
	int durationMillis = 100;
	/**
	 * Starts at 100 but is replaced in initViews by the filter_height dimension in pixels; it is
	 * the collapsed height of both tag rows.
	 */
	int filter_line_height = 100;
	/**
	 * isup and isdown record whether the first or second tag row is expanded, which is also when
	 * its arrow button is rotated 180 degrees.
	 */
	boolean isup = false;
	boolean isdown = false;
	private List<AmoyNewObj> amList;
	private RequestHelper requestHelper;
	private AmoyNewAdapter amoyNewAdapter;
	/**
	 * Id of the last item that already started a load-more request; "-1" means none. It is reset
	 * on refresh and on request errors, so the same page is never requested twice in a row but can
	 * be retried after a failure.
	 */
	String lastID = "-1";
	private ProgressDialog proDialog;
	private String TAG = AmoyFliterFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before initData, because the tag rows and the first request built in
		// initData use the views found in initViews.
		view = inflater.inflate(R.layout.fragment_amoy_fliter, container, false);

		initViews();
		initData();

		return view;
	}

	@Override
	protected void initView() {
	}

	private void initViews() {
		mContext = getActivity();
		amList = new ArrayList<AmoyNewObj>();
		requestHelper = new RequestHelper();
		lisvAmoyNew = (ListView) view.findViewById(R.id.amoy_fliter_lisv);
		filter_line_height = mContext.getResources().getDimensionPixelSize(R.dimen.filter_height);
		rl_filter1 = (RelativeLayout) view.findViewById(R.id.rl_filter1);
		rl_filter2 = (RelativeLayout) view.findViewById(R.id.rl_filter2);
		ll_wrapword = (LinearLayout) view.findViewById(R.id.ll_wrapword);
		// Both tag rows start folded to a single line height; onClick and the child-tag listener
		// switch between this height and WRAP_CONTENT.
		ViewGroup.LayoutParams lp = ll_wrapword.getLayoutParams();
		lp.height = filter_line_height;
		ll_wrapword.setLayoutParams(lp);

		rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
		rl_btn.setOnClickListener(this);
		wordWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
		ll_wrapword1 = (LinearLayout) view.findViewById(R.id.ll_wrapword1);
		ViewGroup.LayoutParams lp1 = ll_wrapword1.getLayoutParams();
		lp1.height = filter_line_height;
		ll_wrapword1.setLayoutParams(lp1);

		rl_btn1 = (RelativeLayout) view.findViewById(R.id.rl_btn1);
		rl_btn1.setOnClickListener(this);
		wordWrapView1 = (WordWrapView) view.findViewById(R.id.view_wordwrap1);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.amoy_fliter_swipe_layout);
		pb = (ProgressBar) view.findViewById(R.id.amoy_fliter_pb);
		pb.setVisibility(View.GONE);
		lisvAmoyNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A tap on the footer view reports a position equal to the adapter count, so it is
				// ignored here.
				if (position >= amoyNewAdapter.getCount()) {
					return;
				}
				// Opening an item needs the network, because the detail screen is started with
				// only the item's id.
				if (!isConnectNet()) {
					showMyToast(mContext, "当前网络不稳定，请稍后再试");
				} else {
					startActivity(new Intent(getActivity(), AmoyNewSiglActivity.class)
							.putExtra("id", amoyNewAdapter.getItem(position).getId())
							.putExtra("dtype", "1"));
				}

			}
		});
		// The wrapped inner listener has empty callbacks; all scroll behaviour comes from
		// SwpipeListViewOnScrollListener itself.
		lisvAmoyNew.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				}));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				preViewData("", "1");
				// The spinner is cleared at once, while the request is still running; the response
				// and error callbacks clear it again when the request ends.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		initFooterView();
	}

	/**
	 * Parses the stored tag JSON and adds one TextView per first-level tag, storing its index as
	 * the view tag. The first tag is highlighted and its children are loaded through
	 * initTypes1(0). An empty string adds nothing, and a parse error is swallowed, leaving the
	 * rows as the layout defines them.
	 */
	private void initTypes() {
		String tagString = PreferenceAmoyManager.getInstance().getSharedKeyAmoyTags();
		if (!TextUtils.isEmpty(tagString)) {
			try {
				List<Tags> tags = JSON.parseArray(tagString, Tags.class);
				if (tags.size() > 0) {
					// This runs before the loop below, so the second row and the first request are
					// set up before any first-level label exists.
					initTypes1(0);
					rl_filter1.setVisibility(View.VISIBLE);
				} else {
					rl_filter1.setVisibility(View.GONE);
				}
				for (int i = 0; i < tags.size(); i++) {
					TextView textview = new TextView(mContext);
					textview.setTextSize(16);
					textview.setTag(i);
					textview.setText(tags.get(i).getTitle());
					textview.setTextColor(getResources().getColor(R.color.black));
					if (i == 0) {
						textview.setTextColor(getResources().getColor(R.color.btn_back));
					}
					wordWrapView.addView(textview);

					textview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// All labels are reset to black before the tapped one is highlighted,
							// so exactly one first-level tag looks selected; its stored index
							// picks the child list.
							for (int i = 0; i < wordWrapView.getChildCount(); i++) {
								TextView tv = (TextView) wordWrapView.getChildAt(i);
								tv.setTextColor(getResources().getColor(R.color.black));
							}
							TextView tv = (TextView) v;
							tv.setTextColor(getResources().getColor(R.color.btn_back));
							initTypes1((Integer) tv.getTag());
						}
					});
				}

			} catch (Exception e) {

			}

		}

	}

	// 只作用于第二级
	private String tag = "";
	private RelativeLayout rl_btn1;
	private WordWrapView wordWrapView1;
	private LinearLayout ll_wrapword1;
	private RelativeLayout rl_filter1;
	private RelativeLayout rl_filter2;

	/**
	 * Re-reads and re-parses the stored tags on each call and takes the children of the tag at
	 * index. If there are children, tag becomes the first child's id, page one is reloaded and the
	 * second row is rebuilt; otherwise the row is hidden and tag keeps its old value. An index out
	 * of range throws inside the try and is swallowed.
	 */
	private void initTypes1(int index) {
		String tagString = PreferenceAmoyManager.getInstance().getSharedKeyAmoyTags();
		if (!TextUtils.isEmpty(tagString)) {
			try {
				List<Tags> tags = JSON.parseArray(tagString, Tags.class);
				final List<Tags> child_tags = tags.get(index).getSon();
				if (null != child_tags && child_tags.size() != 0) {
					tag = child_tags.get(0).getId();
					preViewData("", "1");
					rl_filter2.setVisibility(View.VISIBLE);
					if (null != wordWrapView1) {
						// The old child labels are removed first, so switching first-level tags
						// replaces the second row instead of adding to it.
						wordWrapView1.removeAllViews();
					}
					for (int i = 0; i < child_tags.size(); i++) {
						// A final copy of the index, so each click listener reads its own child
						// tag.
						final int j = i;
						TextView textview = new TextView(mContext);
						textview.setTextSize(16);
						textview.setTag(i);
						textview.setText(child_tags.get(i).getTitle());
						textview.setTextColor(getResources().getColor(R.color.black));
						if (i == 0) {
							textview.setTextColor(getResources().getColor(R.color.btn_back));
						}
						wordWrapView1.addView(textview);

						textview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								for (int i = 0; i < wordWrapView1.getChildCount(); i++) {
									TextView tv = (TextView) wordWrapView1.getChildAt(i);
									tv.setTextColor(getResources().getColor(R.color.black));
								}
								TextView tv = (TextView) v;
								tv.setTextColor(getResources().getColor(R.color.btn_back));
								tag = child_tags.get(j).getId();
								preViewData("", "1");
								// After a child tag is picked, the second row is folded and its
								// arrow turned back, the same steps as the collapse branch of
								// onClick, and isdown is cleared to match.
								ViewGroup.LayoutParams lp = ll_wrapword1.getLayoutParams();
								lp.height = filter_line_height;
								ll_wrapword1.setLayoutParams(lp);
								isdown = false;
								RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
										0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								animation.setDuration(durationMillis);
								animation.setFillAfter(true);
								rl_btn1.startAnimation(animation);
							}
						});
					}
				} else {
					rl_filter2.setVisibility(View.GONE);
				}

			} catch (Exception e) {

			}

		}

	}

	private void initData() {
		initTypes();

	}

	@Override
	protected void setUpView() {

	}

	/**
	 * did is the id of the last loaded item ("" for the first page), and sort is "1" to replace
	 * the list or "2" to append a page. When offline, no request is sent and only the footer and
	 * progress bar are hidden.
	 */
	public void preViewData(String did, final String sort) {
		showProgress();
		if (!isConnectNet()) {
			hideFooterView();
			dismissProgress();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The page size of 10 matches the threshold in onLoadingMore, where fewer than 10
			// items means there is no further page.
			params.add(new BasicNameValuePair("pagesize", 10 + ""));
			params.add(new BasicNameValuePair("id", did));
			params.add(new BasicNameValuePair("sort", sort));
			params.add(new BasicNameValuePair("uid", YiLiaoHelper.getInstance().getCurrentUsernName()));
			params.add(new BasicNameValuePair("tags", tag));
			VolleyQueueController.getInstance(getActivity()).getRuquestQueue()
					.add(requestHelper.GetRequest(InterfaceUrl.DOCUMENTS_URL, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							try {
								pb.setVisibility(View.GONE);
								dismissProgress();
								JSONObject resJson = JSON.parseObject(result);
								int code = 1;
								if (resJson.getInteger("code") != null) {
									code = resJson.getInteger("code");
								}

								String msg = "";
								if (!Validator.isEmpty(resJson.getString("msg"))) {
									msg = resJson.getString("msg");
								}
								String data = "";
								if (Validator.isEmpty(resJson.getString("data"))) {
									data = "";
								} else {
									data = resJson.getString("data");
								}

								YLog.e(TAG, "文章列表=" + data);
								List<AmoyNewObj> tmpList = JSONArray.parseArray(data, AmoyNewObj.class);
								// An empty page with sort "1" clears amList and sets a new adapter
								// so the list shows empty; with sort "2" the loaded items stay and
								// only a toast is shown.
								if (null == tmpList || tmpList.size() == 0) {
									// 没有数据了
									if (sort.equals("1")) {
										amList.clear();
										// 设置适配器
										if (amoyNewAdapter == null) {
											amoyNewAdapter = new AmoyNewAdapter(mContext, amList, false);
											lisvAmoyNew.setAdapter(amoyNewAdapter);
										} else if (sort.equals("1")) {
											amoyNewAdapter = new AmoyNewAdapter(mContext, amList, false);
											lisvAmoyNew.setAdapter(amoyNewAdapter);
										} else {
											amoyNewAdapter.refresh(amList);
										}
									} else {
										showMyToast(mContext, "没有数据了");
									}

								} else {
									// 判断是刷新还是加载更多
									if (sort.equals("1")) {
										// 刷新时先清除原有数据，再添加新的数据
										amList.clear();
										// lastID is reset so that the first load-more after a
										// refresh is not blocked by an id from the old list.
										lastID = "-1";
									}
									// 添加新的list
									amList.addAll(tmpList);

									// 设置适配器
									if (amoyNewAdapter == null) {
										amoyNewAdapter = new AmoyNewAdapter(mContext, amList, false);
										lisvAmoyNew.setAdapter(amoyNewAdapter);
									} else if (sort.equals("1")) {
										amoyNewAdapter = new AmoyNewAdapter(mContext, amList, false);
										lisvAmoyNew.setAdapter(amoyNewAdapter);
									} else {
										amoyNewAdapter.refresh(amList);
									}
								}

								dismissProgress();
							} catch (Exception e) {
								dismissProgress();
							} finally {
								// The finally block clears the footer and isLoadingMore even after
								// a parse error, so the next scroll to the bottom can start
								// another load.
								hideFooterView();
								swipeRefreshLayout.setRefreshing(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							swipeRefreshLayout.setRefreshing(false);
							pb.setVisibility(View.GONE);
							dismissProgress();
							hideFooterView();
							// Resetting lastID lets the same page be requested again after a
							// failed request.
							lastID = "-1";
							showMyToast(mContext, mContext.getResources().getString(R.string.no_net));
						}
					}));
		}
	}

	private boolean isLoadingMore = false;

	/**
	 * Decides whether to ask for the next page. Example: 10 items ending in id "a10" with lastID
	 * "-1" sets lastID to "a10" and requests items after it. If that page is empty, the list still
	 * ends in "a10", so the next bottom scroll matches lastID and shows a toast without a request.
	 * With 1 to 9 items there is no next page. Each no-request path calls hideFooterView so
	 * isLoadingMore is cleared.
	 */
	@Override
	public void onLoadingMore() {
		YLog.e(TAG, "底部了，要加载");
		// 进行了上拉加载上就加载数据
		if (null == amList) {
			preViewData("", "2");
		} else {
			if (amList.size() == 0) {
				preViewData("", "2");
			} else if (amList.size() >= 10) {
				int amLen = amList.size();
				String amLastPos = amList.get(amLen - 1).getId();
				if (!lastID.equals(amLastPos)) {
					lastID = amLastPos;
					YLog.e(TAG, "判断当前是否已经到了底部 id=" + amList.get(amList.size() - 1).getId());
					preViewData(amList.get(amList.size() - 1).getId(), "2");
				} else {
					hideFooterView();
					showMyToast(mContext, "没有数据了");
				}
			} else {
				hideFooterView();
				showMyToast(mContext, "没有数据了");
			}

		}
	}

	@Override
	public void onDownPullRefresh() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Toggles a tag row: when collapsed it grows to WRAP_CONTENT and its arrow turns 0 to 180
	 * degrees, and when expanded it folds back to filter_line_height and turns 180 to 0.
	 * setFillAfter keeps the arrow at its end angle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_btn:
			if (isup) {
				RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(durationMillis);
				animation.setFillAfter(true);
				rl_btn.startAnimation(animation);
				ViewGroup.LayoutParams lp = ll_wrapword.getLayoutParams();
				lp.height = filter_line_height;
				ll_wrapword.setLayoutParams(lp);
				isup = false;
			} else {
				RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(durationMillis);
				animation.setFillAfter(true);
				rl_btn.startAnimation(animation);
				ViewGroup.LayoutParams lp = ll_wrapword.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				ll_wrapword.setLayoutParams(lp);
				isup = true;
			}
			break;

		case R.id.rl_btn1:

			if (isdown) {
				RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(durationMillis);
				animation.setFillAfter(true);
				rl_btn1.startAnimation(animation);
				ViewGroup.LayoutParams lp = ll_wrapword1.getLayoutParams();
				lp.height = filter_line_height;
				ll_wrapword1.setLayoutParams(lp);
				isdown = false;
			} else {

				RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(durationMillis);
				animation.setFillAfter(true);
				rl_btn1.startAnimation(animation);
				ViewGroup.LayoutParams lp = ll_wrapword1.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				ll_wrapword1.setLayoutParams(lp);
				isdown = true;
			}

			break;
		}
	}

	private void showProgress() {
		pb.setVisibility(View.VISIBLE);
	}

	private void dismissProgress() {
		pb.setVisibility(View.GONE);
	}

	private void initFooterView() {
		// measure(0, 0) passes an UNSPECIFIED spec, so the footer reports its natural height. It
		// is added here, before any adapter is set in preViewData.
		footerView = View.inflate(getContext(), R.layout.listview_footer, null);
		footerView.measure(0, 0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		lisvAmoyNew.addFooterView(footerView);
	}

	/**
	 * This is the only place that clears isLoadingMore, so every path that ends a load or rejects
	 * one goes through it.
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		isLoadingMore = false;
	}

	/**
	 * Wraps another scroll listener. It enables the SwipeRefreshLayout only while the list is at
	 * its very top, and it starts page loads once scrolling settles at the bottom.
	 */
	class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
		private SwipeRefreshLayout mSwipeView;
		private AbsListView.OnScrollListener mOnScrollListener;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			mSwipeView = swipeView;
		}

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
				AbsListView.OnScrollListener onScrollListener) {
			mSwipeView = swipeView;
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Only idle and fling states are handled. At the bottom the footer is shown with zero
			// padding and the list jumps to its end before onLoadingMore runs. isLoadingMore stops
			// a second trigger until hideFooterView clears it.
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
				if (isScrollToBottom && !isLoadingMore) {
					isLoadingMore = true;
					footerView.setPadding(0, 0, 0, 0);
					lisvAmoyNew.setSelection(lisvAmoyNew.getCount());
					if (isConnectNet()) {
						onLoadingMore();
					} else {
						hideFooterView();
						showMyToast(mContext, getResources().getString(R.string.no_net));
					}
				} else if (isScrollToTop && !isLoadingMore) {
					swipeRefreshLayout.setRefreshing(true);
					if (isConnectNet()) {
						onLoadingMore();
					} else {
						hideFooterView();
						showMyToast(mContext, getResources().getString(R.string.no_net));
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// When firstVisibleItem is 0, child 0 is the top row, so swipe is enabled only when
			// that row touches the top edge or the list has no children.
			View firstView = absListView.getChildAt(firstVisibleItem);
			if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// totalItemCount includes the footer. With 10 items plus the footer it is 11, so the
			// bottom flag is set once position 10 is visible.
			if (lisvAmoyNew.getLastVisiblePosition() == (totalItemCount - 1)) {
				isScrollToBottom = true;
				isScrollToTop = false;
			} else if (lisvAmoyNew.getFirstVisiblePosition() == (firstVisibleItem - 1)) {
				isScrollToBottom = false;
				isScrollToTop = true;
			} else {
				isScrollToBottom = false;
				isScrollToTop = false;
			}
		}
	}
}
