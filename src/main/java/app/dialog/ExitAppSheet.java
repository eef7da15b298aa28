/*
 * Shows an exit confirmation as a bottom sheet that opens at full height and can carry a native
 * ad. newInstance hands the ad and an ExitListener to setup, which stores them in fields.
 * onCreateView later reads those fields when it inflates the layout, binds the ad to the template
 * and wires the exit row. Once the view exists, onViewCreated forces the sheet fully open. The ad
 * and listener live only on the instance, so a sheet rebuilt by the framework has neither.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soldabex.videodownloaderfortwitter.R;

import app.tweet.callbacks.ExitListener;

public class ExitAppSheet extends BottomSheetDialogFragment {

    /**
     * Called when the exit row is tapped; when it is null, the tap finishes the host activity
     * instead.
     */
    private ExitListener listener;
    UnifiedNativeAd nativeAd;

    public static ExitAppSheet newInstance(UnifiedNativeAd nativeAd, ExitListener listener) {
        ExitAppSheet exitAppSheet = new ExitAppSheet();
        exitAppSheet.setup(nativeAd, listener);
        return exitAppSheet;
    }

    private void setup(UnifiedNativeAd nativeAd, ExitListener listener) {
        this.listener = listener;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run in onCreate, before onCreateDialog builds the dialog, or the theme would
        // not reach it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Keeps the soft keyboard hidden while the sheet is open.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // With a transparent window, only the inflated layout's own background shows around the
        // sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.m_bottom_sheet_exit_app, container, false);

        TextView consentNegative = v.findViewById(R.id.pressToExit);

        TemplateView my_template = v.findViewById(R.id.my_template);
        // With no ad, the template keeps the state it was inflated with.
        if (nativeAd != null) {
            my_template.setNativeAd(nativeAd);
        }

        consentNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from the listener or from finish are printed and swallowed, so
                // dismiss still runs afterwards.
                try {
                    if (listener != null) {
                        listener.onExit();
                    } else {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onGlobalLayout() {
                        // This listener is never removed, so it runs on every layout pass of the
                        // tree. design_bottom_sheet is the container that BottomSheetDialog places
                        // the content in.
                        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                        // Expanding the sheet and setting its peek height to 0 leaves no partly
                        // shown collapsed position, so the sheet stays fully open.
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        behavior.setPeekHeight(0);
                    }
                });
    }
}
