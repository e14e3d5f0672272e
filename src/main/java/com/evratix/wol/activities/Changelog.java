package com.evratix.wol.activities;

import android.os.Bundle;

import b.k.a.i;
import b.k.a.r;

import lib.base.ResInteger;
import app.main.DrawerActivity;
import app.main.MainApplication;
import app.dialog.ChangelogDialog;

import com.evratix.wol.R;

public class Changelog extends DrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After a restore the fragment manager already holds the
        // dialog, and adding it again would show a duplicate.
        if (savedInstanceState == null)
        {
            i fragmentManager = g();

            Bundle changelogBundle = new Bundle();
            // The key is the decimal string form of
            // ResInteger.app_dialog_ChangelogDialog_changelogResId, not a named constant.
            changelogBundle.putInt(
                    Integer.toString(ResInteger.app_dialog_ChangelogDialog_changelogResId),
                    R.raw.changelog);

            ChangelogDialog changelogDialog = new ChangelogDialog();
            changelogDialog.b(
                    1,
                    MainApplication.instance.getDefaultTheme());
            changelogDialog.k(new Bundle());
            changelogDialog.g_2.putAll(changelogBundle);

            r fragmentTransaction = fragmentManager.a();
            fragmentTransaction.a(
                    R.id.fusion__content,
                    changelogDialog,
                    null,
                    1);
            fragmentTransaction.a();
        }
    }
}
