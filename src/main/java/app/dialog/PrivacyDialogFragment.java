/*
 * Shows one of three web pages (terms of use, cookie policy or privacy policy) in a full-window
 * dialog that closes on an outside touch or on its close view. newInstance stores the chosen key
 * both in a field and in the fragment arguments. onCreate then reloads the field from the
 * arguments, so the key survives recreation, and onCreateDialog reads it to pick the URL.
 * onCreateView only adjusts the window of the dialog built there.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.soldabex.videodownloaderfortwitter.R;

public class PrivacyDialogFragment extends DialogFragment {
    /**
     * Selects the page to load. setLinkKey sets it, and onCreate reads it again from the arguments
     * before onCreateDialog uses it.
     */
    String linkKey;

    /**
     * linkKey must be non-null, since the dialog reads it with equalsIgnoreCase when it is built.
     * This factory sets it and keeps it in the arguments, from which onCreate reads it again.
     */
    public static PrivacyDialogFragment newInstance(String linkKey) {
        PrivacyDialogFragment privacyDialogFragment = new PrivacyDialogFragment();
        privacyDialogFragment.setLinkKey(linkKey);
        return privacyDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.m_privacy_layout, null);
        WebView webView = (WebView) inflate.findViewById(R.id.privacyWebView);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.llClose);
        // The match ignores case, so "TERM_OF_USE" also selects the terms page. Any other key, for
        // example "privacy", falls through to the privacy link.
        if (linkKey.equalsIgnoreCase("term_of_use")) {
            webView.loadUrl(getString(R.string.term_of_use_link));
        } else if (linkKey.equalsIgnoreCase("cookie_policy_link")) {
            webView.loadUrl(getString(R.string.cookie_policy_link));
        } else {
            webView.loadUrl(getString(R.string.privacy_link));
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        // The window feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(1);
        }
        dialog.getWindow().setGravity(17);
        dialog.getWindow().setContentView(inflate);
        dialog.getWindow().setLayout(-1, -1);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system runs only the empty constructor, so reading from the
        // arguments is how it gets back the key that was passed to newInstance.
        linkKey = getArguments().getString("linkKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setLinkKey(String key) {
        linkKey = key;
        Bundle arguments = new Bundle();
        arguments.putString("linkKey", key);
        setArguments(arguments);
    }
}
