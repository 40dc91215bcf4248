/*
 * Shows a swipeable full-screen preview of a list of photos, starting at a chosen index. onCreate
 * parses the "photo" extra as a JSON array of path strings. initImages then builds one page view
 * per path up front, and initPoints adds one indicator dot per path. GuidePageAdapter only
 * attaches and detaches those prebuilt views, while GuidePageChangeListener moves the dot
 * highlight, using lastPosition to know which dot to reset. Tapping a photo closes the screen.
 */
package com.renratix.yiliao.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.renratix.yiliao.R;
import com.renratix.yiliao.commbasepro.utils.ConstUtils;
import com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker.ImageDisplayer;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoView;
import com.renratix.yiliao.commbasepro.widget.photoview.PhotoViewAttacher;
import com.renratix.yiliao.widget.viewpager.ViewPagerFixed;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PrevewPhoto extends BaseActivity {

    private ViewPagerFixed pager;
    private LinearLayout dian;
    private List<String> paths;
    /**
     * One prebuilt page per entry of paths, in the same order, so a pager position indexes both
     * lists.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * Set to the view returned by the most recent instantiateItem call.
     */
    View view;
    /**
     * Index of the highlighted dot; it starts at 0 because initPoints highlights dot 0.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prevew_photo);
        String photos = getIntent().getStringExtra("photo");
        int current = getIntent().getIntExtra("current", 0);
        paths = JSONObject.parseArray(photos, String.class);
        pager = (ViewPagerFixed) findViewById(R.id.viewPager);
        dian = (LinearLayout) findViewById(R.id.dian);

        initImages(paths);
        // Dots must exist before setCurrentItem below, because the page change it causes reaches
        // onPageSelected, which recolors dots by index.
        initPoints(paths.size());

        pager.setOnPageChangeListener(new GuidePageChangeListener());
        pager.setAdapter(new GuidePageAdapter());
        // The listener is already registered, so a start index other than 0 fires onPageSelected
        // and moves the highlight off dot 0.
        pager.setCurrentItem(current);

    }

    /**
     * Builds a page per path. A path containing "http" anywhere is treated as remote and gets a
     * thumbnail and a larger image from the network; any other path is drawn by ImageDisplayer. An
     * empty path still gets a page, with no image and its loading overlay left visible.
     */
    public void initImages(List<String> path) {
        for (int i = 0; i < path.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.preview_photo_pager_item, null);
            final RelativeLayout rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
            final PhotoView img = (PhotoView)view.findViewById(R.id.big_img);
            ImageView smallImg = (ImageView)view.findViewById(R.id.sm_img);
            if (!TextUtils.isEmpty(path.get(i))){
                if (path.get(i).contains("http")) {
                    // The thumbnail is requested square at whatever ConstUtils.dp2px returns for
                    // 130; if it returns 260, the URL ends with ?imageView/1/w/260/h/260.
                    int width = ConstUtils.dp2px(this, 130);
                    String url = path.get(i) + "?imageView/1/w/" + width + "/h/" +width;
                    Picasso.with(this).load(url).into(smallImg);
                    String bigurl = path.get(i) + "?imageView/3/w/480/h/800";
                    Picasso.with(this).load(bigurl).into(img);
                    // Only this callback hides the loading overlay, and only on success; after a
                    // failed load the overlay stays visible.
                    Picasso.with(this).load(bigurl).into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            rl_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    // Local files need no download, so the overlay is hidden at once.
                    rl_loading.setVisibility(View.GONE);
                    String url = path.get(i);
                    ImageDisplayer.getInstance(this).displayBmp(img, null, url);
                }
            }
            // Attached to every page, including one whose path is empty, so a tap on the photo
            // finishes the activity.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            viewList.add(view);
        }
    }

    /**
     * Adds count dots of 8x8 with margins of 5 to the dian layout and highlights dot 0; with one
     * or zero photos no dots are added.
     */
    public void initPoints(int count) {
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.point_common);
                if (i == 0) {
                    img.setImageResource(R.drawable.point_select);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
                params.setMargins(5, 5, 5, 5);
                img.setLayoutParams(params);
                dian.addView(img);
            }

        }
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // The page count equals the number of prebuilt views.
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never inflated here. The prebuilt view for the position is attached and
            // returned as its own key, which isViewFromObject matches by identity.
            view = viewList.get(position);
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view; it stays in viewList and is reattached when the page comes
            // back.
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Resets the previously selected dot and highlights the new one by child index. Child
         * index lines up with page index because initPoints adds one dot per page, in order.
         */
        @Override
        public void onPageSelected(int arg0) {

            ((ImageView) dian.getChildAt(lastPosition)).setImageResource(R.drawable.point_common);
            ((ImageView) dian.getChildAt(arg0)).setImageResource(R.drawable.point_select);
            lastPosition = arg0;
        }
    }
}
