/*
 * Theme chooser: a ViewPager with a circle indicator shows seven theme previews, each a
 * ThemeFragment created with its page position as an argument. Tapping the preview or the use
 * button writes that position as theme_index into the default SharedPreferences and closes the
 * activity. The preferences object is a static field set in setupViewPager and read by the
 * fragments on click.
 */
package com.mileria.emojikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class SelectThemeActivity extends FragmentActivity {

    private ThemePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Static so the static ThemeFragment can reach it; it is set in setupViewPager, which must run
     * before any page is clicked.
     */
    public static SharedPreferences preferences;
    private PageIndicator mPageIndicator;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        context = this;
        setupViewPager();

    }

    public void setupViewPager() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Seven pages, positions 0 to 6, matching the images chosen in ThemeFragment.
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), 7);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mPageIndicator.setViewPager(viewPager);

    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {

        private final int count;

        public ThemePagerAdapter(FragmentManager supportFM, int count) {
            super(supportFM);
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ThemeFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            fragment.setArguments(b);
            return fragment;
        }
    }

    /**
     * Static so the framework can recreate it with its no-argument constructor.
     */
    public static class ThemeFragment extends Fragment {

        private ImageView imageView;
        int position;
        private TextView useButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to position 0.
            position = getArguments() != null ? getArguments().getInt("position") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

            final View rootView = inflater.inflate(
                    R.layout.view_flow_image_item, container, false);
            imageView = (ImageView) rootView
                    .findViewById(R.id.imgView1);

            useButton = (TextView) rootView.findViewById(R.id.btnUseTheme);

            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The stored index is the page position; commit writes synchronously, so the
                    // value is saved before finish.
                    editor.putInt("theme_index", position);
                    editor.commit();
                    getActivity().finish();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("theme_index", position);
                    editor.commit();
                    getActivity().finish();
                }
            });
            // Images are not in position order: position 4 shows s1, 5 shows s2, and 6 or any
            // other value shows s7, while the saved index is still the position.
            if (position == 0) {
                imageView.setImageResource(R.drawable.s3);
            } else if (position == 1) {
                imageView.setImageResource(R.drawable.s4);
            } else if (position == 2) {
                imageView.setImageResource(R.drawable.s5);
            } else if (position == 3) {
                imageView.setImageResource(R.drawable.s6);
            } else if (position == 4) {
                imageView.setImageResource(R.drawable.s1);
            } else if (position == 5) {
                imageView.setImageResource(R.drawable.s2);
            } else  {
                imageView.setImageResource(R.drawable.s7);
            }
            return rootView;
        }
    }
}
