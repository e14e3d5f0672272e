/*
 * Activity that, on its first creation, embeds a changelog dialog fragment into the drawer
 * layout's content area instead of showing it as a floating window. The fragment is pointed at the
 * raw changelog resource.
 */
package com.evratix.wol.activities;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.main.DrawerActivity;
import app.main.MainApplication;
import app.dialog.ChangelogDialog;

import com.evratix.wol.R;

public class Changelog extends DrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // leave two copies on screen.
        if (savedInstanceState == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            Bundle changelogBundle = new Bundle();
            // The key is the decimal string form of
            // R.styleable.app_dialog_ChangelogDialog_changelogResId, not a named constant.
            changelogBundle.putInt(
                    Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId),
                    R.raw.changelog);

            ChangelogDialog changelogDialog = new ChangelogDialog();
            changelogDialog.setStyle(
                    DialogFragment.STYLE_NO_TITLE,
                    MainApplication.instance.getDefaultTheme());
            // A fresh arguments bundle is set and then filled, so the dialog receives exactly the
            // one changelog entry.
            changelogDialog.setArguments(new Bundle());
            changelogDialog.getArguments().putAll(changelogBundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(
                    R.id.fusion__content,
                    changelogDialog,
                    null);
            fragmentTransaction.commit();
        }
    }
}
