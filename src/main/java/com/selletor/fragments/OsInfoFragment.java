/*
 * Builds its view in code, with no layout resource: a single TextView with two lines, the release
 * and API level, then manufacturer and model. The text is read from Build each time onCreateView
 * runs, and container and saved state play no part.
 */
package com.selletor.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the device's Android version and its maker and model.
 */
public class OsInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView osInfoText = new TextView(getActivity());
        osInfoText.setText("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + Build.MANUFACTURER + " " + Build.MODEL);
        return osInfoText;
    }
}
