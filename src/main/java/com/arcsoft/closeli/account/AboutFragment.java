/*
 * Builds the about view in onCreateView: it fills the app name and version texts and wires three
 * rows, each starting the matching WebActivityIntents intent when tapped. The version name comes
 * from the package manager through getVersionName, which falls back to an empty string.
 */
package com.arcsoft.closeli.account;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.pixplus.aws.R;

/**
 * The about page: app name and version, and links to the user agreement, privacy policy and
 * legal notices.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) root.findViewById(R.id.tv_about_app_name)).setText(AppConfig.edition.getAppName(getActivity()));
        ((TextView) root.findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, getVersionName()));
        // Each listener calls getActivity() only when tapped, so the intent is built with the
        // activity the page is attached to at that moment.
        root.findViewById(R.id.about_eula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivityIntents.createEulaIntent(getActivity()));
            }
        });
        root.findViewById(R.id.about_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivityIntents.createPrivacyPolicyIntent(getActivity()));
            }
        });
        root.findViewById(R.id.about_legal_notices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivityIntents.createLegalNoticesIntent(getActivity()));
            }
        });
        return root;
    }

    /**
     * Returns the version name for the about_version format string, never null.
     */
    private String getVersionName() {
        try {
            String name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // versionName can be null in package info, so this keeps "null" out of the text.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; an empty version is shown if it is
            // not.
            return "";
        }
    }
}
