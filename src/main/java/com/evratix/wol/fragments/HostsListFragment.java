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
import androidx.loader.app.LoaderManagerImpl;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evratix.widget.RecyclerListView;
import com.evratix.wol.R;
import com.evratix.wol.providers.HostsProvider;

import java.lang.reflect.Modifier;

/**
 * Lists hosts from the provider with group header rows, loaded by a CursorLoader with id 1. Clicks
 * are forwarded to a HostsListener, and header rows carry negative ids.
 */
public class HostsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecyclerListView.OnItemClickListener, RecyclerListView.OnItemLongClickListener
{
	private TextView emptyView = null;
	private RecyclerListView hostsList = null;
	private ProgressBar progressBar = null;
	private HostsListAdapter adapter = null;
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
		adapter = new HostsListAdapter(activity);
		hostsList.setAdapter(adapter);
		hostsList.setOnItemClickListener(this);
		hostsList.setOnItemLongClickListener(this);
		
		// The list stays disabled behind the spinner until onLoadFinished delivers the first
		// cursor.
		progressBar.setVisibility(View.VISIBLE);
		hostsList.setEnabled(false);
		
		// Create the hosts loader, or reattach to the existing one
		LoaderManagerImpl loaderManager = (LoaderManagerImpl)getLoaderManager();
		// Re-entrant creation and calls off the main thread are rejected, as initLoader does.
		if( loaderManager.b_4.d() )
			throw new IllegalStateException("Called while creating a loader");
		if( Looper.getMainLooper() != Looper.myLooper() )
			throw new IllegalStateException("initLoader must be called on the main thread");
		LoaderManagerImpl.LoaderInfo info = loaderManager.b_4.a(1);
		if( info == null )
		{
			LoaderManagerImpl.LoaderInfo newInfo;
			try
			{
				loaderManager.b_4.f();
				Loader loader = onCreateLoader(1, (Bundle)null);
				if( loader == null )
					throw new IllegalArgumentException("Object returned from onCreateLoader must not be null");
				// A non-static inner class holds a reference to this fragment and would outlive it
				// with the loader, so such loaders are refused. CursorLoader is top-level and
				// passes.
				if( loader.getClass().isMemberClass() && !Modifier.isStatic(loader.getClass().getModifiers()) )
				{
					String message = "Object returned from onCreateLoader must not be a non-static inner member class: " + loader;
					throw new IllegalArgumentException(message);
				}
				newInfo = new LoaderManagerImpl.LoaderInfo<>(1, null, loader, null);
				loaderManager.b_4.a(1, newInfo);
			}
			finally
			{
				// This runs even when onCreateLoader or the checks throw, matching the call made
				// before the try.
				loaderManager.b_4.c();
			}
			// The callback is set only after registration ends, for a new or a reused loader
			// alike, so results reach these newly created views.
			newInfo.setCallback(loaderManager.a_5, this);
		}
		else
			info.setCallback(loaderManager.a_5, this);
		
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
				// Case-insensitive sort, so "alpha" comes before "Beta".
				String sort = "Name COLLATE NOCASE ASC";
				AsyncTaskLoader<Cursor> cursorLoader = new CursorLoader(getActivity(), hostsUri, null, null, null, sort);
				// Throttle reloads to one every 500 ms
				cursorLoader.l = 500L;
				cursorLoader.n = new Handler();
				loader = cursorLoader;
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		switch(loader.a_5)
		{
			case 1:
				// The empty text shows for a null cursor or for zero rows.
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
		switch(loader.a_5)
		{
			case 1:
				emptyView.setVisibility(View.VISIBLE);
				adapter.setCursor((Cursor)null);
			break;
		}
	}
	
