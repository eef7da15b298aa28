/*
 * Screen for entering or pasting a tweet link and starting its download through
 * MainActivity.checkAndDownload, plus a switch that starts or stops the Clipboard service. Text
 * counts as a link when it contains "twitter.com" or "t.co". Both buttons check the storage
 * permission first; when it is missing, onRequestPermissionsResult downloads the current input
 * once the request is granted. onResume syncs the switch with the running service and with the
 * flag that readServiceFlag and saveServiceFlag share. A countdown in AppPreferences decides when
 * showAdAfterClicks shows an interstitial, and loadNativeAd fills a template view.
 */
package app.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.download.AppPreferences;
import app.download.DownloadUtils;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;
import com.soldabex.videodownloaderfortwitter.services.Clipboard;

public class UrlDownloadFragment extends Fragment {
    public EditText urlInput;
    private SwitchCompat serviceSwitch;
    /**
     * Last text read from the clipboard, shared by the initial prefill and the paste button. It
     * stays null when no clip was read.
     */
    String pastedUrl;
    private ClipboardManager clipboardManager;
    private View rootView;
    private InterstitialAd interstitialAd;

    /**
     * Reads the saved switch state, giving false when nothing was saved. It can differ from
     * whether the service is actually running.
     */
    private static boolean readServiceFlag(Context context) {
        SharedPreferences visit_count = context.getSharedPreferences("runningService", 0);
        return visit_count.getBoolean("isServiceRunning", false);
    }

