/*
 * Full-screen picture viewer that reads a URL array from the intent and shows one ImageView per
 * URL in a ViewPager, with each picture loaded by Glide when its page is created. A page listener
 * keeps an "n/total" label in step with the page shown. The first page shown is the position of
 * curImageUrl in the array, or the first page when that URL is absent.
 */
package com.alpha.exmt.activity.photobrowser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;
import com.bumptech.glide.Glide;

import java.util.Arrays;

/** Shows the pictures of a page (extras "imageUrls", starting at "curImageUrl"), one per swipe; a tap closes it. */
public class PhotoBrowserActivity extends BaseActivity
{
    public ViewPager viewPager;

    public TextView indexTextView;

    /**
     * Starts empty so that a missing extra gives a pager with zero pages rather than a null array.
     */
    public String[] imageUrls = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        String[] urls = getIntent().getStringArrayExtra("imageUrls");
        if (urls != null)
        {
            imageUrls = urls;
        }
        viewPager = findViewById(R.id.photoVp);
        indexTextView = findViewById(R.id.photoIndexTv);
        viewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return imageUrls.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
            {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position)
            {
                // Pages are built on demand; tapping a picture closes the screen.
                ImageView imageView = new ImageView(PhotoBrowserActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(PhotoBrowserActivity.this).load(imageUrls[position]).into(imageView);
                // The ImageView itself is the page key: isViewFromObject compares by identity and
                // destroyItem removes this same view.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
            {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                showIndex(position);
            }
        });
        // indexOf gives -1 for a missing or null curImageUrl, which Math.max turns into 0; with
        // urls [a, b, c] and curImageUrl b this is 1.
        int current = Math.max(0, Arrays.asList(imageUrls).indexOf(getIntent().getStringExtra("curImageUrl")));
        // Passing false means no scroll animation. The label is set directly afterwards because
        // the listener above may not fire for the page already shown.
        viewPager.setCurrentItem(current, false);
        showIndex(current);
    }

    private void showIndex(int position)
    {
        // Position is zero-based and the label one-based, so page 1 of 3 reads "2/3"; with no
        // pictures the label is empty.
        indexTextView.setText(imageUrls.length == 0 ? "" : (position + 1) + "/" + imageUrls.length);
    }
}
