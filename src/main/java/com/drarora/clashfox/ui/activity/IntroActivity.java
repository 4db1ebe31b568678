package com.drarora.clashfox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.drarora.clashfox.R;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.widget.CirclePageIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 *
 * Activity for App Introduction. It uses a view pager for showing the user some information about the
 * app.
 */
public class IntroActivity extends AppCompatActivity {
    static final private String TAG = IntroActivity.class.getSimpleName();
    static final private String SAVING_STATE_SLIDER_ANIMATION = "SliderAnimationSavingState";
    /**
     * Six slides; the "Done" switch in onPageSelected relies on this, while the next button checks
     * the literal index 5 and the icon switch covers positions 0 to 5. All of these must match the
     * length of the title array.
     */
    static final private int NUMBER_OF_ITEMS = 6;

    // ViewPager
    private ViewPager viewPager;

    private ViewPagerAdapter mPagerAdapter;

    // Button for various controls
    private Button btnSkip, btnNext;

    // Boolean flag representing if slide animation is on or off
    private boolean isSliderAnimation = true;

    // current selected position of view pager
    private int selectedPosition = 0;

    // Load the activity resources from intro_activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);//Load resources from activity xml and bind them
        Log.e(TAG, "onCreate");

        btnNext = findViewById(R.id.btn_spl_next);//Button to go to next position
        btnSkip = findViewById(R.id.btn_spl_skip);//Button to Skip and leave the presentation

