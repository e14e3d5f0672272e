/*
 * Adds item click and long-click callbacks to RecyclerView, delivered through a view holder that
 * the adapter attaches to each item view when it binds it. setAdapter stores this view in the
 * adapter so that holders can reach the listeners held here. The adapter builds and binds rows for
 * the hosts list: it casts itself to HostsListFragment.HostsAdapter, inflates a group or host
 * layout according to view type, and fills each row from that adapter's cursor. Each host's cached
 * status is shown as a drawable state.
 */
package com.evratix.widget;

import android.content.ContentUris;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evratix.wol.WOL;
import com.evratix.wol.fragments.HostsListFragment;
import com.evratix.wol.providers.HostsProvider;


public class RecyclerListView extends RecyclerView
{
    public static interface OnItemClickListener
    {
        public void onItemClick(RecyclerListView listView, View view, int position, long id);
    }

    public static interface OnItemLongClickListener
    {
        public boolean onItemLongClick(RecyclerListView listView, View view, int position, long id);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static abstract class RecyclerListAdapter extends RecyclerView.Adapter
    {
        public RecyclerListView recyclerView;

        // Forwards clicks on its item view to the listeners currently set on the owning
        // RecyclerListView.
        public class ItemViewHolder
        extends ViewHolder
        implements View.OnClickListener, View.OnLongClickListener
        {
            public ItemViewHolder(View itemView)
            {
                super(itemView);
            }

            @Override
            public void onClick(View view)
            {
                OnItemClickListener listener = RecyclerListAdapter.this.recyclerView.onItemClickListener;

                // getAdapterPosition gives -1 when the holder is no longer tied to an adapter
                // position.
                if (listener != null)
                    listener.onItemClick(RecyclerListAdapter.this.recyclerView, this.itemView, this.getAdapterPosition(), this.getItemId());
            }

            @Override
            public boolean onLongClick(View view)
            {
                OnItemLongClickListener longListener = RecyclerListAdapter.this.recyclerView.onItemLongClickListener;
                // With no listener set, returning false leaves the long click unconsumed.
                if (longListener == null)
                    return false;

                return longListener.onItemLongClick(RecyclerListAdapter.this.recyclerView, this.itemView, this.getAdapterPosition(), this.getItemId());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Item views are built for the hosts list adapter
            HostsListFragment.HostsAdapter hostsAdapter = (HostsListFragment.HostsAdapter)this;
            // The cast above throws ClassCastException for any adapter that is not a
            // HostsListFragment.HostsAdapter.
            LayoutInflater inflater = LayoutInflater.from(hostsAdapter.context);
            View itemView = null;

            // View type 0 is a group row and 1 is a host row, matching the branches in
            // onBindViewHolder.
            switch (viewType)
            {
                case 0: itemView = inflater.inflate(com.evratix.wol.R.layout.group_listitem, parent, false); break;
                case 1: itemView = inflater.inflate(com.evratix.wol.R.layout.host_listitem, parent, false); break;
            }

            // The tag caches the row's child views so binding does not search for them each time;
            // a lookup for an id that the layout lacks stores null.
            HostsListFragment.HostsAdapter.ViewTag tag = hostsAdapter.new ViewTag();
            tag.nameTextView = (TextView)itemView.findViewById(com.evratix.wol.R.id.nameTextView);
            tag.statusImageView = (ImageView)itemView.findViewById(com.evratix.wol.R.id.hostStatusImageView);
            tag.descriptionTextView = (TextView)itemView.findViewById(com.evratix.wol.R.id.descriptionTextView);
            itemView.setTag(tag);

            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            // Listeners are attached only if they are set on the recycler view at bind time, so
            // rows bound earlier pick up a change only when they are bound again.
            itemViewHolder.itemView.setOnClickListener((this.recyclerView.onItemClickListener != null) ? itemViewHolder : null);
            itemViewHolder.itemView.setOnLongClickListener((RecyclerListView.getLongClickListener(this.recyclerView) != null) ? itemViewHolder : null);

            View itemView = itemViewHolder.itemView;
            int viewType = itemViewHolder.getItemViewType();

            // Item views are bound from the hosts list adapter's cursor
            HostsListFragment.HostsAdapter hostsAdapter = (HostsListFragment.HostsAdapter)this;
            // The cursor is moved to the adapter position before any column is read, so every read
            // below comes from that row.
            hostsAdapter.displayCursor.moveToPosition(position);
            HostsListFragment.HostsAdapter.ViewTag tag = (HostsListFragment.HostsAdapter.ViewTag)itemView.getTag();

            if (viewType == 0)
            {
                String groupName = hostsAdapter.displayCursor.getString(hostsAdapter.groupNameColumnIndex);
                tag.nameTextView.setText(groupName);
            }
            else if (viewType == 1)
            {
                long id = hostsAdapter.displayCursor.getLong(hostsAdapter.idColumnIndex);
                String name = hostsAdapter.displayCursor.getString(hostsAdapter.nameColumnIndex);
                String description = hostsAdapter.displayCursor.getString(hostsAdapter.descriptionColumnIndex);
                tag.nameTextView.setText(name);
                tag.descriptionTextView.setText(description);

                // The cache is keyed by the host's content URI with its id appended, so id 7 gives
                // the host URI ending in /7; a null result means nothing is cached.
                Boolean status = WOL.getInstance().getCachedResult(ContentUris.withAppendedId(HostsProvider.HostColumns.contentUri, id), null);
                int[] state;

                // null shows the unknown state, true shows on and false shows off.
                if (status == null)
                    state = new int[] { com.evratix.wol.R.attr.state_unknown };
                else if (status)
                    state = new int[] { com.evratix.wol.R.attr.state_on };
                else
                    state = new int[] { com.evratix.wol.R.attr.state_off };

                // false replaces the image's state set instead of merging it with the current one.
                tag.statusImageView.setImageState(state, false);
            }
        }
    }

    public RecyclerListView.OnItemClickListener onItemClickListener;
    public RecyclerListView.OnItemLongClickListener onItemLongClickListener;

    public RecyclerListView(Context context)
    {
        this(context, null, 0);
    }

    public RecyclerListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RecyclerListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * As an overload rather than an override, only calls through this signature store the
     * back-reference; holders read the listeners through it, so it must be set before any item is
     * bound.
     */
    public void setAdapter(RecyclerListAdapter adapter)
    {
        if (adapter != null)
            adapter.recyclerView = this;

        super.setAdapter(adapter);
    }

    /**
     * Static accessor for the long-click listener, read by the adapter in onBindViewHolder.
     */
    public static RecyclerListView.OnItemLongClickListener getLongClickListener(RecyclerListView listView)
    {
        return listView.onItemLongClickListener;
    }

    public void setOnItemClickListener(RecyclerListView.OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerListView.OnItemLongClickListener listener)
    {
        this.onItemLongClickListener = listener;
    }
}
