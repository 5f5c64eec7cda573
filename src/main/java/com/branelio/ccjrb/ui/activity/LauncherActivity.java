/*
 * Shows a swipeable guide: onCreate removes the title bar, loads the viewpager_start layout and
 * builds the pages, then hands them to GuidePagerAdapter on the ViewPager. There is one
 * full-screen ImageView per entry of guideImages, followed by the inflated last_guide layout.
 * onPause and onResume only forward the lifecycle events to TCAgent.
 */
package com.branelio.ccjrb.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.c.GuidePagerAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class LauncherActivity extends Activity {
    //UI Object
    private ViewPager viewPager; //翻页View对象
    private GuidePagerAdapter adapter; //翻页View适配器对象
    /**
     * Order matters: image pages come first in guideImages order, and the last_guide view is
     * always appended last, so two images give three pages at indexes 0, 1 and 2.
     */
    private List<View> pages; //保存viewPager里面显示的View元素

    //Resource
    private int[] guideImages = new int[]{
            R.drawable.sujrb_guide_4_1,
            R.drawable.sujrb_guide_4_2
    }; //引导页面的图片集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewpager_start);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    /**
     * 初始化UI布局
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        pages = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(guideImages[i]);
            // FIT_XY stretches each image to the page on both axes independently, so the aspect
            // ratio is not kept.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY); //FIT_XY：铺满全屏
            pages.add(imageView);
        }
        // Inflated with a null parent, so the layout_ attributes on last_guide's root are not
        // applied here; the adapter receives it as a plain view.
        View guideView = layoutInflater.inflate(R.layout.last_guide, null);
        pages.add(guideView);

        adapter = new GuidePagerAdapter(pages, this);
        viewPager.setAdapter(adapter);
    }
}
