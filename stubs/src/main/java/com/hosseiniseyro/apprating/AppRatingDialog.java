// Stand-in for the app-rating library (com.hosseiniseyro.apprating): a rating dialog built in code on an
// androidx.appcompat AlertDialog, reporting to the host activity's RatingDialogListener.
package com.hosseiniseyro.apprating;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.hosseiniseyro.apprating.listener.RatingDialogListener;

import java.io.Serializable;

/**
 * show() opens an AlertDialog with the title, the description, a RatingBar and (when enabled) a comment field,
 * and the positive, negative and neutral buttons. Positive with a rating at or above the threshold calls
 * onPositiveButtonClickedWithoutComment(rate), below it onPositiveButtonClickedWithComment(rate, comment).
 */
public class AppRatingDialog {
    private final FragmentActivity activity;
    private final Builder settings;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.settings = builder;
    }

    public void show() {
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(settings.title == null ? "" : settings.title);
        title.setTextSize(20);
        applyTextColor(title, settings.titleTextColor);
        content.addView(title);

        if (settings.description != 0) {
            TextView description = new TextView(activity);
            description.setText(settings.description);
            description.setPadding(0, pad / 2, 0, pad / 2);
            applyTextColor(description, settings.descriptionTextColor);
            content.addView(description);
        }

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(settings.numberOfStars);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(settings.defaultRating);
        if (settings.starColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, settings.starColor)));
        }
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText comment;
        if (settings.commentInputEnabled) {
            comment = new EditText(activity);
            if (settings.hint != 0) {
                comment.setHint(settings.hint);
            }
            if (settings.hintTextColor != 0) {
                comment.setHintTextColor(ContextCompat.getColor(activity, settings.hintTextColor));
            }
            applyTextColor(comment, settings.commentTextColor);
            if (settings.commentBackgroundColor != 0) {
                comment.setBackgroundColor(ContextCompat.getColor(activity, settings.commentBackgroundColor));
            }
            content.addView(comment, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            comment = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        builder.setCancelable(settings.cancelable);
        if (settings.positiveButtonText != 0) {
            builder.setPositiveButton(settings.positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener == null) {
                        return;
                    }
                    int rate = Math.round(ratingBar.getRating());
                    if (rate >= settings.threshold) {
                        listener.onPositiveButtonClickedWithoutComment(rate);
                    } else {
                        String text = comment == null ? "" : comment.getText().toString();
                        listener.onPositiveButtonClickedWithComment(rate, text);
                    }
                }
            });
        }
        if (settings.negativeButtonText != 0) {
            builder.setNegativeButton(settings.negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                }
            });
        }
        if (settings.neutralButtonText != 0) {
            builder.setNeutralButton(settings.neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNeutralButtonClicked();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(settings.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            if (settings.dialogBackgroundColor != 0) {
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, settings.dialogBackgroundColor)));
            }
            if (settings.windowAnimation != 0) {
                window.setWindowAnimations(settings.windowAnimation);
            }
        }
        // This stub shows a plain AlertDialog, so the dialog is lost when the activity is
        // recreated. The library shows it through a DialogFragment, which the fragment manager
        // restores.
        dialog.show();
    }

    private RatingDialogListener listener() {
        return activity instanceof RatingDialogListener ? (RatingDialogListener) activity : null;
    }

    private void applyTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /** Keeps what its setters get; colour arguments are colour resource ids, texts are string resource ids. */
    public static class Builder implements Serializable {
        private int positiveButtonText;
        private int negativeButtonText;
        private int neutralButtonText;
        private int numberOfStars = 5;
        private int defaultRating;
        private int threshold;
        private String title;
        private int description;
        private boolean commentInputEnabled = true;
        private int starColor;
        /**
         * Only stored in this stub, which never reads it in show(); in the library it colours the
         * note text shown for the chosen number of stars.
         */
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int hint;
        private int hintTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private int dialogBackgroundColor;
        private int windowAnimation;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder() {
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }

        public Builder setPositiveButtonText(int textRes) {
            positiveButtonText = textRes;
            return this;
        }

        public Builder setNegativeButtonText(int textRes) {
            negativeButtonText = textRes;
            return this;
        }

        public Builder setNeutralButtonText(int textRes) {
            neutralButtonText = textRes;
            return this;
        }

        public Builder setNumberOfStars(int stars) {
            numberOfStars = stars;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int textRes) {
            description = textRes;
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            commentInputEnabled = enabled;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setHint(int textRes) {
            hint = textRes;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setDialogBackgroundColor(int colorRes) {
            dialogBackgroundColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int styleRes) {
            windowAnimation = styleRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }
    }
}
