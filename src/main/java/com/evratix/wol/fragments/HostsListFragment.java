/*
 * Lists hosts from HostsProvider in a RecyclerListView with group header rows and passes clicks to
 * a HostsListener. A CursorLoader with id 1 queries the grouped Uri sorted by name, and
 * onLoadFinished hands the cursor to HostsAdapter and hides the progress bar. The adapter keeps
 * the loader's base cursor and a display cursor, and GroupFilter can swap the display for a query
 * filtered by text, by group or both. Rows with a null _ID are headers and get negative item ids,
 * which is how the click handlers tell headers from hosts.
 */
package com.evratix.wol.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evratix.widget.RecyclerListView;
import com.evratix.wol.R;
import com.evratix.wol.providers.HostsProvider;

public class HostsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecyclerListView.OnItemClickListener, RecyclerListView.OnItemLongClickListener
{
	private TextView emptyView = null;
	private RecyclerListView hostsList = null;
	private ProgressBar progressBar = null;
	private HostsAdapter adapter = null;
	/**
	 * While this is null, clicks are ignored and long clicks return false.
	 */
	private HostsListener listener = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.hosts_list_fragment, container, false);
		emptyView = (TextView)view.findViewById(R.id.emptyTextView);
		hostsList = (RecyclerListView)view.findViewById(R.id.hostsListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        hostsList.setLayoutManager(layoutManager);
		progressBar = (ProgressBar)view.findViewById(R.id.progress);
		
		FragmentActivity activity = getActivity();
		adapter = new HostsAdapter(activity);
		hostsList.setAdapter(adapter);
		hostsList.setOnItemClickListener(this);
		hostsList.setOnItemLongClickListener(this);
		
		progressBar.setVisibility(View.VISIBLE);
		// The list stays disabled with the progress bar shown until the first load finishes.
		hostsList.setEnabled(false);
		
		// Create the hosts loader, or reattach to the existing one
		getLoaderManager().initLoader(1, null, this);
		
		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Loader<Cursor> loader = null;
		
		switch(id)
		{
			case 1:
				Uri hostsUri = Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=true");
				String sort = "Name COLLATE NOCASE ASC";
				AsyncTaskLoader<Cursor> cursorLoader = new CursorLoader(getActivity(), hostsUri, null, null, null, sort);
				// Throttle reloads to one every 500 ms
				cursorLoader.setUpdateThrottle(500L);
				loader = cursorLoader;
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		switch(loader.getId())
		{
			case 1:
				// The empty text shows when the cursor is null or has no rows.
				emptyView.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				hostsList.setEnabled(true);
				adapter.setCursor(data);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		switch(loader.getId())
		{
			case 1:
				emptyView.setVisibility(View.VISIBLE);
				// setCursor(null) closes the display cursor and empties the list before the
				// loader's data goes away.
				adapter.setCursor(null);
			break;
		}
	}
	
	public void setListener(HostsListener listener)
	{
		this.listener = listener;
	}
	
	public class HostsAdapter extends RecyclerListView.RecyclerListAdapter implements Filterable
	{
		public final Context context;
		private final GroupFilter filter = new GroupFilter();
		/**
		 * Base cursor from the loader; displayCursor is either that same cursor or a filter
		 * result.
		 */
		private Cursor cursor = null;
		public Cursor displayCursor = null;
		/**
		 * Column indices are -1 until a display cursor is set and are re-read for each one.
		 */
		public int idColumnIndex = -1;
        public int nameColumnIndex = -1;
        public int descriptionColumnIndex = -1;
        public int groupNameColumnIndex = -1;
		
		public class ViewTag
		{
			public TextView nameTextView;
			public TextView descriptionTextView;
			public ImageView statusImageView;
		}

		public HostsAdapter(Context context)
		{
			this.context = context;
			// Stable ids rely on getItemId, which gives headers negative ids.
			setHasStableIds(true);
			setCursor(null);
		}
		
		/**
		 * While a group filter is set, a new base cursor is re-filtered instead of shown. The
		 * filter runs asynchronously, so the display updates later. No base cursor (the loader
		 * was reset) closes the shown one and queries nothing.
		 */
		public void setCursor(Cursor newCursor)
		{
			if( TextUtils.isEmpty(filter.groupFilter) || newCursor == null )
				setCursors(newCursor, null);
			else
			{
				cursor = newCursor;
				// Filtering with null text means only the group restricts the new rows, so any
				// text filter is dropped.
				filter.filter(null);
			}
			
			notifyDataSetChanged();
		}
		
		private void setCursors(Cursor newCursor, Cursor newDisplayCursor)
		{
			// The old display cursor is closed only when it is neither of the incoming cursors, so
			// a cursor that stays in use is not closed.
			if( displayCursor != null && displayCursor != newCursor && displayCursor != newDisplayCursor ) 
				displayCursor.close();
			
			cursor = newCursor;
			// Without a filter result, the base cursor itself is shown.
			displayCursor = newDisplayCursor != null ? newDisplayCursor : newCursor;
	        
	        if( displayCursor != null )
	        {
	        	idColumnIndex = displayCursor.getColumnIndex(BaseColumns._ID); 
		        nameColumnIndex = displayCursor.getColumnIndex("Name");
		        // A host row's second line shows its IP address.
		        descriptionColumnIndex = displayCursor.getColumnIndex("IpAddress");
		        groupNameColumnIndex = displayCursor.getColumnIndex("Group_");
	        }
	        
	        notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount()
		{
			return displayCursor != null ? displayCursor.getCount() : 0;
		}

		@Override
		public long getItemId(int position)
		{
			displayCursor.moveToPosition(position);
			// A header row at position 0 gets id -1 and one at position 3 gets -4, so every header
			// id is negative, even at position 0.
			return displayCursor.isNull(idColumnIndex) ? -position - 1 : displayCursor.getLong(idColumnIndex);
		}

		@Override
		public int getItemViewType(int position)
		{
			displayCursor.moveToPosition(position);
			// View type 0 is a group header and 1 is a host row.
			return displayCursor.isNull(idColumnIndex) ? 0 : 1;
		}

		public Object getItem(int position)
		{
			displayCursor.moveToPosition(position);
			// A header yields its group name; a host yields the display cursor moved to that row.
			return displayCursor.isNull(idColumnIndex) ? displayCursor.getString(groupNameColumnIndex) : displayCursor;
		}

		@Override
		public Filter getFilter()
		{
			return filter;
		}
		
		private class GroupFilter extends Filter
		{
			/**
			 * Set by setGroupFilter; empty or null means no group restriction.
			 */
			private String groupFilter = null;
			
			@Override
			protected FilterResults performFiltering(CharSequence filter)
			{
				FilterResults results = new FilterResults();
				ContentResolver resolver = context.getContentResolver();
				
				Cursor hostsCursor;
				if( !TextUtils.isEmpty(groupFilter) )
				{
					Uri hostsUri = Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=false&filter=" + (TextUtils.isEmpty(filter) ? "" : Uri.encode(filter.toString())));
					String selection = "Group_=?";
					String[] selectionArgs = { groupFilter };
					String sort = "Name COLLATE NOCASE ASC";
	
					hostsCursor = resolver.query(hostsUri, null, selection, selectionArgs, sort);
					results.values = hostsCursor;
				}
				else if( TextUtils.isEmpty(filter) )
				{
					hostsCursor = cursor;
					results.values = null;
				}
				else
				{
					Uri hostsUri = Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=true&filter=" + Uri.encode(filter.toString()));
					String sort = "Name COLLATE NOCASE ASC";
					hostsCursor = resolver.query(hostsUri, null, null, null, sort);
					results.values = hostsCursor;
				}
				
				results.count = hostsCursor.getCount();
				
				return results;
			}

			@Override
			protected void publishResults(CharSequence filter, FilterResults results)
			{
				// Runs on the main thread; null values make setCursors show the base cursor again.
				setCursors(cursor, (Cursor)results.values);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(RecyclerListView parent, View view, int position, long id)
	{
		if( listener == null )
			return false;
		
		// Negative ids come from header rows, whose item is the group name.
		if( id < 0 )
		{
			String group = (String)adapter.getItem(position);
			return listener.onHeaderLongClick(this, group);
		}
		
		return listener.onItemLongClick(this, id);
	}
	
	@Override
	public void onItemClick(RecyclerListView parent, View view, int position, long id)
	{
		if( listener == null )
			return;
		
		if( id < 0 )
		{
			String group = (String)adapter.getItem(position);
			listener.onHeaderClick(this, group);
		}
		else
			listener.onItemClick(this, id);
	}
	
	public void applyFilter(String filter)
	{
		// Changes only the text; the group restriction stays.
		adapter.filter.filter(filter);
	}
	
	public void setGroupFilter(String group)
	{
		adapter.filter.groupFilter = group;
		// Refiltering with null text also clears any text filter applied before.
		adapter.filter.filter(null);
	}
	
	/**
	 * The fragment ignores onItemClick's and onHeaderClick's return values and returns the
	 * long-click results to RecyclerListView.
	 */
	public interface HostsListener
	{
		public boolean onItemClick(HostsListFragment fragment, long rowId);
		public boolean onItemLongClick(HostsListFragment fragment, long rowId);
		public boolean onHeaderClick(HostsListFragment fragment, String group);
		public boolean onHeaderLongClick(HostsListFragment fragment, String group);
	}
}
