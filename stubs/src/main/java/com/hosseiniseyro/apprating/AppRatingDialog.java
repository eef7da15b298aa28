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
    private final Builder b;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.b = builder;
    }

    public void show() {
        final FragmentActivity a = activity;
        int pad = Math.round(16 * a.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(a);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(a);
        title.setText(b.title == null ? "" : b.title);
        title.setTextSize(20);
        applyTextColor(title, b.titleTextColor);
        content.addView(title);

        if (b.description != 0) {
            TextView description = new TextView(a);
            description.setText(b.description);
            description.setPadding(0, pad / 2, 0, pad / 2);
            applyTextColor(description, b.descriptionTextColor);
            content.addView(description);
        }

        final RatingBar ratingBar = new RatingBar(a);
        ratingBar.setNumStars(b.numberOfStars);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(b.defaultRating);
        if (b.starColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(a, b.starColor)));
        }
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText comment;
        if (b.commentInputEnabled) {
            comment = new EditText(a);
            if (b.hint != 0) {
                comment.setHint(b.hint);
            }
            if (b.hintTextColor != 0) {
                comment.setHintTextColor(ContextCompat.getColor(a, b.hintTextColor));
            }
            applyTextColor(comment, b.commentTextColor);
            if (b.commentBackgroundColor != 0) {
                comment.setBackgroundColor(ContextCompat.getColor(a, b.commentBackgroundColor));
            }
            content.addView(comment, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            comment = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setView(content);
        builder.setCancelable(b.cancelable);
        if (b.positiveButtonText != 0) {
            builder.setPositiveButton(b.positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener == null) {
                        return;
                    }
                    int rate = Math.round(ratingBar.getRating());
                    if (rate >= b.threshold) {
                        listener.onPositiveButtonClickedWithoutComment(rate);
                    } else {
                        String text = comment == null ? "" : comment.getText().toString();
                        listener.onPositiveButtonClickedWithComment(rate, text);
                    }
                }
            });
        }
        if (b.negativeButtonText != 0) {
            builder.setNegativeButton(b.negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                }
            });
        }
        if (b.neutralButtonText != 0) {
            builder.setNeutralButton(b.neutralButtonText, new DialogInterface.OnClickListener() {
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
        dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            if (b.dialogBackgroundColor != 0) {
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(a, b.dialogBackgroundColor)));
            }
            if (b.windowAnimation != 0) {
                window.setWindowAnimations(b.windowAnimation);
            }
        }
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
