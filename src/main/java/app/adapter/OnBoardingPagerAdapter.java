/*
 * Supplies the intro pager with one row_on_boarding_slide view per OnBoardingSlide, filled with
 * that slide's image, title and description. The view itself serves as the page key.
 * instantiateItem adds it to the container and returns it, isViewFromObject matches by identity,
 * and destroyItem removes that same view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.data.model.OnBoardingSlide;

import in.evletix.R;

import java.util.List;

/**
 * Pages of the first-run intro, one view per slide.
 */
public class OnBoardingPagerAdapter extends PagerAdapter {

    public Context context;
    public List<OnBoardingSlide> slides;

    public OnBoardingPagerAdapter(Context context, List<OnBoardingSlide> slides) {
        this.context = context;
        this.slides = slides;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh view is inflated each time the pager asks for a page; views are not reused after
        // destroyItem removes them.
        View view = LayoutInflater.from(context).inflate(R.layout.row_on_boarding_slide, container, false);
        OnBoardingSlide slide = slides.get(position);
        ((ImageView) view.findViewById(R.id.intro_img)).setImageResource(slide.imageRes);
        ((TextView) view.findViewById(R.id.intro_title)).setText(slide.title);
        ((TextView) view.findViewById(R.id.intro_description)).setText(slide.description);
        // The adapter, not the pager, must attach the page to the container. Inflating with
        // attachToRoot false and adding it here avoids adding it twice.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
