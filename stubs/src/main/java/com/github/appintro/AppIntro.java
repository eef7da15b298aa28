// Stand-in for AppIntro 6 (com.github.appintro): an activity paging through the added slides in a ViewPager,
// with Skip and Next/Done buttons; all views are built in code.
package com.github.appintro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Skip calls onSkipPressed(current), Next moves on and, on the last slide, Done calls onDonePressed(current);
 * paging calls onSlideChanged(old, new). Permissions given to askForPermissions(perms, slideNumber) (slide
 * numbers start at 1) are requested when that slide is reached.
 */
public abstract class AppIntro extends AppCompatActivity {
    private static final String STATE_PAGER_ID = "com.github.appintro.pagerId";
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private final List<Fragment> slides = new ArrayList<Fragment>();
    private final Map<Integer, String[]> permissionsBySlide = new HashMap<Integer, String[]>();
    private ViewPager pager;
    private Button nextButton;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager keeps its id across re-creation, so the fragment manager finds the restored slides' container.
        int pagerId = savedInstanceState != null ? savedInstanceState.getInt(STATE_PAGER_ID, 0) : 0;
        if (pagerId == 0) {
            pagerId = View.generateViewId();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(pagerId);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = slideAt(currentPosition);
                currentPosition = position;
                updateButtons();
                onSlideChanged(oldFragment, slideAt(position));
                askPermissionsFor(position);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The bar holds only Skip and Next/Done. AppIntro itself also shows a page indicator, dots
        // by default, which this stub leaves out.
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button skipButton = new Button(this);
        skipButton.setText("SKIP");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(slideAt(pager.getCurrentItem()));
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (position >= slides.size() - 1) {
                    onDonePressed(slideAt(position));
                } else {
                    pager.setCurrentItem(position + 1);
                }
            }
        });
        bar.addView(skipButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        updateButtons();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        currentPosition = pager.getCurrentItem();
        updateButtons();
        askPermissionsFor(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGER_ID, pager.getId());
    }

    protected final void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    /** Requests the permissions when slide number {@code slideNumber} (1 = the first slide) is reached. */
    protected final void askForPermissions(String[] permissions, int slideNumber) {
        if (slideNumber < 1) {
            throw new IllegalArgumentException("Invalid slide number: " + slideNumber);
        }
        permissionsBySlide.put(slideNumber, permissions);
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private Fragment slideAt(int position) {
        return position >= 0 && position < slides.size() ? slides.get(position) : null;
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        nextButton.setText(last ? "DONE" : "NEXT");
    }

    private void askPermissionsFor(int position) {
        String[] permissions = permissionsBySlide.remove(position + 1);
        if (permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }
}
