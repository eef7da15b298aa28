// Stand-in for the app-rating library (com.hosseiniseyro.apprating): what the dialog tells its host activity.
package com.hosseiniseyro.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClickedWithComment(int rate, String comment);

    void onPositiveButtonClickedWithoutComment(int rate);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
