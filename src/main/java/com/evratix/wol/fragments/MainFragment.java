/*
 * Runs the hosts screen: it hosts the child HostsListFragment under a label and offers an add-host
 * menu entry and a filter entry that opens an action mode holding a SearchView. Each change of the
 * search text is stored in filterText, rewrites the label, pushes the filter into the child list
 * and fades the label in or out. Tearing down the action mode clears the query, so onPause saves
 * the text around finish() and onResume reopens the action mode with it. The text also survives
 * recreation through the "filter" entry of the saved state.
 */
package com.evratix.wol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.navigation.NavigationActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.evratix.wol.R;
import com.evratix.wol.activities.EditHost;

public class MainFragment extends Fragment implements SearchView.OnQueryTextListener
{
	/**
	 * Label above the list that names the active filter; it is GONE while no filter is set.
	 */
	public TextView filterTextView = null;
	public HostsListFragment hostsListFragment = null;
	public SearchView filterSearchView = null;
	public ActionMode.Callback filterCallback = null;
	public ActionMode filterActionMode = null;
	public Animation fadeInAnimation = null;
	public Animation fadeOutAnimation = null;
	/**
	 * Current query, shared by the query listener, the action mode teardown, the pause and resume
	 * handlers and the saved state; null or empty means no filter.
	 */
	public String filterText = null;



	/**
	 * Requires the host activity to be a NavigationActivity; returns false when no action mode was
	 * started, so the menu click then counts as unhandled.
	 */
	public boolean startFilterActionMode()
	{
		filterActionMode = ((NavigationActivity)getActivity()).beginActionMode(filterCallback);

		return filterActionMode != null;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		hostsListFragment = (HostsListFragment)getChildFragmentManager().findFragmentById(R.id.hosts);
		filterTextView = view.findViewById(R.id.filterQuery);

		// Create the SearchView
		filterSearchView = (SearchView)LayoutInflater.from( ( (AppCompatActivity)getActivity() ).getSupportActionBar().getThemedContext() ).inflate(R.layout.filter_action_view, null);
		filterSearchView.setOnQueryTextListener(this);

		// And its associated action mode
		filterCallback = new ActionMode.Callback() {
			@Override public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
				return false;
			}

			@Override public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				actionMode.setCustomView(filterSearchView);
				return true;
			}

			@Override public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				filterSearchView.requestFocus();
				return true;
			}

			@Override public void onDestroyActionMode(ActionMode actionMode) {
				filterSearchView.clearFocus();
				// Clearing the query reaches onQueryTextChange with empty text, which resets the
				// label and the list filter; only after that is filterText nulled.
				filterSearchView.setQuery(null, false);
				filterText = null;
			}
		};

		// Load the fade animations
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

		// The fade alone leaves the label taking up space, so it is set GONE once the fade-out
		// ends.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				filterTextView.setVisibility(View.GONE);
			}
		});

		// Restore stuff
		if(savedInstanceState != null)
		{
			// Only filterText is restored here; onResume reopens the action mode and puts this
			// text back into the search view.
			filterText = savedInstanceState.getString("filter");
		}

		// Without this call, onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putCharSequence("filter", filterText);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.menu_add:
			Intent addHostIntent = new Intent(getActivity(), EditHost.class);
			addHostIntent.setAction("com.evratix.wol.EditHost.actions.ADD");
			startActivityForResult(addHostIntent, 0);
			return true;
		case R.id.menu_filter:
			return startFilterActionMode();
		default:
			return false;
		}
	}



	// From SearchView.OnQueryTextListener
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Filtering already follows every keystroke in onQueryTextChange, so a submit only reports
		// itself as handled.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// With "" the label goes back to the plain hosts string, the filter is cleared and the
		// label fades out if shown; with "nas" the label is built from hosts_filtered with "nas",
		// the list is filtered and the label fades in if hidden.
		filterText = newText;

		if(TextUtils.isEmpty(filterText))
		{
			filterTextView.setText( getString(R.string.hosts) );
			hostsListFragment.applyFilter(null);

			// Already invisible?
			if(filterTextView.getVisibility() != View.VISIBLE)
			{
				return true;
			}

			// Make it invisible with stylez
			filterTextView.startAnimation(fadeOutAnimation);
		}
		else
		{
			// Set the new query parameter
			String text = getString(R.string.hosts_filtered, filterText);
			filterTextView.setText(text);
			hostsListFragment.applyFilter(filterText);

			// Already visible?
			if(filterTextView.getVisibility() == View.VISIBLE)
			{
				return true;
			}

			// Make it visible with stylez
			filterTextView.setVisibility(View.VISIBLE);
			filterTextView.startAnimation(fadeInAnimation);
		}

		return true;
	}



	@Override
	public void onPause()
	{
		super.onPause();

		// Preserve the text even when not visible
		if(filterActionMode != null)
		{
			// finish() runs onDestroyActionMode, which nulls filterText; the backup keeps the text
			// for onSaveInstanceState and onResume.
			String backupText = filterText;
			filterActionMode.finish();
			filterText = backupText;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Show the action mode again if a filter is set
		if(!TextUtils.isEmpty(filterText))
		{
			// The action mode is started first because its creation attaches the search view;
			// setting the query afterwards shows the text again and reapplies the filter.
			startFilterActionMode();
			filterSearchView.setQuery(filterText, false);
		}
	}



	/**
	 * Usable only after onCreateView, since hostsListFragment is looked up there.
	 */
	public void setHostsListener(HostsListFragment.HostsListener listener)
	{
		hostsListFragment.setListener(listener);
	}

}
