/*
 * Shows one group of hosts: its name, and a child hosts list filtered to that group, with menu
 * actions to wake or ping the group and to start creating a shortcut. The group uri is read from
 * the "groupUri" argument in onCreate, and setUri writes it back there so it survives recreation.
 * The uri's last path segment is taken as the group name. onCreateView must find the child list
 * before calling setUri, because setUri applies the group filter to that list.
 */
package com.evratix.wol.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.main.MainApplication;
import app.dialog.AsyncTaskProgressDialogFragment;
import app.hosts.WakeTask;

import com.evratix.widget.EntryView;
import com.evratix.wol.R;
import com.evratix.wol.activities.CreateShortcut;

/** A fragment showing a group of hosts */
public class GroupFragment extends Fragment {

  public Uri uri = null;
  public String groupName = null;
  public EntryView nameEntry = null;
  public HostsListFragment hostsList = null;
  /**
   * Held here because the child list may not exist yet when the listener is set.
   */
  public HostsListFragment.HostsListener listener = null;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.group_fragment, container, false);
    FragmentManager fm = getChildFragmentManager();

    // get entries
    nameEntry = root.findViewById(R.id.nameEntry);
    // Found in the child fragment manager under R.id.hosts; setUri and setListener both use this
    // reference once it is set.
    hostsList = (HostsListFragment) fm.findFragmentById(R.id.hosts);
    hostsList.setListener(listener);

    // update views
    this.setUri(uri);

    // enable menu
    this.setHasOptionsMenu(true);

    return root;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if(null != args) {
      // onCreate runs before onCreateView, so the setUri(uri) call there sees the uri restored
      // here.
      uri = (Uri) args.getParcelable("groupUri");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.menu_group_wake: {
        this.wakeGroup();
        break;
      }
      case R.id.menu_group_ping: {
        this.pingGroup();
        break;
      }
      case R.id.menu_group_create_shortcut: {
        this.createShortcut();
        break;
      }
    }

    return false;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.group_menu, menu);
  }


  public void pingGroup() {
    // create arguments bundle
    Bundle args = new Bundle();

    String title = getString(R.string.ping) + " " + groupName;
    // The dialog's title and message keys are the decimal text of its styleable indices.
    args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_android_title), title);

    String message = getString(R.string.ping_message);
    args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_message) ,message);

    // execute task
    AsyncTaskProgressDialogFragment fragment = new AsyncTaskProgressDialogFragment();
    fragment.setStyle(DialogFragment.STYLE_NORMAL, MainApplication.instance.getDefaultTheme());
    // A fresh bundle is attached first so that getArguments() is non-null for putAll.
    fragment.setArguments(new Bundle());
    fragment.getArguments().putAll(args);
    fragment.show(getFragmentManager(), "ping_task");
    // The same task type serves both actions: false here and true in wakeGroup. Both run on the
    // group's uri and name.
    fragment.startTask(new WakeTask(uri, false, groupName));
  }

  public void wakeGroup() {
    // create arguments bundle
    Bundle args = new Bundle();

    String title = getString(R.string.wake) + " " + groupName;
    args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_android_title), title);

    String message = getString(R.string.wake_message);
    args.putString(Integer.toString(R.styleable.app_dialog_AsyncTaskProgressDialog_message) ,message);

    // execute task
    AsyncTaskProgressDialogFragment fragment = new AsyncTaskProgressDialogFragment();
    fragment.setStyle(DialogFragment.STYLE_NORMAL, MainApplication.instance.getDefaultTheme());
    fragment.setArguments(new Bundle());
    fragment.getArguments().putAll(args);
    fragment.show(getFragmentManager(), "wake_task");
    fragment.startTask(new WakeTask(uri, true, groupName));
  }

  public void createShortcut() {
    Class<?> activity = CreateShortcut.class;
    // The group uri becomes the intent data of the shortcut activity, started with request code 0.
    Context context = getActivity();

    // create new intent to start activity
    Intent intent = new Intent(context, activity);

    // modify uri
    intent.setData(this.uri);

    // execute activity for result
    this.startActivityForResult(intent, 0);
  }

  /**
   * Sets the uri of the group and shows its name and hosts.
   */
  public void setUri(Uri uri) {
    // make sure we retain it over configuration changes
    Bundle args = getArguments();
    // Without arguments, the uri is kept only in the field and is lost if the fragment is
    // recreated.
    if(null != args) {
      args.putParcelable("groupUri", uri);
    }

    Context context = getActivity();

    this.uri = uri;

    // Before attachment only the uri is stored. A null uri keeps the previous groupName, and
    // nothing is shown until some name is known. Once an activity is present, nameEntry and
    // hostsList must already exist, as they do when this runs from onCreateView.
    if(null != context) {
      // retrieve group name
      if(null != uri) {
        groupName = uri.getLastPathSegment();
      }

      // exit now if we don't have the information to show
      if(null == groupName) {
        return;
      }

      // update the views
      if(null != groupName) {
        nameEntry.setValue(groupName);
        // The filter is the same last path segment shown as the name.
        hostsList.setGroupFilter(groupName);
      }
    }
  }


  /**
   * Before onCreateView the child list does not exist yet, so only the field is stored, and
   * onCreateView hands it on.
   */
  public void setListener(HostsListFragment.HostsListener listener) {
    this.listener = listener;
    if(null != hostsList) {
      hostsList.setListener(this.listener);
    }
  }
}
