/*
 * Keeps the tab label fonts of PlanBottomSheetFragment in step with the ViewPager2 page. On each
 * page selection, the selected tab's custom text view gets the semibold font and every other tab
 * gets the regular font. The scroll callbacks do nothing.
 */
package app.ui;

import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textview.MaterialTextView;

import androidx.core.content.res.ResourcesCompat;

import in.evletix.R;

public class TabFontChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final PlanBottomSheetFragment owner;
    public TabFontChangeCallback(PlanBottomSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < owner.tabLayout.getTabCount(); i++) {
            // Each tab is expected to have a MaterialTextView as its custom view. getCustomView
            // returns null for a tab that has none.
            TextView tv = (MaterialTextView) owner.tabLayout.getTabAt(i).getCustomView();
            // For example, with three tabs and position 1, tab 1 becomes semibold while tabs 0 and
            // 2 become regular.
            if (i == position) {
                tv.setTypeface(ResourcesCompat.getFont(owner.context, R.font.poppins_semibold));
            } else {
                tv.setTypeface(ResourcesCompat.getFont(owner.context, R.font.poppins_regular));
            }
        }
    }
}
