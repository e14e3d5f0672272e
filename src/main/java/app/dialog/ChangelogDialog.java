/*
 * Shows a changelog as a list, either as a dialog or embedded in a layout. onInflate copies the
 * XML attributes into the arguments bundle, and onCreateView reads the resource id and
 * since-version back from it, loads a Changelog from resources and hands it to ChangelogAdapter.
 * The adapter flattens every newer version into one list, with a version header followed by one
 * row per change. It records header positions in a SparseArray so that getItem, getItemViewType
 * and isEnabled can tell the two row kinds apart.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.changelog.model.Changelog;
import app.changelog.model.ChangelogVersion;

import app.Utils;

import com.evratix.wol.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class ChangelogDialog extends androidx.fragment.app.DialogFragment
	implements View.OnClickListener
{
	public TextView titleView;
	public ListView changelogList;
	public Button closeButton;
	
	public Changelog changelog;
	public ChangelogAdapter adapter;
	
	public ChangelogDialog() {
		super();

		titleView = null;
		changelogList = null;
		closeButton = null;
		
		changelog = null;
		adapter = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater inf = LayoutInflater.from(getActivity());

		View view = inf.inflate(R.layout.fusion__changelog_fragment, container, false);
		titleView = (TextView) view.findViewById(R.id.fusion__title);
		changelogList = (ListView) view.findViewById(R.id.fusion__changelog);
		closeButton = (Button) view.findViewById(R.id.fusion__close);
		
		Bundle args = getArguments();
		// Arguments are keyed by the decimal string of each styleable index, so whoever sets them
		// must use the same keys; getArguments must not be null by the time the view is created.
		int changelogResId = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId));
		int minVersion = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_sinceVersion));
		
		try {
			changelog = new Changelog(getActivity().getResources(), changelogResId);
			adapter = new ChangelogAdapter(getActivity(), changelog, minVersion);
			
			// getDialog is null when the fragment is embedded rather than shown as a dialog; the
			// fragment's own title and button bar are then hidden, otherwise the dialog window
			// gets the title.
			if (getDialog() != null) {
				getDialog().setTitle(R.string.fusion__changelog);
			}
			else {
				ViewGroup buttonbar = (ViewGroup) view.findViewById(R.id.fusion__buttonbar);
				titleView.setVisibility(View.GONE);
				buttonbar.setVisibility(View.GONE);
			}
			
			titleView.setText(R.string.fusion__changelog);
			changelogList.setAdapter(adapter);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Wired outside the try so the close button still works when loading failed.
		closeButton.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.fusion__close) {
			dismiss();
		}
	}
	
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);

		// When the fragment is declared in XML this runs before onCreateView, so the attributes
		// become the arguments read there.
		setArguments(Utils.getAttributes(context, attrs, R.styleable.app_dialog_ChangelogDialog));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static class ChangelogAdapter extends BaseAdapter {
		public final Context context;
		public final LayoutInflater inflater;
		
		public Changelog changelog;
		/**
		 * Exclusive lower bound: only versions with a larger versionCode are listed.
		 */
		public int sinceVersion;
		
		/**
		 * Row texts in display order; a header row holds the version name and a change row holds
		 * "[category] text".
		 */
		public ArrayList<String> items;
		/**
		 * Maps a row position to its version for header rows only; any position missing here is a
		 * change row.
		 */
		public SparseArray<ChangelogVersion> headers;
	
		public ChangelogAdapter(Context context, Changelog changelog, int sinceVersion) {
			super();
			
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);

			this.sinceVersion = sinceVersion;
			this.changelog = changelog;
			
			if (this.changelog != null) {
				this.headers = new SparseArray<>();
				this.items = new ArrayList<>();
				
				// Example: sinceVersion 3 and a version 4 with changes {Fixed: [a, b]} give items
				// [name, "[Fixed] a", "[Fixed] b"] and headers {0: version 4}.
				for (ChangelogVersion version : this.changelog) {
					if (version.versionCode > this.sinceVersion) {
						this.headers.put(this.items.size(), version);
						this.items.add(version.getVersionName());
						
						for (String changeName : version.changes.keySet()) {
							for (String itemText : version.changes.get(changeName)) {
								this.items.add(String.format("[%1$s] %2$s", changeName, itemText));
							}
						}
					}
				}
			}
			else {
				// With no changelog both stay null; getCount then returns 0, so getItem and
				// getItemViewType, which read headers, are not reached.
				this.headers = null;
				this.items = null;
			}
			
			notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View listview;

			// Because getViewTypeCount declares two types, a recycled convertView always comes
			// from the same row kind and has the views looked up below.
			int viewType = getItemViewType(position);
			
			switch (viewType) {
			case 0:
			{
				listview = convertView;
				
				if (listview == null) {
					listview = inflater.inflate(R.layout.fusion__changelog_version_listitem, null);
				}
				
				// Uses the default locale's medium date style.
				DateFormat dateFormat = DateFormat.getDateInstance();
				ChangelogVersion version = (ChangelogVersion) getItem(position);
				TextView versionText = (TextView) listview.findViewById(R.id.fusion__version);
				TextView dateText = (TextView) listview.findViewById(R.id.fusion__date);
				versionText.setText(version.versionName);
				dateText.setText(dateFormat.format(version.releaseDate));
				break;
			}
			case 1:
			{
				listview = convertView;
				
				if (listview == null) {
					listview = inflater.inflate(R.layout.fusion__changelog_change_listitem, null);
				}
				
				String entry = (String) getItem(position);
				TextView entryTitle = listview.findViewById(R.id.fusion__text);
				entryTitle.setText(entry);
				break;
			}
			default:
				listview = convertView;
				break;
			}

			return listview;
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			// Headers are checked first because items also holds the version name at each header
			// position; getView relies on getting a ChangelogVersion for headers and a String
			// otherwise.
			ChangelogVersion version = headers.get(position);

			if (version != null) {
				return version;
			}
			else {
				return items.get(position);
			}
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			ChangelogVersion version = headers.get(position);

			if (version != null) {
				return 0;
			}
			else {
				return 1;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return getItemViewType(position) != 0;
		}
	}
}