    /**
     * Compares the class name with each service that ActivityManager reports as running. Returns
     * false when the manager is unavailable or no service matches.
     */
    public static boolean isServiceRunning(Class<?> clazz, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (clazz.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing unless the AppPreferences countdown is at or below zero. The ad is shown from
     * onAdLoaded only when showAd is true; with false it is only kept in the interstitialAd field
     * for showAdAfterClicks.
     */
    private void loadInterstitialAd(final boolean showAd) {
        if (AppPreferences.getShowAds(MyApplication.appDelegate) <= 0) {
            com.google.android.gms.ads.AdRequest adRequest =
                    new com.google.android.gms.ads.AdRequest.Builder()
                            .build();

            interstitialAd = new InterstitialAd(MyApplication.appDelegate);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitialAd.isLoaded()) {
                        if (showAd) {
                            interstitialAd.show();
                        }
                    }

                }
            });
        }
    }

    /**
     * The argument is not used.
     */
    public static UrlDownloadFragment newInstance(int dummy) {
        return new UrlDownloadFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.m_urldownload, container, false);

        Button btn_download = (Button) rootView.findViewById(R.id.download);
        serviceSwitch = (SwitchCompat) rootView.findViewById(R.id.switchStartService);
        Button btn_paste = (Button) rootView.findViewById(R.id.paste);
        urlInput = (EditText) rootView.findViewById(R.id.editText);

        // Two remote-config strings are copied into AppPrefs static fields each time this view is
        // created.
        AppPrefs.lastUrl = MyApplication.remoteConfig.getString("twitterKey");
        AppPrefs.lastNotified = MyApplication.remoteConfig.getString("twitterSecret");
        try {
            if (MyApplication.appDelegate != null) {
                clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null && clipboardManager.getPrimaryClip() != null) {
                    // Only the first clip item is read. A clip item without text throws on
                    // toString, and the exception is caught below, leaving the input empty.
                    pastedUrl = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    if (pastedUrl.contains("twitter.com") || (pastedUrl.contains("t.co")))
                        urlInput.setText(pastedUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From Android P on the switch is hidden, and onResume also skips setting it up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            serviceSwitch.setVisibility(View.GONE);
        }
        btn_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DownloadUtils.hideKeyboard(view);
                    // With no clip, pastedUrl keeps its previous value. If clipboardManager is
                    // null, the exception ends this block and the next block works with the old
                    // pastedUrl.
                    if (clipboardManager.getPrimaryClip() != null) {
                        pastedUrl = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                    urlInput.setText(pastedUrl);
                } catch (Exception n) {
                    n.printStackTrace();
                }

                try {
                    // A null pastedUrl throws here and is only printed. The clipboard is read
                    // again for the download, so the text sent is the current clip, or empty when
                    // no clip remains.
                    if (pastedUrl.contains("twitter.com") || (pastedUrl.contains("t.co"))) {
                        String url = "";
                        if (clipboardManager.getPrimaryClip() != null) {
                            url = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        }
                        urlInput.setText(url);
                        // When the permission is still missing, checkStoragePermission has already
                        // started the request, and the download happens later in
                        // onRequestPermissionsResult.
                        if (checkStoragePermission() && MyApplication.appDelegate instanceof MainActivity) {
                            ((MainActivity) MyApplication.appDelegate).checkAndDownload(urlInput.getText().toString());
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception n) {
                    n.printStackTrace();
                }
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Toast toast;
                    DownloadUtils.hideKeyboard(view);
                    // Three cases are handled. Empty input asks for a link, and text without
                    // either link marker shows not_valid. A valid link starts the download and
                    // returns before the shared toast.show call.
                    if (urlInput.getText().length() == 0) {
                        toast = Toast.makeText(getContext(), "Please Paste or Enter the Url", Toast.LENGTH_SHORT);
                    } else if (urlInput.getText().toString().equalsIgnoreCase("") || ((!urlInput.getText().toString().contains("twitter.com") && (!urlInput.getText().toString().contains("t.co"))))) {
                        toast = Toast.makeText(getActivity(), getString(R.string.not_valid), Toast.LENGTH_SHORT);
                    } else {
                        String url = urlInput.getText().toString();
                        if (checkStoragePermission() && MyApplication.appDelegate instanceof MainActivity) {
                            ((MainActivity) MyApplication.appDelegate).checkAndDownload(url);
                        }
                        return;
                    }
                    toast.show();
                } catch (Exception n) {
                    n.printStackTrace();
                }
            }
        });

        // Preloads the interstitial without showing it, if the countdown allows a load.
        loadInterstitialAd(false);

        loadNativeAd();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        // Only Android M up to but not including Q goes through the runtime request. Outside that
        // range the method returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When Android advises a rationale, a dialog explains first and its positive
                // button makes the request. Either way the request uses code 123, which
                // onRequestPermissionsResult matches.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    androidx.appcompat.app.AlertDialog.Builder builder;
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(R.string.Permission_necessary);
                    builder.setMessage(R.string.per_desc);
                    builder.setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            123);
                                }
                            });
                    builder.create().show();
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }
                // false tells the caller not to proceed now, because the request's result arrives
                // later.
                return false;
            }
        }
        return true;
    }

    //authorizations when answering a pop up requesting permissions

    public boolean grantResultsGranted(int[] grantResults) {
        // Returns true when at least one result is not granted; for example, {GRANTED, DENIED}
        // gives true. An empty array gives false.
        try {
            boolean denied = false;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
            return denied;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPermissionPermanentlyDenied(String[] permissions) {
        // Starts true and turns false at the first missing permission for which no rationale is
        // advised, and the result is negated. For example, one missing permission with no
        // rationale gives true. All granted, or every missing one having a rationale, gives false,
        // as does an exception.
        boolean permanentlyDenied = true;
        try {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                    if (!(permanentlyDenied && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), p))) {
                        permanentlyDenied = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !permanentlyDenied;
    }

    public void showPermissionDeniedDialog(final Activity activity, final String message) {
        // Posted to the UI thread, so the dialog can be built safely from a caller on another
        // thread. The settings button opens the app's details page for the given activity with
        // request code 11.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getResources().getString(R.string.permission_is_denied))
                            .setMessage(message)
                            .setCancelable(true)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivityForResult(intent, 11);
                                }
                            })
                            .setIcon(R.drawable.ic_round);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 123, the one used by checkStoragePermission, is handled here. Other codes only
        // reach super.
        if (requestCode == 123) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (MyApplication.appDelegate instanceof MainActivity) {
                    ((MainActivity) MyApplication.appDelegate).checkAndDownload(urlInput.getText().toString());
                }
            } else {
                try {
                    // A cancelled request has an empty array, for which grantResultsGranted
                    // returns false, so no dialog appears. Otherwise the settings dialog is shown
                    // only when isPermissionPermanentlyDenied returns true.
                    if (grantResultsGranted(grantResults)) {
                        if (isPermissionPermanentlyDenied(permissions)) { //check if you have denied a NEVER ASK AGAIN button or not?
                            showPermissionDeniedDialog(getActivity(), getActivity().getString(R.string.grant_storage_access_click_on_setting)); //call the dialogs
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On every resume without the storage permission, the Clipboard service is stopped and
            // the saved flag is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getContext().stopService(new Intent(getContext(), Clipboard.class));
                saveServiceFlag(getContext(), false);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // The listener is removed while the switch is set from the real service state, so
                // this sync neither starts nor stops the service nor counts toward ads.
                serviceSwitch.setOnCheckedChangeListener(null);
                if (isServiceRunning(Clipboard.class, getContext())) {
                    serviceSwitch.setChecked(true);
                } else {
                    serviceSwitch.setChecked(false);
                }
                serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            // Without the permission, the switch is set back to off instead of
                            // changing the service.
                            if (checkStoragePermission()) {
                                if (isChecked) {
                                    getContext().startService(new Intent(getContext(), Clipboard.class));
                                    saveServiceFlag(getContext(), true);
                                    showAdAfterClicks();
                                } else {

                                    getContext().stopService(new Intent(getContext(), Clipboard.class));
                                    saveServiceFlag(getContext(), false);

                                }
                            } else {
                                serviceSwitch.setChecked(false);
                            }
                        } catch (Exception n) {
                            n.printStackTrace();
                        }
                    }
                });

                // Setting the switch here runs the listener attached above. So a saved flag with
                // no running service starts the service again and counts toward the ad countdown.
                if (!serviceSwitch.isChecked() && readServiceFlag(getContext())) {
                    serviceSwitch.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apply writes in the background. readServiceFlag reads the same preferences file and key.
     */
    public static void saveServiceFlag(Context context, boolean flag) {
        SharedPreferences layout = context.getSharedPreferences("runningService", 0);
        SharedPreferences.Editor editor = layout.edit();
        editor.putBoolean("isServiceRunning", flag);
        editor.apply();
    }

    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(MyApplication.appDelegate, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.i("UrlDownloadFragment", "onUnifiedNativeAdLoaded " + unifiedNativeAd.getBody());
                try {
                    // If the activity is gone, or the check itself throws, the ad is destroyed
                    // instead of being shown.
                    if (MyApplication.appDelegate.isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    unifiedNativeAd.destroy();
                    return;
                }

                // The template is made visible only once an ad has arrived.
                TemplateView template = (TemplateView) rootView.findViewById(R.id.my_template);
                template.setVisibility(View.VISIBLE);
                template.setNativeAd(unifiedNativeAd);

            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("UrlDownloadFragment", "onAdFailedToLoad " + adError.toString());
            }
        });

        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build();

        builder.withNativeAdOptions(adOptions);

        builder.build().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    private void showAdAfterClicks() {
        // Traced from 0: the first call shows an ad and sets the count to 2, the next call makes
        // it 1, the next makes it 0 and preloads an ad, and the call after that shows the ad and
        // resets the count to 2.
        int showAdsCount = AppPreferences.getShowAds(MyApplication.appDelegate);
        if (showAdsCount <= 0) {
            AppPreferences.setShowAds(MyApplication.appDelegate, 2);
            // A preloaded ad is shown at once. Otherwise loadInterstitialAd is called with showAd
            // true.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                loadInterstitialAd(true);
            }
        } else {
            AppPreferences.setShowAds(MyApplication.appDelegate, showAdsCount - 1);
            // Reaching zero preloads the ad so that the next call can show it.
            if (AppPreferences.getShowAds(MyApplication.appDelegate) <= 0) {
                loadInterstitialAd(false);
            }
        }
    }
}