        // Listener to the next button
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "selectedPosition : " + selectedPosition);
                // Below the last index, advance one page with smooth scrolling. On index 5, leave
                // the intro. Any other value does nothing.
                if (selectedPosition < 5) {//If it's not the last slide
                    viewPager.setCurrentItem(selectedPosition + 1, true);
                } else if (selectedPosition == 5) {//If it's the last slide leave the intro
                    gotoAuthScreen();
                }
            }
        });

        // Listener to the skip button
        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoAuthScreen();
            }
        });

        // Get the view pager and load it
        viewPager = findViewById(R.id.pager);
        //Load a Activity arrays for title and hint of every page
        mPagerAdapter = new ViewPagerAdapter(this, R.array.intro_titles, R.array.intro_subtitles);
        viewPager.setAdapter(mPagerAdapter);

        //Load a page indicator and bind the view pager to it
        CirclePageIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);

        //set up Page Transformer
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        //Implementation of page change listener for changing buttons content
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Fired when a new page becomes selected
                selectedPosition = position;

                // On the last page the next button becomes "Done" and the skip button gets hidden
                if (position == NUMBER_OF_ITEMS - 1) {
                    btnNext.setText(getString(R.string.btn_text_done));
                    btnSkip.setVisibility(View.INVISIBLE);
                } else {
                    btnNext.setText(getString(R.string.btn_text_next));
                    btnSkip.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Load the available emoticons
        EmoticonsUtils.initEmoticonsDB(this);
    }

    // When destroying this activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    // Go to the authentication screen and close the intro
    private void gotoAuthScreen() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        // CLEAR_TOP together with finish() keeps the intro off the back stack, so pressing back
        // from authentication cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Set the alpha of the view when slider animation is off
    private void setAlpha(View v, float value) {
        // Alpha is applied only on API 11+ and only while isSliderAnimation is false. With the
        // default of true, this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            v.setAlpha(value);
        }
    }

    // Set the horizontal translation of the view when slider animation is off
    private void setTranslationX(View v, float value) {
        // Has the same two conditions as setAlpha: API 11+ and isSliderAnimation false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            v.setTranslationX(value);
        }
    }

    // Page transformer that moves and fades the page contents while swiping
    public class CustomPageTransformer implements ViewPager.PageTransformer {

        public void transformPage(View view, float position) {
            // Gives |(|position| - 1)|, which for 0 < position <= 1 equals 1 - position. For
            // example, 0.25 gives 0.75.
            final float normalizedposition = Math.abs(Math.abs(position) - 1);

            final int pageWidth = view.getWidth();

            View v1 = view.findViewById(R.id.landing_img_slide);//Slide image
            View v2 = view.findViewById(R.id.landing_txt_hint);//Text hint
            View v3 = view.findViewById(R.id.landing_txt_title);//Text title

            // Pages beyond one width to either side are left untouched. They keep whatever values
            // they last received.
            if (position < -1) {
                return; // this page is way off-screen to the left.
            } else if (position <= 0) { // moving left
                // Offsets the pager's own scroll so the page frame stays in place, while the text
                // slides and fades. For example, with position -0.5 and width 1000, the page moves
                // +500, the texts move -500, and alpha is 0.5.
                setTranslationX(view, -position * pageWidth);

                // A non-null hint is taken to imply a non-null title, since v3 is used without its
                // own check.
                if (v2 != null) {
                    setTranslationX(v2, position * pageWidth);
                    setTranslationX(v3, position * pageWidth);

                    setAlpha(v2, 1 + position);
                    setAlpha(v3, 1 + position);
                }
                if (v1 == null) {
                    return;
                }
                setAlpha(v1, 1 + position);
            } else if (position <= 1) { // moving right
                setTranslationX(view, -position * pageWidth);
                if (v2 != null) {
                    setTranslationX(v2, position * pageWidth);
                    setTranslationX(v3, position * pageWidth);

                    setAlpha(v2, normalizedposition);
                    setAlpha(v3, normalizedposition);
                }
                if (v1 == null) {
                    return;
                }
                setAlpha(v1, 1 - position);
            } else {
                // this page is way off-screen to the right.
            }

        }
    }

    // Adapter for view pager implementation
    private class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        private int titleArrayResId;
        private int hintArrayResId;

        // Constructor for View Pager Adapter
        public ViewPagerAdapter(Context context, int titleArrayRes, int hintArrayRes) {
            this.context = context;
            this.titleArrayResId = titleArrayRes;
            this.hintArrayResId = hintArrayRes;
        }

        // Returns size of available pages
        @Override
        public int getCount() {
            // The page count is the length of the title array. The hint array is indexed by the
            // same position, so it must be at least as long.
            return getResources().getIntArray(titleArrayResId).length;
        }

        // Returns a boolean if any given view represents page
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated layout itself as the key, so an identity check
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            String title = getResources().getStringArray(titleArrayResId)[position];
            String hint = getResources().getStringArray(hintArrayResId)[position];

            LayoutInflater inflater = getLayoutInflater();
            // Inflated without attaching so the parent's layout params apply; the view is added to
            // the collection explicitly below.
            View layout = inflater.inflate(R.layout.viewpager_item, collection, false);

            ImageView imgView = layout.findViewById(R.id.landing_img_slide);
            TextView txtTitle = layout.findViewById(R.id.landing_txt_title);
            TextView txtHint = layout.findViewById(R.id.landing_txt_hint);

            txtTitle.setText(title);
            txtHint.setText(hint);

            //Set the icon for every page
            switch (position) {
                case 0:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_activity)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
                case 1:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_chatroom)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
                case 2:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_message)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
                case 3:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_shield)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
                case 4:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_man_and_target)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
                case 5:
                    imgView.setImageDrawable(new IconicsDrawable(context)
                            .icon(ClashFont.Icon.cff_notification)
                            .color(Color.WHITE)
                            .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
                    break;
            }
            collection.addView(layout);
            return layout;
        }

        // Destroys the current page on the collection of pages
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast requires the root of viewpager_item to be a RelativeLayout, otherwise
            // removal throws ClassCastException.
            collection.removeView((RelativeLayout) view);
        }

    }

    // When restoring app instance state
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The flag is read before super restores the view state. If the key is missing, it
            // falls back to false, which turns the transformer's effects on.
            isSliderAnimation = savedInstanceState.getBoolean(SAVING_STATE_SLIDER_ANIMATION, false);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    // When saving app instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean(SAVING_STATE_SLIDER_ANIMATION, isSliderAnimation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
