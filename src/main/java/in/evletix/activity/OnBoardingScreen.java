/*
 * Runs a three-slide introduction that keeps appearing until the user taps Get Started. A
 * shared-preferences flag records that tap; when the flag is already set, onCreate starts
 * SplashScreen and finishes. Next, Skip and swiping move the ViewPager, whose pages are mirrored
 * as tabs in the indicator. Reaching the last slide by any of these routes swaps Next, Skip and
 * the indicator for an animated Get Started button, which opens LoginScreen and sets the flag.
 */
package in.evletix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapter.OnBoardingPagerAdapter;
import app.data.model.OnBoardingSlide;

import in.evletix.R;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingScreen extends AppCompatActivity {

    public ViewPager viewPager;
    public OnBoardingPagerAdapter adapter;
    public Button nextButton,getStartedButton,skipButton;
    public TabLayout tabIndicator;
    /**
     * Holds the page index read at each Next tap; swipes do not update it.
     */
    public int currentPage = 0;
    public Animation buttonAnimation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //activity full screen without status bar
        // Reads the flag that markIntroOpened writes, so the key string must match there exactly.
        // Mode 0 is the same private mode used there.
        Boolean isFirstTime=Boolean.valueOf(getApplicationContext().getSharedPreferences("myPrefs", 0).getBoolean("isIntroOpenend",false));
        // finish() does not end onCreate, so the layout and listeners below are still set up on
        // the finishing activity.
        if(isFirstTime){
            Intent in = new Intent(getApplicationContext(), SplashScreen.class);
            startActivity(in);
            finish();
        }

        setContentView(R.layout.activity_on_boarding_screen);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        nextButton=findViewById(R.id.btn_next);
        getStartedButton=findViewById(R.id.btn_get_started);
        tabIndicator=findViewById(R.id.tab_indicator);

        buttonAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.button_animation);
        skipButton=findViewById(R.id.btn_skip);

        final List<OnBoardingSlide> slideList=new ArrayList<>();
        slideList.add(new OnBoardingSlide("Do Recharges", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua, consectetur  consectetur adipiscing elit",R.drawable.img1));
        slideList.add(new OnBoardingSlide("Pay Bills", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua, consectetur  consectetur adipiscing elit",R.drawable.img2));
        slideList.add(new OnBoardingSlide("Online Payments", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua, consectetur  consectetur adipiscing elit",R.drawable.img3));

        viewPager=findViewById(R.id.screen_viewpager);
        adapter=new OnBoardingPagerAdapter(this,slideList);
        viewPager.setAdapter(adapter);

        //setup tablayout with viewparger
        tabIndicator.setupWithViewPager(viewPager);

        //next button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage=viewPager.getCurrentItem();
                // From a middle page this moves one page forward. With three slides, leaving page
                // 1 gives 2, which equals size - 1 and shows Get Started. From the last page the
                // index becomes 3, ViewPager clamps the move to page 2, and the check below is
                // false.
                if(currentPage < slideList.size()){
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                }
                if(currentPage==slideList.size()-1){
                    //show the GET STARTED button and hide the indicator and skip button
                    showGetStarted(OnBoardingScreen.this);
                }

            }
        });

        tabIndicator.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Catches arrival on the last slide from swipes, Skip and tab taps, which the Next
                // handler never sees. setupWithViewPager keeps pages and tabs in step.
                if(tab.getPosition()==slideList.size()-1){
                    showGetStarted(OnBoardingScreen.this);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro flag is written after LoginScreen is started and before this activity
                // finishes.
                Intent mainActivity=new Intent(getApplicationContext(), LoginScreen.class);
                startActivity(mainActivity);
                markIntroOpened(OnBoardingScreen.this);
                finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slideList.size() is one past the last index. ViewPager clamps it to the last
                // slide, and the tab listener then shows Get Started.
                viewPager.setCurrentItem(slideList.size());
            }
        });


    }

    /**
     * Acts on the given screen's views. INVISIBLE keeps the hidden views' layout space, and the
     * Get Started button plays buttonAnimation.
     */
    public static void showGetStarted(OnBoardingScreen screen) {
        screen.nextButton.setVisibility(View.INVISIBLE);
        screen.getStartedButton.setVisibility(View.VISIBLE);
        screen.skipButton.setVisibility(View.INVISIBLE);
        screen.tabIndicator.setVisibility(View.INVISIBLE);
        screen.getStartedButton.setAnimation(screen.buttonAnimation);
    }

    /**
     * Stores the flag read at the top of onCreate. commit writes synchronously, so the value is
     * saved before the activity finishes.
     */
    public static void markIntroOpened(OnBoardingScreen screen) {
        SharedPreferences preferences=screen.getApplicationContext().getSharedPreferences("myPrefs",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean("isIntroOpenend",true);
        editor.commit();

    }
}
