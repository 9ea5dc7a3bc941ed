/*
 * Gives out the static drawer screens by a type string. Only "about" is known: it yields an
 * AboutFragment, which shows the app name and the installed version name. Any other type gives
 * null.
 */
package com.norvetro.oep.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetro.oep.R;

/**
 * Builds the static screens of the drawer by type.
 */
public class AboutFragmentFactory {

    /**
     * type must not be null, since equals is called on it. The caller must handle the null result
     * for an unknown type.
     */
    public static Fragment create(String type) {
        if (type.equals("about")) {
            return new AboutFragment();
        }
        return null;
    }

    public static class AboutFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_about, container, false);

            ((TextView) view.findViewById(R.id.txtAppName)).setText(R.string.app_name);

            // The version name comes from the PackageManager entry for the app's own package. If
            // the lookup fails, the stack trace is printed and the version TextView keeps its
            // layout text.
            try {
                String versionName = getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0).versionName;
                ((TextView) view.findViewById(R.id.txtVersion)).setText(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
