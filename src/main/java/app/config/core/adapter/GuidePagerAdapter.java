/*
 * Inflates one item_guide_page per PAGES row and fills its title and description from the row's
 * two string ids; the pager removes pages it destroys. Only the last page shows and wires the
 * enter button. That button stores the guide-shown flag, opens the main tab screen and finishes
 * the guide.
 */
package app.config.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alpha.exmt.R;
import com.alpha.exmt.TabMainActivity;

import app.common.core.util.AppUtils;
import app.common.core.util.SpUtil;

/** The four pages of the first-run guide; the last one's button marks the guide as seen and enters the app. */
public class GuidePagerAdapter extends PagerAdapter
{
    public static final int[][] PAGES = {{R.string.guide_title_1, R.string.guide_desc_1},
            {R.string.guide_title_2, R.string.guide_desc_2}, {R.string.guide_title_3, R.string.guide_desc_3},
            {R.string.guide_title_4, R.string.guide_desc_4}};

    public final Activity activity;

    public GuidePagerAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_guide_page, container, false);
        ((TextView) page.findViewById(R.id.guideTitleTv)).setText(PAGES[position][0]);
        ((TextView) page.findViewById(R.id.guideDescTv)).setText(PAGES[position][1]);
        View enterButton = page.findViewById(R.id.guideEnterBtn);
        // With four rows only position 3 gets the button. Other pages leave the button's
        // visibility as the layout defines it.
        if (position == PAGES.length - 1)
        {
            enterButton.setVisibility(View.VISIBLE);
            enterButton.setOnClickListener(v -> enterApp());
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }

    private void enterApp()
    {
        SpUtil.put(activity, AppUtils.KEY_GUIDE_SHOWN, true);
        activity.startActivity(new Intent(activity, TabMainActivity.class));
        // Finishing the guide removes it from the back stack, so Back from the main screen does
        // not return here.
        activity.finish();
    }
}
