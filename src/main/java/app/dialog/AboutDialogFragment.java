/*
 * Shows an about box for the running application, filling four text views with its name, version,
 * description and website. onInflate turns the XML attributes into the fragment's arguments, and
 * onCreateView reads them, falling back to package-manager data and string resources. The hosting
 * activity must be a DrawerActivity, because onCreateView casts to it.
 */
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

import app.Utils;

import com.evratix.wol.R;

public class AboutDialogFragment extends androidx.fragment.app.DialogFragment {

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The passed inflater is replaced by one built from the activity, so the layout uses the
		// activity's context and theme.
		inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fusion__about_fragment, container, false);

		nameView = (TextView) view.findViewById(R.id.fusion__name);
		versionView = (TextView) view.findViewById(R.id.fusion__version);
		descriptionView = (TextView) view.findViewById(R.id.fusion__text);
		websiteView = (TextView) view.findViewById(R.id.fusion__website);

		try {
			DrawerActivity activity = (DrawerActivity) getActivity();
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			packageManager.getApplicationIcon(packageInfo.applicationInfo);
			String label = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);

			Bundle bundle = getArguments();

			// Arguments are keyed by the decimal string of the styleable index, as built in
			// onInflate. A missing text attribute gives null, which falls back to the package
			// description resource, or to the placeholder when that resource is not found.
			String description = bundle.getString(Integer.toString(R.styleable.app_dialog_AboutDialog_android_text));
			if (description == null) {
				description = (String) getResources().getText(packageInfo.applicationInfo.descriptionRes,
						"<no description found>");
			}
			// The description may hold HTML markup, which is rendered into styled text.
			Spanned text = Html.fromHtml(description);

			// The website comes from the package meta-data key. It falls back to the built-in URL
			// string when the key or the whole meta-data bundle is absent.
			String website = packageInfo.applicationInfo.metaData != null ?
					packageInfo.applicationInfo.metaData.getString("com.evratix.app.website", getString(R.string.fusion__website_url)) :
					getString(R.string.fusion__website_url);

			String title = bundle.getString(Integer.toString(R.styleable.app_dialog_AboutDialog_android_title));
			if (title == null) {
				title = getString(R.string.fusion__about_application_label, label);
			}

			// getDialog is null when the fragment sits in a layout instead of showing as a dialog.
			// Then title, name and version keep their layout values, while description and website
			// are still set.
			Dialog dialog = getDialog();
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
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		// Copies the AboutDialog styleable attributes from the XML tag into a Bundle, which
		// onCreateView reads by index key.
		Bundle arguments = Utils.getAttributes(context, attrs, R.styleable.app_dialog_AboutDialog);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
