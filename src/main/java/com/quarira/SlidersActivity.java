/*
 * A first-launch gate. When PrefManager reports an earlier launch, it goes straight to
 * DashboardActivity without inflating any layout. Otherwise it shows three text slides in a
 * ViewPager with a row of page dots. Skip, and Next on the last slide, both call launchHomeScreen.
 * That clears the first-launch flag so the slides never show again, starts the dashboard, and
 * finishes this screen.
 */
package com.quarira;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quarira.Classes.PrefManager;

// The first-launch text slides, shown once, then on to DashboardActivity.
public class SlidersActivity extends AppCompatActivity {

    ViewPager viewPager;
    LinearLayout dotsLayout;
    Button btnSkip, btnNext;
    TextView[] dots;
    /**
     * String ids of the slides. The array length sets the page count, the number of dots, and
     * where Next stops.
     */
    int[] slides = {R.string.slide_1, R.string.slide_2, R.string.slide_3};
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefManager = new PrefManager(this);
        // The return is needed: launchHomeScreen has already finished the activity, and the view
        // lookups below would fail with no layout set.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            return;
        }
        setContentView(R.layout.activity_sliders);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnNext = (Button) findViewById(R.id.btnNext);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false because the adapter must add the page to the
                // container itself, just below.
                View view = LayoutInflater.from(SlidersActivity.this).inflate(R.layout.slide, container, false);
                ((TextView) view.findViewById(R.id.txtSlide)).setText(slides[position]);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the ViewPager's window are removed here and re-created by
                // instantiateItem when needed.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return slides.length;
            }

            @Override
            public boolean isViewFromObject(View v, Object obj) {
                // instantiateItem returns the page view itself, so identity is the match.
                return v == obj;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the selected position matters; the other two callbacks are left empty.
                addBottomDots(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // onPageSelected does not fire for the starting page, so the dots for page 0 are drawn
        // here.
        addBottomDots(0);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the middle slide (index 1), current is 2, which is less than 3, so the pager
                // moves to the last slide. On the last slide (index 2), current is 3, so the home
                // screen opens.
                int current = viewPager.getCurrentItem() + 1;
                if (current < slides.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Rebuilds every dot on each page change instead of recolouring them. The row always has
     * exactly slides.length children.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[slides.length];

        // Both colour arrays are indexed by page number, so each must hold at least slides.length
        // entries. Each page has its own active and inactive colour.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders as a bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(24);
            // All dots take the current page's inactive colour first; the selected dot is
            // recoloured just after the loop.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }
        dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private void launchHomeScreen() {
        // The flag is cleared before leaving, so both Skip and the end of the slides stop the
        // slides from showing at the next launch.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }
}
