package com.evratix.wol.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;

import com.evratix.widget.EditEntryView;
import com.evratix.widget.SpinnerEntryView;
import com.evratix.wol.R;
import com.evratix.wol.WOL;
import com.evratix.wol.activities.Main;
import com.evratix.wol.providers.HostsProvider;

/** A fragment used to create a shortcut to a host or group on the launcher */
public class CreateShortcutFragment extends Fragment {

  /** A listener notified when a shortcut has been created */
  public static interface ShortcutListener {
    public void onShortcutCreated(Fragment source, ShortcutInfoCompat shortcut);
  }

  /**
   * Wraps an action code for the spinner: 0 is Wake, 1 is Ping and 2 is View; toString of any
   * other code returns null.
   */
  public static final class ShortcutAction {
    public int action = 0;

    public ShortcutAction(int action) {
      this.action = action;
    }

    /**
     * Two actions are equal when their codes match, whatever instance the spinner holds.
     */
    @Override
    public boolean equals(Object o) {
      if (o instanceof ShortcutAction) {
        ShortcutAction sa = (ShortcutAction) o;
        return (this.action == sa.action);
      } else {
        return super.equals(o);
      }
    }

    /**
     * ArrayAdapter shows this text in the spinner, and it also prefixes the shortcut label and id.
     */
    @Override
    public String toString() {
      String result = null;

      switch(action) {
        case 0:
          result = "Wake";
          break;
        case 1:
          result = "Ping";
          break;
        case 2:
          result = "View";
          break;
      }

      return result;
    }
  }

  /**
   * Read from the "uri" argument in onCreate and written back there by setUri.
   */
  public Uri uri = null;
  public String label = null;
  public EditEntryView nameEntry = null;
  public SpinnerEntryView actionEntry = null;
  public ShortcutListener listener = null;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.create_shortcut_fragment, container, false);

    // get entries
    nameEntry = root.findViewById(R.id.nameEntry);
    actionEntry = root.findViewById(R.id.actionEntry);

    // change name icon
    ImageView image_icon = (ImageView) nameEntry.findViewById(R.id.fusion__image_view_widget);
    image_icon.setImageResource(R.drawable.ic_host_shortcut);

    // populate spinner
    ArrayAdapter<ShortcutAction> actionAdapter = new ArrayAdapter<CreateShortcutFragment.ShortcutAction>(
        getActivity(), android.R.layout.simple_spinner_item,
        new ShortcutAction[] { new ShortcutAction(0), new ShortcutAction(1), new ShortcutAction(2) });
    actionAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    actionEntry.setSpinnerAdapter(actionAdapter);
    actionEntry.setValue(0);

    // update views
    this.setUri(uri);

    // enable menu
    this.setHasOptionsMenu(true);

    return root;
  }

  /**
   * Runs before onCreateView, so the uri saved by setUri is restored before the views are filled.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if(null != args) {
      uri = (Uri) args.getParcelable("uri");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.menu_shortcut_create: {
        Context context = getContext();
        Application application = WOL.getInstance();
        Intent shortcutIntent = null;
        IconCompat icon = null;
        boolean showLabel = true;
        String shortcutLabel = "";
        ShortcutAction action = (ShortcutAction) actionEntry.getValue();

        // get global shortcut properties
        shortcutLabel = nameEntry.getStringValue();
        // View shortcuts keep the bare name; Wake and Ping get the action in front, e.g. "Wake
        // Office".
        showLabel = (action.action != 2);
        if (showLabel)
          shortcutLabel = action.toString() + " " + shortcutLabel;
        // The builder refuses an empty label: the name entry shows the error instead.
        if (TextUtils.isEmpty(shortcutLabel)) {
          nameEntry.setError(getString(R.string.error_empty_name));
          break;
        }

        // create shortcut intent
        switch(action.action) {
          case 0:
            shortcutIntent = new Intent("com.evratix.wol.Main.actions.WAKE");
            break;
          case 1:
            shortcutIntent = new Intent("com.evratix.wol.Main.actions.PING");
            break;
          case 2:
            shortcutIntent = new Intent(Intent.ACTION_VIEW);
            break;
          default:
            shortcutIntent = new Intent(Intent.ACTION_MAIN);
            break;
        }
        // The explicit class sends the custom WAKE and PING actions only to Main, never to another
        // app.
        shortcutIntent.setClassName(application.getPackageName(), Main.class.getName());
        // The uri must be set here: the id below reads its last segment, e.g. "Ping-12", so there
        // is one shortcut per action and target.
        shortcutIntent.setData(uri);

        // clear task and show it
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // shortcut icon
        icon = IconCompat.createWithResource(application, R.drawable.ic_host_shortcut);

        // unique id of the shortcut (the last path segment is a host id or a group name)
        String shortcutUniqueId = action.toString()+"-"+uri.getLastPathSegment();

        // throws if there is no intent
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutUniqueId)
            .setIntents(new Intent[] { shortcutIntent })
            .setShortLabel(shortcutLabel)
            .setIcon(icon)
            .build();

        // The listener is optional; without one the shortcut is built and then dropped.
        if(null != listener) {
          listener.onShortcutCreated(this, shortcut);
        }

        break;
      }
    }

    // Returns false even when the item was handled.
    return false;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.create_shortcut_menu, menu);
  }


  /**
   * Sets the uri of the host or group the shortcut points to and shows its name.
   */
  public void setUri(Uri uri) {
    // make sure we retain it over configuration changes
    Bundle args = getArguments();
    // Without an arguments bundle the uri is only kept in the field and is lost on recreation.
    if(null != args) {
      args.putParcelable("uri", uri);
    }

    Context context = getActivity();
    this.uri = uri;

    // Before attach there is no activity; only the field is stored, and onCreateView calls this
    // again.
    if(null != context) {
      // retrieve some defaults
      if(null != uri) {
        // HOST_BY_ID loads a host and shows its name; GROUP_BY_NAME shows the last path segment.
        // Any other match leaves label as it was.
        switch(HostsProvider.matchUri(this.uri)) {
          case HostsProvider.HOST_BY_ID: {
            Host host = HostsDatabaseHelper.queryHost(context, uri);
            label = host.name;
            break;
          }
          case HostsProvider.GROUP_BY_NAME: {
            label = uri.getLastPathSegment();
            break;
          }
        }
      }

      // exit now if we don't have the information to show
      if(null == label) {
        // Nothing is shown until a label is known, so the name entry keeps its text.
        return;
      }

      // update the views
      if(null != label) {
        nameEntry.setValue(label);
      }
    }
  }

  public void setShortcutListener(ShortcutListener listener) {
    this.listener = listener;
  }
}
