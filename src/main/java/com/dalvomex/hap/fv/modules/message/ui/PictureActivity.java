/*
 * Shows a list of image URLs in a ViewPager of zoomable PhotoViews and keeps a horizontal
 * thumbnail strip in step with it both ways. Selecting a page highlights and scrolls to the
 * matching thumbnail, and tapping a thumbnail moves the pager. initView sets up the strip's
 * layout, initListener registers the page listener, and initData reads the extras, builds both
 * adapters and opens the starting page. horizontalAdapter is created in initData, and the page
 * listener uses it on every page change.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.message.adapter.HorizontalAdapter;
import com.dalvomex.hap.fv.modules.message.business.AnnounceDetailBean;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 公告附件大图：全屏逐张查看（可缩放）extra "newPicList" 中的图片地址，从 "position" 那张开始；
 * 底部是附件缩略图条（HorizontalAdapter），点一张缩略图即翻到那张，当前那张高亮。
 */
public class PictureActivity extends FrameActivity {
    private ViewPager vpPicture;
    private RecyclerView rvHorizontal;
    private HorizontalAdapter horizontalAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    protected void initView() {
        vpPicture = (ViewPager) findViewById(R.id.vp_picture);
        rvHorizontal = (RecyclerView) findViewById(R.id.rv_horizontal);
        rvHorizontal.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void initListener() {
        vpPicture.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                horizontalAdapter.setBg(position);
                rvHorizontal.scrollToPosition(position);
            }
        });
    }

    @Override
    protected void initData() {
        final List<String> pics = getIntent().getStringArrayListExtra("newPicList");
        AnnounceDetailBean bean = (AnnounceDetailBean) getIntent().getSerializableExtra("AnnounceDetailBean");
        int position = getIntent().getIntExtra("position", 0);
        vpPicture.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a key matches only
                // its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                // Passing the activity to Glide.with ties the image load to the activity's
                // lifecycle.
                Glide.with(PictureActivity.this).load(pics.get(position)).into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Thumbnails come from bean.getAttach() while pages come from newPicList. A thumbnail
        // index is used directly as the page index, so the two lists must line up index by index.
        horizontalAdapter = new HorizontalAdapter(this, bean.getAttach());
        horizontalAdapter.setOnItemClickListener(new HorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int postion) {
                vpPicture.setCurrentItem(postion);
            }
        });
        rvHorizontal.setAdapter(horizontalAdapter);
        // Passing false jumps to the page without the slide animation.
        vpPicture.setCurrentItem(position, false);
        // Set directly because a jump to the pager's current index, which is 0 right after
        // setAdapter, dispatches no page-selected event.
        horizontalAdapter.setBg(position);
    }

    @Override
    protected void processClick(View v) {

    }
}
