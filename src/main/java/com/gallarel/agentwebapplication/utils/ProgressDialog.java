/*
 * Minimal progress dialog whose whole content is a padded TextView holding the title. setTitle
 * takes effect only if it is called before the view is created. show uses showNow, which commits
 * at once, so the dialog is added by the time show returns.
 */
package com.gallarel.agentwebapplication.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ProgressDialog extends DialogFragment {

    private String title;

    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show(FragmentManager manager) {
        showNow(manager, "ProgressDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setPadding(48, 48, 48, 48);
        view.setText(title);
        return view;
    }
}
