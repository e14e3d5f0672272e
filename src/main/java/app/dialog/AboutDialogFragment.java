package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.DrawerActivity;

import b.t.y;

import app.ResId;
import app.ResInteger;
import app.ResLayout;
import app.ResString;

public class AboutDialogFragment extends b.k.a.c_2 {

	public TextView descriptionView;
	public TextView nameView;
	public TextView versionView;
	public TextView websiteView;

	public AboutDialogFragment() {
		nameView = null;
		versionView = null;
		descriptionView = null;
		websiteView = null;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = LayoutInflater.from(o());
		View view = inflater.inflate(ResLayout.fusion__about_fragment, container, false);

		nameView = (TextView) view.findViewById(ResId.fusion__name);
		versionView = (TextView) view.findViewById(ResId.fusion__version);
		descriptionView = (TextView) view.findViewById(ResId.fusion__text);
		websiteView = (TextView) view.findViewById(ResId.fusion__website);

		try {
			DrawerActivity activity = (DrawerActivity) o();
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			packageManager.getApplicationIcon(packageInfo.applicationInfo);
			String label = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);

			Bundle bundle = g_2;

			String description = bundle.getString(Integer.toString(ResInteger.app_dialog_AboutDialog_android_text));
			if (description == null) {
				description = (String) J().getText(packageInfo.applicationInfo.descriptionRes,
						"<no description found>");
			}
			Spanned text = Html.fromHtml(description);

			String website = packageInfo.applicationInfo.metaData != null ?
					packageInfo.applicationInfo.metaData.getString("com.evratix.app.website") :
					a(ResString.fusion__website_url);

			String title = bundle.getString(Integer.toString(ResInteger.app_dialog_AboutDialog_android_title));
			if (title == null) {
				title = a(ResString.fusion__about_application_label, new Object[]{label});
			}

			Dialog dialog = this.f0;
			if (dialog != null) {
				dialog.setTitle(title);
				dialog.setCanceledOnTouchOutside(true);
				nameView.setText(label);
				versionView.setText(packageInfo.versionName);
			}
			descriptionView.setText(text);
			websiteView.setText(website);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void a(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.a(context, attrs, savedInstanceState);
		Bundle arguments = y.a(context, attrs, ResInteger.app_dialog_AboutDialog);
		k(arguments);
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}

}
