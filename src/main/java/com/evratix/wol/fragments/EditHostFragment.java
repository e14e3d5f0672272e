/*
 * Edits a new or existing host, checks each entry as its value changes, and looks up a MAC address
 * for the entered address. setUri fills the entries from the database or from the default
 * preferences and resets hasChanges. onValueChanged then sets hasChanges and sends each entry's
 * new value to a check for that field. A failed check is recorded in the errors map through
 * showError; showWarning only displays a message and never replaces a recorded error. discover
 * runs a DiscoverTask, cancelling the previous one, and the task writes any MAC it finds into the
 * MAC entry.
 */
package com.evratix.wol.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.main.MainApplication;
import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;
import app.hosts.MacAddress;
import shared.core.wol.network.MacAddressCache;

import com.evratix.widget.BooleanEntryView;
import com.evratix.widget.EditEntryView;
import com.evratix.widget.EntryView;
import com.evratix.widget.EnumEntryView;
import com.evratix.wol.R;
import com.evratix.wol.activities.Preferences;
import com.evratix.wol.providers.HostsProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/** A fragment used to edit a new or existing host */
public class EditHostFragment extends Fragment implements EntryView.OnValueChangeListener, View.OnFocusChangeListener,
    View.OnClickListener {
  public static final Pattern IP_ADDRESS_PATTERN = Pattern
      .compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
  public static final Pattern HOSTNAME_PATTERN = Pattern
      .compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$");
  /**
   * Six hex pairs joined by ':' or '-'. Each separator is matched on its own, so mixed forms such
   * as "00:1A-2B:3C:4D:5E" also match.
   */
  public static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile(
      "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$",
      Pattern.CASE_INSENSITIVE);

  /**
   * Null while a new host is edited; otherwise its last path segment is parsed as the host id in
   * the duplicate-name check.
   */
  public Uri uri = null;
  public EditEntryView nameEntry = null;
  public EditEntryView ipAddressEntry = null;
  public EditEntryView macAddressEntry = null;
  public EditEntryView groupEntry = null;
  public EnumEntryView<Host.Protocol> protocolEntry = null;
  public EditEntryView portEntry = null;
  public BooleanEntryView broadcastEntry = null;
  public EditEntryView secureEntry = null;
  public ImageButton discoverButton = null;

  /**
   * The discovery in progress, if any; discover cancels it before starting a new one.
   */
  public DiscoverTask discoverTask = null;
  /**
   * Set by every value change and cleared by setUri and clearChanged.
   */
  public boolean hasChanges = false;
  /**
   * Keyed by entry view, so each entry holds at most one error. Insertion order is kept, and
   * re-putting a key keeps its place, so getErrorMessages lists errors in the order they first
   * appeared.
   */
  public LinkedHashMap<View, String> errors = new LinkedHashMap<View, String>();


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.edit_host_fragment, container, false);

    nameEntry = root.findViewById(R.id.nameEntry);
    ipAddressEntry = root.findViewById(R.id.ipAddressEntry);
    macAddressEntry = root.findViewById(R.id.macAddressEntry);
    groupEntry = root.findViewById(R.id.groupEntry);
    protocolEntry = root.findViewById(R.id.protocolEntry);
    portEntry = root.findViewById(R.id.portEntry);
    broadcastEntry = root.findViewById(R.id.broadcastEntry);
    secureEntry = root.findViewById(R.id.secureEntry);

    // setup protocol entry
    protocolEntry.populate(Host.Protocol.class, getResources().getTextArray(R.array.protocol_entries));

    // update view content
    setUri(null);

    // attach listeners
    nameEntry.setOnValueChangeListener(this);
    ipAddressEntry.setOnValueChangeListener(this);
    macAddressEntry.setOnValueChangeListener(this);
    groupEntry.setOnValueChangeListener(this);
    protocolEntry.setOnValueChangeListener(this);
    portEntry.setOnValueChangeListener(this);
    broadcastEntry.setOnValueChangeListener(this);
    secureEntry.setOnValueChangeListener(this);
    // Losing focus on this entry can start a discovery on its own (see onFocusChange).
    ipAddressEntry.setOnFocusChangeListener(this);

    // discover button
    discoverButton = root.findViewById(R.id.discoverButton);
    discoverButton.setOnClickListener(this);

    return root;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fragments_EditHostFragment);
    a.recycle();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A running discovery would otherwise finish against views that no longer exist; after cancel
    // its result is dropped, because onPostExecute checks isCancelled.
    if (null != discoverTask) {
      discoverTask.cancel(true);
      discoverTask = null;
    }
  }

  /**
   * Shows the host of the given uri, or default values when the uri is null.
   */
  public void setUri(Uri uri) {
    this.uri = uri;
    Context context = getActivity();

    Host host = null;
    // With a uri the host is loaded from the database. Without one a blank host is built from the
    // default preferences. The port preference is stored as text, so it is parsed, with "9" when
    // it is unset.
    if (null != this.uri) {
      // retrieve data from existing host
      host = HostsDatabaseHelper.queryHost(context, uri);
    } else {
      // use default values
      SharedPreferences prefs = MainApplication.instance.getDefaultPreferences();
      host = new Host();
      host.ipAddress = "";
      host.group = "";
      host.protocol = Preferences.getDefaultProtocol(prefs);
      host.port = Integer.valueOf(prefs.getString("default_port", "9"));
      host.broadcast = prefs.getBoolean("default_broadcast", true);
      host.secure = "";
    }

    // update the views
    if (null != host) {
      nameEntry.setValue(host.name);
      ipAddressEntry.setValue(host.ipAddress);
      {
        // suggest the addresses known to the cache
        Collection<InetAddress> keys = MacAddressCache.getInstance().entries.keySet();
        Iterator<InetAddress> iterator = keys.iterator();
        ArrayList<String> addresses = new ArrayList<String>();
        InetAddress inetAddress = null;
        while (iterator.hasNext()) {
          inetAddress = iterator.next();
          addresses.add(inetAddress.getHostAddress());
        }
        ipAddressEntry.setAutoCompleteValues(addresses);
      }
      // A host without a MAC address leaves the entry with a null value.
      macAddressEntry.setValue(host.macAddress != null ? host.macAddress.toString() : null);
      groupEntry.setValue(host.group);
      {
        // suggest the existing groups
        ArrayList<String> groups = new ArrayList<String>();
        // Every group row is offered as a suggestion. If the cursor has no "Group_" column, each
        // row adds a null.
        Cursor query = getActivity().getContentResolver().query(HostsProvider.GroupColumns.contentUri, null, null, null, null);
        int pos = query.getColumnIndex("Group_");
        while (query.moveToNext()) {
          groups.add((pos != -1) ? query.getString(pos) : null);
        }
        query.close();
        groupEntry.setAutoCompleteValues(groups);
      }
      protocolEntry.setValue(host.protocol);
      portEntry.setValue(Integer.toString(host.port));
      broadcastEntry.setBooleanValue(host.broadcast);
      secureEntry.setValue(host.secure);

      // no more changes for now
      hasChanges = false;
    }
  }

  public void clearChanged() {
    hasChanges = false;
  }

  /**
   * Only errors are listed here; warnings are shown on the entry but never stored.
   */
  public Collection<String> getErrorMessages() {
    return errors.values();
  }

  /**
   * Builds a Host from the raw entry text without checking it. Integer.valueOf throws on an empty
   * or non-numeric port and on values past int range, so this relies on the entries having passed
   * their checks first, that is, hasErrors() returning false.
   */
  public Host getEnteredHost() {
    Host host = new Host();
    host.name = nameEntry.getStringValue();
    host.ipAddress = ipAddressEntry.getStringValue();
    host.macAddress = new MacAddress(macAddressEntry.getStringValue());
    host.group = groupEntry.getStringValue();
    host.protocol = protocolEntry.getEnumValue();
    host.port = Integer.valueOf(portEntry.getStringValue());
    host.broadcast = broadcastEntry.getBooleanValue();
    host.secure = secureEntry.getStringValue();
    return host;
  }

  public boolean hasChanges() {
    return hasChanges;
  }

  /**
   * True while any entry has a recorded error; a duplicate name or a missing group is only a
   * warning and does not count.
   */
  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.discoverButton: {
        // Uses whatever text the entry holds. The ipAddress branch of onValueChanged disables the
        // button when that text is neither an IP nor a hostname, and DiscoverTask disables it
        // while a lookup runs.
        this.discover(ipAddressEntry.getStringValue());
        break;
      }
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (v.getId()) {
      case R.id.ipAddressEntry: {
        // Automatic discovery starts only for a dotted-quad IP when focus leaves the entry; a
        // hostname is looked up only through the button.
        if (!hasFocus) {
          String ipAddress = ipAddressEntry.getStringValue();
          if (IP_ADDRESS_PATTERN.matcher(ipAddress).matches()) {
            this.discover(ipAddress);
          }
        }
        break;
      }
    }
  }

  @Override
  public void onValueChanged(View view, Object value) {
    int id = view.getId();

    // Any change counts, even one that sets the same value again.
    hasChanges = true;

    switch (id) {
      case R.id.nameEntry: {
        String name = (String) value;
        boolean hasError = false;

        if (TextUtils.isEmpty(name)) {
          hasError = true;

          // name can't be empty
          showError(nameEntry, hasError, getString(R.string.error_empty_name));
        } else {
          // remove old error message
          showError(nameEntry, false, null);

          // check that this name is unique
          long hostId = (null == uri) ? 0 : Long.valueOf(uri.getLastPathSegment());

          // query for a host with the same name
          Cursor query = getActivity().getContentResolver().query(HostsProvider.HostColumns.contentUri,
              new String[] { "_id" }, "Name = ? AND _id <> ?",
              new String[] { name, Long.toString(hostId) }, null);

          // update warning
          hasError = (query.getCount() > 0);
          if (hasError) {
            showWarning(nameEntry, hasError, getString(R.string.warning_duplicated_name));
          }

          query.close();
        }
        break;
      }
      case R.id.ipAddressEntry: {
        String ipAddress = (String) value;
        boolean hasError = false;

        if (TextUtils.isEmpty(ipAddress)) {
          hasError = true;

          // ip address can't be empty
          showError(ipAddressEntry, hasError, getString(R.string.error_empty_ip_address));
        } else {
          boolean matchIP = IP_ADDRESS_PATTERN.matcher(ipAddress).matches();
          boolean matchHostname = HOSTNAME_PATTERN.matcher(ipAddress).matches();

          // enable discover button if either IP or hostname is ok
          discoverButton.setEnabled(matchIP || matchHostname);

          // check for possible errors
          hasError = !(matchIP || matchHostname);
          showError(ipAddressEntry, hasError, getString(R.string.error_invalid_ip_address));
        }
        break;
      }
      case R.id.macAddressEntry: {
        String macAddress = (String) value;
        boolean hasError = false;

        // Empty text and text that fails MAC_ADDRESS_PATTERN are both recorded errors, each with
        // its own message.
        if (TextUtils.isEmpty(macAddress)) {
          hasError = true;

          // mac address can't be empty
          showError(macAddressEntry, hasError, getString(R.string.error_empty_mac_address));
        } else {
          // check if mac address is valid
          hasError = !MAC_ADDRESS_PATTERN.matcher(macAddress).matches();
          showError(macAddressEntry, hasError, getString(R.string.error_invalid_mac_address));
        }
        break;
      }
      case R.id.groupEntry: {
        String groupName = (String) value;
        boolean hasWarning = false;

        // Both cases here only warn: an empty name means the default group, and a name with no
        // matching row means the group will be created. The group entry never gets a recorded
        // error.
        if (TextUtils.isEmpty(groupName)) {
          hasWarning = true;

          // display default group warning
          showWarning(groupEntry, hasWarning,
              getString(R.string.warning_using_default_group, getString(R.string.default_group)));
        } else {
          // check that this group exists
          Cursor query = getActivity().getContentResolver().query(HostsProvider.GroupColumns.contentUri,
              new String[] { "_id" },
              "Group_ = ?",
              new String[] { groupName }, null);

          hasWarning = (query.getCount() == 0);
          if (hasWarning) {
            // display create group warning if group doesn't exist
            showWarning(groupEntry, hasWarning, getString(R.string.warning_creating_group, groupName));
          } else {
            // remove warning message if group exists
            showWarning(groupEntry, false, null);
          }

          query.close();
        }
        break;
      }
      case R.id.secureEntry: {
        String secureCode = (String) value;

        // Only length is checked. Any text of six characters or fewer passes, including an empty
        // one.
        boolean hasError = (secureCode.length() > 6);
        showError(secureEntry, hasError, getString(R.string.error_invalid_secure_on));
        break;
      }
      case R.id.protocolEntry: {
        // Broadcast can be edited only when the protocol is UDP or BOTH; any other value disables
        // the entry.
        boolean canEnable = (value.equals(Host.Protocol.UDP) || value.equals(Host.Protocol.BOTH));
        broadcastEntry.setEnabled(canEnable);
        break;
      }
      case R.id.portEntry: {
        String portString = (String) value;
        boolean hasError = false;

        if (TextUtils.isEmpty(portString)) {
          hasError = true;

          // port can't be empty
          showError(portEntry, hasError, getString(R.string.error_empty_port));
        } else {
          // Parsing as long lets values past int range, e.g. "3000000000", reach the range check;
          // the valid range is 1 to 65535. Non-numeric text, such as a lone sign, counts as 0.
          long port = 0;
          try {
            port = Long.valueOf(portString);
          } catch (NumberFormatException e) {
          }

          // port must be in the valid range
          hasError = port < 1 || port > 65535;

          // update view
          showError(portEntry, hasError, getString(R.string.error_invalid_port));
        }

        break;
      }
    }

  }

  /**
   * A new task is made each time because an AsyncTask can run only once. The replaced task is
   * cancelled, so only the latest lookup updates the views.
   */
  public final void discover(String target) {
    if (null != discoverTask) {
      discoverTask.cancel(true);
    }

    discoverTask = new DiscoverTask();
    discoverTask.execute(target);
  }

  /**
   * Keeps the errors map in step with what the entry shows. A caller that also calls showWarning
   * for the same view must call this first, because showWarning reads the map.
   */
  public final void showError(EditEntryView view, boolean hasError, String errorMessage) {
    if (hasError) {
      // add error message to hash table
      view.showErrorResource(errorMessage, R.drawable.indicator_input_error);
      errors.put(view, errorMessage);
    } else {
      // clear error message
      view.setError(null);
      errors.remove(view);
    }
  }

  /**
   * Only changes what is displayed and never touches the errors map. If the view has a recorded
   * error, the call does nothing, even when asked to clear the display.
   */
  public final void showWarning(EditEntryView view, boolean hasError, String errorMessage) {
    // warning is not displayed if there is an error message
    if (null != errors.get(view)) {
      return;
    }

    // display warning message
    if (hasError) {
      view.showErrorResource(errorMessage, R.drawable.indicator_input_warning);
    } else {
      view.setError(null);
    }
  }


  /**
   * Takes the address text, returns the resolved MAC or null, and runs its pre and post steps on
   * the UI thread.
   */
  public class DiscoverTask extends AsyncTask<String, Void, MacAddress> {
    /**
     * Kept so onPostExecute can name the address in its toast.
     */
    public String address = null;

    public DiscoverTask() {

    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();

      // The button icon is animated, if it is Animatable, and disabled for the length of the
      // lookup. A focus change can still start another discovery meanwhile.
      Drawable drawable = discoverButton.getDrawable();
      if (drawable instanceof Animatable) {
        ((Animatable) drawable).start();
      }

      discoverButton.setEnabled(false);
    }

    @Override
    public MacAddress doInBackground(String... params) {
      // argument is the ip address
      address = params[0];
      MacAddress mac = null;

      try {
        // Resolves a hostname by name lookup or parses a literal IP. An unknown host throws and
        // ends up as a null result below.
        InetAddress ipAddress = InetAddress.getByName(address);

        // retrieve mac address
        MacAddressCache macResolver = MacAddressCache.getInstance();

        // try to get address from cache
        mac = macResolver.lookup(ipAddress);

        // if we couldn't find it, try pinging it first
        if (null == mac) {
          // The reachability result is ignored; the probe, as long as the ping timeout, only
          // comes before the cache is reloaded and queried again.
          int timeout = Preferences.getPingTimeout(MainApplication.instance.getDefaultPreferences()) * 1000;

          // native reachability check
          ipAddress.isReachable(timeout);

          // reload the cache
          macResolver.reload();

          // trying again after the workaround
          mac = macResolver.lookup(ipAddress);
        }
      } catch (Exception e) {
        // no mac address on failure
      }

      // Null when the cache has no entry even after the reload, or when any step threw.
      return mac;
    }

    @Override
    public void onPostExecute(MacAddress result) {
      super.onPostExecute(result);

      Toast toast = null;

      // A successful lookup fills the MAC entry and shows a short toast; a failed one shows a long
      // toast. In both cases the button is enabled again and its animation stopped.
      if (!isCancelled()) {
        if (null != result) {
          macAddressEntry.setValue(result.toString());

          // display discovered text toast
          toast = Toast.makeText(getActivity(),
              getString(R.string.mac_address_discovered, address, result.toString()),
              Toast.LENGTH_SHORT);
        } else {
          // display unknown mac address toast
          toast = Toast.makeText(getActivity(),
              getString(R.string.mac_address_not_discovered, address),
              Toast.LENGTH_LONG);
        }

        toast.show();
        discoverButton.setEnabled(true);
        Drawable drawable = discoverButton.getDrawable();
        if (drawable instanceof Animatable) {
          ((Animatable) drawable).stop();
        }
      }
    }

  }

}
