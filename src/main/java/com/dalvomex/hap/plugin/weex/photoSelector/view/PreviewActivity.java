/*
 * Full-screen preview of a list of Media passed in the Intent. It pairs a ViewPager of Fragmentt
 * pages with a horizontal thumbnail strip and an n/total counter. Tapping a thumbnail moves the
 * pager. Each page selection highlights the matching thumbnail, scrolls the strip to it and
 * updates the counter, so the pager drives every visible selection change. The back button closes
 * the activity.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.weex.photoSelector.R;
import com.dalvomex.hap.plugin.weex.photoSelector.adapter.MyAdatper;
import com.dalvomex.hap.plugin.weex.photoSelector.adapter.TabFragmentPagerAdapter;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;

import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ViewPager myViewPager;
    private MyAdatper myAdatper;
    ArrayList<Media> imageList = new ArrayList<>();
    private ImageView back;
    private TabFragmentPagerAdapter adapter;
    private TextView numSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        // This replaces the empty default list; the extra must be present because size() is called
        // on the list below.
        imageList = intent.getParcelableArrayListExtra("imageList");
        // Starting page, 0 when the extra is absent.
        int index = intent.getIntExtra("index", 0);
        InitView();
        myAdatper = new MyAdatper(this, imageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdatper);
        myAdatper.setOnItemClickListener(new MyAdatper.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Moving the pager also fires onPageSelected, which updates the highlight and the
                // counter; the text set on the next line agrees with it.
                myViewPager.setCurrentItem(position);
                // Addition runs left to right, so position + 1 is summed before the string is
                // built; position 2 of 5 items shows 3/5.
                numSort.setText(position + 1 + "/" + imageList.size());
            }
        });
        // The counter starts at 1, and the strip highlights row 0 by default. When index is not 0,
        // the setCurrentItem call below fires onPageSelected, which corrects both, so the listener
        // has to be registered before that call.
        numSort.setText("1/" + imageList.size());
        myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), imageList);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(index);
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            myAdatper.setNum(position);
            // Scrolling keeps the highlighted thumbnail visible when the pager is swiped.
            recyclerView.scrollToPosition(position);
            numSort.setText(position + 1 + "/" + imageList.size());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void InitView() {
        recyclerView = findViewById(R.id.recycV);
        myViewPager = findViewById(R.id.myViewPager);
        back = findViewById(R.id.back);
        numSort = findViewById(R.id.numSort);
        back.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Only the back button is registered with this listener, so it is the only id handled.
        if (id == R.id.back) {
            finish();
        }
    }
}
