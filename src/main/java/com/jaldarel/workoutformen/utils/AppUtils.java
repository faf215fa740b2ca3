/*
 * Static helpers that each take a Context: an email chooser for feedback, the store page, a rating
 * dialog and a colored snackbar. The rating dialog writes "isRated" to the default
 * SharedPreferences after either a high enough rating or a submitted feedback form. That
 * preference is the only state these helpers touch.
 */
package com.jaldarel.workoutformen.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jaldarel.workoutformen.R;

public class AppUtils {

    public static void sendFeedbackEmail(Context context){
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                context.getString(R.string.nav_menu_conact_us_subject));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // Wrapping the intent in a chooser makes the user pick the app each time; the chooser
        // title is empty.
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public static void openPlayStore(Context context){
        // The market scheme needs a store app; without one, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public static void showRateDialog(final Context context){
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        RatingDialog.Builder builder = new RatingDialog.Builder(context);
        // The threshold and session count go to the RatingDialog library, which decides when the
        // dialog appears and which of the two listeners below is triggered.
        builder.threshold(3.0f);
        builder.session(3);
        builder.title(context.getString(R.string.rate_us_title));
        builder.formTitle(context.getString(R.string.rate_us_submit_feedback));
        builder.formHint(context.getString(R.string.rate_us_form_hit));
        builder.formSubmitText(context.getString(R.string.rate_us_submit));
        builder.formCancelText(context.getString(R.string.rate_us_cancel));
        builder.positiveButtonText(context.getString(R.string.rate_us_maybe_later));
        builder.negativeButtonText(context.getString(R.string.rate_us_never));
        builder.onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
            @Override
            public void onThresholdCleared(RatingDialog dialog, float rating, boolean thanksFeedbackDialogShown) {
                // Uses an https store link here rather than the market scheme used by
                // openPlayStore.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(gotoMarket);
                dialog.dismiss();
                // Setting "isRated" lets callers tell that the user has already rated.
                sharedPref.edit().putBoolean("isRated", true).apply();
            }
        });

        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String email) {
                // The feedback form path also sets "isRated", so both outcomes are recorded the
                // same way.
                sharedPref.edit().putBoolean("isRated", true).apply();
            }
        });
        RatingDialog dialog = builder.build();
        dialog.show();
    }

    public static void showSnackbar(View view, String text, int color){
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        // color is a color int applied to the snackbar's background view, not a resource id.
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }


}
