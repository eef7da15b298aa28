/*
 * Offers twelve actions as rows of a bottom sheet and reports the tapped one to a QualityListener
 * as a number. newInstance passes the listener to setup, which keeps it only in a field, so a
 * framework-rebuilt sheet has none and closes itself in onCreate. onCreateView inflates the
 * layout, looks up each row and gives it a click handler. Each handler calls onQualityChosen with
 * its own index and an empty string, then dismisses. The listener decides what each index means;
 * the sheet keeps no other state.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soldabex.videodownloaderfortwitter.R;

import app.tweet.callbacks.QualityListener;

public class MoreOptionsSheet extends BottomSheetDialogFragment {

    /**
     * Receives every row tap. The handlers call it without a null check, so it must be set
     * whenever a row can be clicked.
     */
    private QualityListener listener;

    public static MoreOptionsSheet newInstance(QualityListener listener) {
        MoreOptionsSheet moreOptionsSheet = new MoreOptionsSheet();
        moreOptionsSheet.setup(listener);
        return moreOptionsSheet;
    }

    private void setup(QualityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated by the framework has no listener to report to, so it closes.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Keeps the soft keyboard hidden while the sheet is open.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // With a transparent window, only the layout's own background is drawn behind the rows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.m_more_option_bottom_sheet, container, false);

        // Each lookup expects the id to exist in m_more_option_bottom_sheet. A missing id would
        // give null and fail at that row's setOnClickListener call.
        LinearLayout llRepost = v.findViewById(R.id.llRepost);
        LinearLayout llRepostFacebook = v.findViewById(R.id.llRepostFacebook);
        LinearLayout llRepostInstagram = v.findViewById(R.id.llRepostInstagram);
        LinearLayout llShare = v.findViewById(R.id.llShare);
        LinearLayout llCopy = v.findViewById(R.id.llCopy);
        LinearLayout llCopyLink = v.findViewById(R.id.llCopyLink);
        LinearLayout llCopyTags = v.findViewById(R.id.llCopyTags);
        LinearLayout llViewPicture = v.findViewById(R.id.llViewPicture);
        LinearLayout llViewTwitter = v.findViewById(R.id.llViewTwitter);
        LinearLayout llViewUserProfile = v.findViewById(R.id.llViewUserProfile);
        LinearLayout llRename = v.findViewById(R.id.llRename);
        LinearLayout llDelete = v.findViewById(R.id.llDelete);

        // The indices follow the order of these lookups: llRepost sends 0 and each later row sends
        // one more, up to 11 for llDelete. The second argument is always empty here, while
        // QualitySheet passes the chosen variant's URL in that slot.
        llRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(0, "");

                // The choice is reported before the sheet closes; every row below keeps this same
                // order.
                dismiss();
            }
        });
        llRepostFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(1, "");

                dismiss();
            }
        });
        llRepostInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(2, "");

                dismiss();
            }
        });
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(3, "");

                dismiss();
            }
        });
        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(4, "");

                dismiss();
            }
        });
        llCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(5, "");

                dismiss();
            }
        });
        llCopyTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(6, "");

                dismiss();
            }
        });
        llViewPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(7, "");

                dismiss();
            }
        });
        llViewTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(8, "");

                dismiss();
            }
        });
        llViewUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(9, "");

                dismiss();
            }
        });
        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQualityChosen(10, "");

                dismiss();
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // llDelete is the last row and sends the highest index, 11.
                listener.onQualityChosen(11, "");

                dismiss();
            }
        });

        return v;
    }
}
