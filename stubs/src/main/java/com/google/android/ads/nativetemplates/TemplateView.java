// Stand-in for the Google native ads templates (UnifiedNativeAd version): shows only the ad's body text.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** A FrameLayout holding one TextView (built in code) that shows the native ad's body. */
public class TemplateView extends FrameLayout {
    private TextView bodyView;

    public TemplateView(Context context) {
        super(context);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        bodyView = new TextView(context);
        addView(bodyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the body is shown here. Google's native template also fills the headline, icon,
     * call-to-action and rating views.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        String body = nativeAd == null ? null : nativeAd.getBody();
        bodyView.setText(body == null ? "" : body);
    }
}
