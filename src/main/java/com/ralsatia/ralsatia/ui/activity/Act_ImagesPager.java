/*
 * Shows a swipeable gallery of image URLs: onCreate reads the list from the intent, an anonymous
 * PagerAdapter makes one ImageView per page and has Glide load its URL, then the pager moves to
 * the requested page.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Pages through the image URLs passed under "images", starting at the index passed under "pos"
 * (0 when absent).
 */
public class Act_ImagesPager extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_images_pager);
        images = getIntent().getStringArrayListExtra("images");
        // A missing extra becomes an empty list, so getCount returns 0 rather than failing on
        // null.
        if (images == null) {
            images = new ArrayList<String>();
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so a page matches only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new ImageView, which destroyItem removes again.
                ImageView imageView = new ImageView(Act_ImagesPager.this);
                Glide.with(Act_ImagesPager.this).load(images.get(position)).into(imageView);
                // Added at full width and height, so each image fills its page.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter; ViewPager clamps the index, so pos 7 with 3 images shows page 2,
        // the last.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
