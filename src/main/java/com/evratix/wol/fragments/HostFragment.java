/*
 * Shows one stored host's details and lets the user edit, ping, wake, shortcut or delete it. The
 * host Uri comes from the "hostUri" argument in onCreate. onCreateView binds the entry views and
 * then calls setHostUri, which queries the row, registers HostUriObserver on that Uri and fills
 * the views through updateViews. Each later change to that Uri re-queries and redraws, and
 * onDestroyView unregisters the observer. The discover button runs OuiLookupTask, which fetches a
 * company name over HTTP in the background, shows it and inserts it through HostsProvider.
 * Deleting goes through DeleteHostDialog, which removes the row and finishes the activity.
 */
package com.evratix.wol.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import app.Utils;
import app.main.MainApplication;
import app.dialog.AlertDialogFragment;
import app.dialog.AsyncTaskProgressDialogFragment;
import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;
import app.hosts.MacAddress;
import app.hosts.WakeTask;
import app.time.FuzzyDate;

import com.evratix.widget.EntryView;
import com.evratix.wol.R;
import com.evratix.wol.WOL;
import com.evratix.wol.activities.CreateShortcut;
import com.evratix.wol.activities.EditHost;
import com.evratix.wol.providers.HostsProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class HostFragment  extends Fragment implements View.OnClickListener
{
	/**
	 * Can be set before any view exists; setHostUri only queries and observes once an activity is
	 * attached.
	 */
	private Uri hostUri = null;
	/**
	 * Last queried row; while it is null, updateViews leaves every view untouched.
	 */
	private Host hostInfo = null;
	private EntryView nameEntry = null;
	private EntryView ipAddressEntry = null;
	private EntryView macAddressEntry = null;
	private EntryView groupEntry = null;
	private EntryView statusEntry = null;
	private EntryView ouiCompanyEntry = null;
	private EntryView protocolEntry = null;
	private EntryView portEntry = null;
	private EntryView broadcastEntry = null; 
	private EntryView secureEntry = null; 
	private ImageView statusImage = null;
	private ImageButton discoverButton = null;
	/**
	 * Colour list from which updateViews picks the status icon tint for the on, off or unknown
	 * state.
	 */
	private ColorStateList statusColors;
	/**
	 * Created once in onCreate so the same instance can be unregistered in setHostUri and
	 * onDestroyView.
	 */
	private HostUriObserver hostObserver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if( args != null )
			hostUri = args.getParcelable("hostUri");
		
		// Must exist before onCreateView calls setHostUri, which registers it.
		hostObserver = new HostUriObserver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.host_fragment, container, false);
		nameEntry = (EntryView)view.findViewById(R.id.nameEntry);
		ipAddressEntry = (EntryView)view.findViewById(R.id.ipAddressEntry);
		macAddressEntry = (EntryView)view.findViewById(R.id.macAddressEntry);
		groupEntry = (EntryView)view.findViewById(R.id.groupEntry);
		statusEntry = (EntryView)view.findViewById(R.id.statusEntry);
		ouiCompanyEntry = (EntryView)view.findViewById(R.id.ouiCompanyEntry);
		protocolEntry = (EntryView)view.findViewById(R.id.protocolEntry);
		portEntry = (EntryView)view.findViewById(R.id.portEntry);
		broadcastEntry = (EntryView)view.findViewById(R.id.broadcastEntry);
		secureEntry = (EntryView)view.findViewById(R.id.secureEntry);
		// The status image and discover button sit inside their entry views, so they are looked up
		// there.
		statusImage = (ImageView)statusEntry.findViewById(R.id.hostStatusImageView);
		discoverButton = (ImageButton)ouiCompanyEntry.findViewById(R.id.discoverButton);
		discoverButton.setOnClickListener(this);
		statusColors = ContextCompat.getColorStateList(getActivity(), R.color.status_color);
		// Runs only after every view field is bound, because it ends in updateViews, which writes
		// to them, and it also registers the observer.
		setHostUri(hostUri);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// onCreateView registers the observer again.
		getActivity().getContentResolver().unregisterContentObserver(hostObserver);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.host_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_host_edit:
				openEditHost();
			break;
			case R.id.menu_host_ping:
				startPing();
			break;
			case R.id.menu_host_wake:
				startWake();
			break;
			case R.id.menu_host_create_shortcut:
				openCreateShortcut();
			break;
			case R.id.menu_host_delete:
				showDeleteDialog();
			break;
		}
		
		// Returns false for every item, including the ones handled above.
		return false;
	}
	
	/**
	 * Also writes the Uri back into the arguments, which onCreate reads if the fragment is
	 * recreated. With no activity attached only the field is stored, and onCreateView calls this
	 * again later. Otherwise the observer moves from the old Uri to the new one, the row is
	 * re-queried and the views redrawn. A null Uri only unregisters, so hostInfo keeps the
	 * previous row.
	 */
	public void setHostUri(Uri hostUri)
	{
		Bundle args = getArguments();
		if( args != null )
			args.putParcelable("hostUri", hostUri);
		
		Activity activity = getActivity();
		if( activity != null )
		{
			ContentResolver resolver = activity.getContentResolver();
			
			// Registration below happens only for a non-null Uri, so only then is there something
			// to unregister.
			if( this.hostUri != null )
				resolver.unregisterContentObserver(hostObserver);
			
			this.hostUri = hostUri;
			
			if( this.hostUri != null )
			{
				hostInfo = HostsDatabaseHelper.queryHost(activity, this.hostUri);
	
				// With notifyForDescendants false, only changes notified on exactly this Uri reach
				// onChange.
				resolver.registerContentObserver(this.hostUri, false, hostObserver);
			}
			
			updateViews();
		}
		else
			this.hostUri = hostUri;
	}
	
	/**
	 * The Handler is bound to the thread that constructs the observer, here onCreate's, so
	 * onChange can touch views directly.
	 */
	private class HostUriObserver extends ContentObserver
	{
		public HostUriObserver()
		{
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange)
		{
			FragmentActivity activity = getActivity();
			if( activity != null )
			{
				// A null result clears hostInfo but leaves the views showing their last values.
				hostInfo = HostsDatabaseHelper.queryHost(activity, hostUri);
				if( hostInfo != null )
					updateViews();
			}
			
			super.onChange(selfChange);
		}
	}
	
	/**
	 * Raw AsyncTask: the parameters arrive as a MacAddress array and the result is the company
	 * name or null. onPreExecute starts the button's animation and disables it, so one lookup runs
	 * at a time until onPostExecute re-enables it.
	 */
	private class OuiLookupTask extends AsyncTask
	{
		private MacAddress mac = null;

		@Override
		protected Object doInBackground(Object[] params)
		{
			// Kept in a field because onPostExecute needs its OUI to store the result.
			mac = ((MacAddress[])params)[0];
			String company = null;

			try
			{
			    URL oui = new URL("http://oui.example/service/OuiLookupJSON?mac=" + mac.toString());
			    HttpURLConnection urlConnection = (HttpURLConnection)oui.openConnection();
			    JSONObject jsonData = null;
			    
			    try
			    {
			    	urlConnection.setRequestMethod("GET");
			    	
			        Utils.setRequestHeaders(urlConnection, null);

			        String jsonStr = Utils.readString(urlConnection.getInputStream());
			        jsonData = new JSONObject(jsonStr);
			    }
			    catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
			    finally
			    {
			    	// Runs on success and on failure, so the connection is released either way.
			    	urlConnection.disconnect();
			    }
			    
			    // Any failure leaves jsonData null, and a missing "results" object or company leaves
			    // company null. Both reach onPostExecute as "no results".
			    if( jsonData != null )
			    {
			    	JSONObject result = jsonData.optJSONObject("results");
			    	if( result != null )
			    		company = result.optString("company", null);
			    }
			}
			catch(IOException e)
			{
				// Thrown by URL or openConnection; company stays null, which onPostExecute reports
				// as no results.
				e.printStackTrace();
			}

			return company;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			String company = (String)result;
			super.onPostExecute(company);
			
			// A cancelled lookup, or one that ends after the screen is gone, changes no views.
			if( !isCancelled() && getActivity() != null )
			{
				if( company != null )
				{
					ouiCompanyEntry.setValue(company);
					ouiCompanyEntry.setEnabled(true);
					discoverButton.setVisibility(View.GONE);
					
					Toast toast = Toast.makeText(getActivity(), company, Toast.LENGTH_SHORT);
					toast.show();
					
					// Saves the MAC's OUI together with the found company through HostsProvider.
					ContentValues newValue = new ContentValues(1);
					newValue.put("Oui", mac.getOui());
					newValue.put("Company", company);
					getActivity().getContentResolver().insert(HostsProvider.OuiColumns.contentUri, newValue);
				}
				else
				{
					Toast toast = Toast.makeText(getActivity(), R.string.no_results_found, Toast.LENGTH_LONG);
					toast.show();
				}
				
				discoverButton.setEnabled(true);
				Drawable drawable = discoverButton.getDrawable();
				if( drawable instanceof Animatable )
					((Animatable)drawable).stop();
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Drawable drawable = discoverButton.getDrawable();
			if( drawable instanceof Animatable )
				((Animatable)drawable).start();
			discoverButton.setEnabled(false);
		}
	};
	
	/**
	 * Does nothing while hostInfo is null. Broadcast is enabled only for UDP or BOTH, and a secure
	 * value "abc" is shown as "abc" in quotes, while an empty one shows No. Status comes from the
	 * cached result for this Uri: null gives unknown, true or false gives connected or
	 * disconnected followed by a FuzzyDate built from now.
	 */
	private void updateViews()
	{
		if( hostInfo != null )
		{
			nameEntry.setValue(hostInfo.name);
			ipAddressEntry.setValue(hostInfo.ipAddress);
			macAddressEntry.setValue(hostInfo.macAddress.toString());
			groupEntry.setValue(hostInfo.group);
			protocolEntry.setValue(hostInfo.protocol.toString());
			portEntry.setValue(Integer.toString(hostInfo.port));
			broadcastEntry.setValue(hostInfo.broadcast ? getString(R.string.value_yes) : getString(R.string.value_no));
			broadcastEntry.setEnabled(hostInfo.protocol.equals(Host.Protocol.UDP) || hostInfo.protocol.equals(Host.Protocol.BOTH));
			secureEntry.setValue(TextUtils.isEmpty(hostInfo.secure) ? getString(R.string.value_no) : "\"" + hostInfo.secure + "\"");
			secureEntry.setEnabled(!TextUtils.isEmpty(hostInfo.secure));
			
			int [] state;
			Date now = new Date();
			Boolean isConnected = WOL.getInstance().getCachedResult(hostUri, now);
			
			if( isConnected != null )
			{
				FuzzyDate relativeDate = new FuzzyDate(getActivity(), now);
				if( isConnected )
				{
					statusEntry.setValue(getString(R.string.status_connected) + " " + relativeDate);
					state = new int[] { R.attr.state_on };
				}
				else
				{
					statusEntry.setValue(getString(R.string.status_disconnected) + " " + relativeDate);
					state = new int[] { R.attr.state_off };
				}
			}
			else
			{
				statusEntry.setValue(getString(R.string.status_unknown));
				state = new int[] { R.attr.state_unknown };
			}
				
			// SRC_IN keeps the icon's shape and paints it in the state's colour, falling back to 0
			// when no state matches.
			statusImage.setColorFilter(statusColors.getColorForState(state, 0), PorterDuff.Mode.SRC_IN);
			ouiCompanyEntry.setValue(TextUtils.isEmpty(hostInfo.ouiCompany) ? getString(R.string.value_no) : hostInfo.ouiCompany);
			ouiCompanyEntry.setEnabled(!TextUtils.isEmpty(hostInfo.ouiCompany));
			// The lookup button is offered only while no company is stored for this host.
			discoverButton.setVisibility(TextUtils.isEmpty(hostInfo.ouiCompany) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Hands the host Uri to EditHost as the intent data; the request code is 0.
	 */
	public void openEditHost()
	{
		Intent intent = new Intent(getActivity(), EditHost.class);
		intent.setData(hostUri);
		startActivityForResult(intent, 0);
	}
	
	public void openCreateShortcut()
	{
		Intent intent = new Intent(getActivity(), CreateShortcut.class);
		intent.setData(hostUri);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Queries the row again for its name instead of using hostInfo. The dialog reads its title and
	 * message from argument keys made of styleable indices turned into strings. The dialog is
	 * shown before the task starts, and WakeTask gets true here, whereas startPing passes false.
	 */
	public void startWake()
	{
		Host host = HostsDatabaseHelper.queryHost(getActivity(), hostUri);
		Bundle args = new Bundle();
		String title = getString(R.string.wake) + " " + host.name;
		args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_android_title), title);
		String message = getString(R.string.wake_message);
		args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_message), message);
		AsyncTaskProgressDialogFragment progressDialog = new AsyncTaskProgressDialogFragment();
		progressDialog.setStyle(DialogFragment.STYLE_NORMAL, MainApplication.instance.getDefaultTheme());
		progressDialog.setArguments(new Bundle());
		progressDialog.getArguments().putAll(args);
		progressDialog.show(getFragmentManager(), "wake_task");
		progressDialog.startTask(new WakeTask(hostUri, true, host.name));
	}
	
	/**
	 * Same flow as startWake, but WakeTask gets false and the dialog is tagged "ping_task".
	 */
	public void startPing()
	{
		Host host = HostsDatabaseHelper.queryHost(getActivity(), hostUri);
		Bundle args = new Bundle();
		String title = getString(R.string.ping) + " " + host.name;
		args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_android_title), title);
		String message = getString(R.string.ping_message);
		args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_message), message);
		AsyncTaskProgressDialogFragment progressDialog = new AsyncTaskProgressDialogFragment();
		progressDialog.setStyle(DialogFragment.STYLE_NORMAL, MainApplication.instance.getDefaultTheme());
		progressDialog.setArguments(new Bundle());
		progressDialog.getArguments().putAll(args);
		progressDialog.show(getFragmentManager(), "ping_task");
		progressDialog.startTask(new WakeTask(hostUri, false, host.name));
	}
	
	public void showDeleteDialog()
	{
		Uri hostUri = this.hostUri;
		DeleteHostDialog fragment = new DeleteHostDialog();
		fragment.setStyle(DialogFragment.STYLE_NORMAL, MainApplication.instance.getDefaultTheme());
		Bundle args = new Bundle();
		// Passed as a string; DeleteHostDialog parses it back in its own onCreate.
		args.putString("hostUri", hostUri.toString());
		fragment.setArguments(args);
		fragment.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.discoverButton:
				// The array itself is handed over as the task's parameters
				new OuiLookupTask().execute(new MacAddress[] { hostInfo.macAddress });
			break;
		}
	}
	
	/**
	 * Static, so the fragment manager can recreate it without an outer HostFragment; everything it
	 * needs comes from its arguments. The host name is queried once in onCreate for the title and
	 * the toast.
	 */
	public static class DeleteHostDialog extends AlertDialogFragment implements DialogInterface.OnClickListener
	{
		private Uri hostUri = null;
		private String hostName = null;
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			hostUri = Uri.parse(args.getString("hostUri"));
			hostName = HostsDatabaseHelper.queryHost(getActivity(), hostUri).name;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			
			// Add title and message 
			String title = getString(R.string.delete_label, hostName);
			
			// The dialog may not exist yet at this point, in which case the title is not set.
			Dialog dialog = this.getDialog();
			if( dialog != null )
				dialog.setTitle(title);
			
			setMessageResource(R.string.delete_message);

			setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, this);
			setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, this);
			
			return view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Activity activity = getActivity();

			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					// Deletes the row, then finishes the hosting activity with RESULT_OK so its
					// caller learns of the change.
					activity.getContentResolver().delete(hostUri, null, null);
					Toast.makeText(activity.getBaseContext(), activity.getString(R.string.delete_legend, hostName), Toast.LENGTH_LONG).show();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	}
}
