// Stand-in for AppIntro 6 (com.github.appintro): a slide showing a title, an image and a description,
// built in code.
package com.github.appintro;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "imageDrawable";
    private static final String ARG_BG_COLOR = "backgroundColor";
    private static final String ARG_TITLE_COLOR = "titleColor";

    public AppIntroFragment() {
    }

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description,
                                               int imageDrawable, int backgroundColor) {
        return newInstance(title, description, imageDrawable, backgroundColor, 0);
    }

    /** backgroundColor and titleColor are colour values (not resource ids); a titleColor of 0 keeps the default. */
    public static AppIntroFragment newInstance(CharSequence title, CharSequence description,
                                               int imageDrawable, int backgroundColor, int titleColor) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, imageDrawable);
        args.putInt(ARG_BG_COLOR, backgroundColor);
        args.putInt(ARG_TITLE_COLOR, titleColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        TextView title = new TextView(context);
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        if (args.getInt(ARG_TITLE_COLOR) != 0) {
            title.setTextColor(args.getInt(ARG_TITLE_COLOR));
        }
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (args.getInt(ARG_IMAGE) != 0) {
            image.setImageResource(args.getInt(ARG_IMAGE));
        }
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        imageParams.topMargin = pad;
        imageParams.bottomMargin = pad;
        root.addView(image, imageParams);

        TextView description = new TextView(context);
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextSize(16);
        description.setGravity(Gravity.CENTER);
        root.addView(description, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