	public void setListener(HostsListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * cursor is the loader's full list. displayCursor is what is shown: either that same cursor or
	 * a filtered query result. Rows with a null _id are group headers.
	 */
	protected class HostsListAdapter extends RecyclerListView.RecyclerListAdapter implements Filterable
	{
		private final Context context;
		private final GroupFilter filter = new GroupFilter();
		private Cursor cursor = null;
		private Cursor displayCursor = null;
		private int idColumn = -1;
        private int nameColumn = -1;
        private int ipColumn = -1;
        private int groupColumn = -1;
		
		protected class HostsItemHolder
		{
			public TextView nameView;
			public TextView ipView;
			public ImageView iconView;
		}

		public HostsListAdapter(Context context)
		{
			this.context = context;
			setHasStableIds(true);
			setCursor((Cursor)null);
		}
		
		/**
		 * While a group filter is set, a new base cursor is re-filtered instead of shown. The
		 * filter runs asynchronously, so the display updates later.
		 */
		public void setCursor(Cursor newCursor)
		{
			if( TextUtils.isEmpty(filter.groupFilter))
				setCursors(newCursor, null);
			else
			{
				cursor = newCursor;
				filter.filter(null);
			}
			
			b_4.b();
		}
		
		private void setCursors(Cursor newCursor, Cursor newDisplayCursor)
		{
			// The old display cursor is closed unless it is kept as the base or the display
			// cursor.
			if( displayCursor != null && displayCursor != newCursor && displayCursor != newDisplayCursor ) 
				displayCursor.close();
			
			cursor = newCursor;
			displayCursor = newDisplayCursor != null ? newDisplayCursor : newCursor;
	        
	        if( displayCursor != null )
	        {
	        	// Indices are re-read for each cursor, because filtered queries may differ. A
	        	// missing column gives -1.
	        	idColumn = displayCursor.getColumnIndex(BaseColumns._ID); 
		        nameColumn = displayCursor.getColumnIndex("Name");
		        ipColumn = displayCursor.getColumnIndex("IpAddress");
		        groupColumn = displayCursor.getColumnIndex("Group_");
	        }
	        
	        b_4.b();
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
			// Headers get negative ids from their position: position 0 gives -1 and position 3
			// gives -4. The click handlers treat id < 0 as a header.
			return displayCursor.isNull(idColumn) ? -position - 1 : displayCursor.getLong(idColumn);
		}

		@Override
		public int getItemViewType(int position)
		{
			displayCursor.moveToPosition(position);
			return displayCursor.isNull(idColumn) ? 0 : 1;
		}

		public Object getItem(int position)
		{
			displayCursor.moveToPosition(position);
			// Returns the group name for a header, or the shared cursor moved to that row, which
			// stays valid only until the next move.
			return displayCursor.isNull(idColumn) ? displayCursor.getString(groupColumn) : displayCursor;
		}

		@Override
		public Filter getFilter()
		{
			return filter;
		}
		
		private class GroupFilter extends Filter
		{
			private String groupFilter = null;
			
			@Override
			protected FilterResults performFiltering(CharSequence filter)
			{
				FilterResults results = new FilterResults();
				ContentResolver resolver = context.getContentResolver();
				
				Cursor hostsCursor;
				if( !TextUtils.isEmpty(groupFilter) )
				{
					Uri hostsUri = Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=false&filter=" + (TextUtils.isEmpty(filter) ? "" : filter));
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
					Uri hostsUri = Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=true&filter=" + filter);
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
				// The base cursor is always kept. Null values fall back to displaying it.
				setCursors(cursor, (Cursor)results.values);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(RecyclerListView parent, View view, int position, long id)
	{
		if( listener == null )
			return false;
		
		// Negative ids come only from header rows, as getItemId assigns them.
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
		adapter.filter.filter(filter);
	}
	
	/**
	 * Refiltering with null drops any earlier text filter. A null or empty group returns to the
	 * full list.
	 */
	public void setGroupFilter(String group)
	{
		adapter.filter.groupFilter = group;
		adapter.filter.filter(null);
	}
	
	public interface HostsListener
	{
		public boolean onItemClick(HostsListFragment fragment, long rowId);
		public boolean onItemLongClick(HostsListFragment fragment, long rowId);
		public boolean onHeaderClick(HostsListFragment fragment, String group);
		public boolean onHeaderLongClick(HostsListFragment fragment, String group);
	}
}
