package app.hosts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog.AsyncTaskProgressDialogFragment;
import app.net.MagicPacket;

import com.evratix.wol.R;
import com.evratix.wol.WOL;
import com.evratix.wol.activities.Preferences;
import com.evratix.wol.providers.HostsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs in the background behind a progress dialog. It checks that a network is connected, then
 * collects the hosts named by the uri, then optionally sends each one a magic packet. It then
 * pings them until they answer or the timeout runs out, and returns a map from host uri to
 * reachability.
 */
public class WakeTask extends AsyncTaskProgressDialogFragment.ProgressTask
{
	/**
	 * Read from the "use_system_ping" preference, which defaults to true; it makes each Pinger run
	 * the ping command instead of InetAddress.isReachable.
	 */
	public final boolean useSystemPing;
	
	public final Uri uri;
	public final boolean wake;
	public final String host;
	/**
	 * Milliseconds: the preference holds seconds, so 5 becomes 5000. A value of zero skips pinging
	 * and leaves every host's status unknown.
	 */
	public final int timeout;
	
	public final WOL wol = WOL.getInstance();

	public WakeTask(Uri uri, boolean wake, String host)
	{
		this.uri = uri;
		this.wake = wake;
		this.host = host;

		SharedPreferences preferences = wol.getDefaultPreferences();
		timeout = Preferences.getPingTimeout(preferences) * 1000;
		useSystemPing = preferences.getBoolean("use_system_ping", true);
	}
	
	/**
	 * Per-host state for one run. While reachable is null the outcome is still open. A non-null
	 * pinger means the host is still being polled, and future holds the attempt now running.
	 */
	public static class Target
	{
		public Uri uri;
		public Host device;
		public Boolean reachable;
		public String status;
		public Callable<Boolean> pinger;
		public Future<Boolean> future;
	}
	
	@Override
	public Object doInBackground(Object[] params)
	{
		progressValues.indeterminate = true;
		publishCurrentProgress();
		
		// Check if the phone is even connected to a network
		ConnectivityManager cm = (ConnectivityManager)wol.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Without a connected network the task stops here with only a message and returns null
		// instead of a map.
		if (ni == null || ni.getState() != NetworkInfo.State.CONNECTED) {
			progressValues.message = wol.getString(R.string.no_network_connection);
			return null;
		}

		// A cached pool gives each host its own thread, so every ping runs at the same time.
		ExecutorService pinger = Executors.newCachedThreadPool();
		ArrayList<Target> targets = new ArrayList<Target>();
		// Any other kind of uri leaves targets empty, so the later loops do nothing and the result
		// map is empty.
		switch (HostsProvider.matchUri(uri)) {
		case HostsProvider.GROUP_BY_NAME: {
			// A group of hosts
			Map<Uri, Host> group = HostsDatabaseHelper.getHostsInGroup(wol, uri);
			for (Map.Entry<Uri, Host> entry : group.entrySet()) {
				Target target = new Target();
				target.uri = entry.getKey();
				target.device = entry.getValue();
				targets.add(target);
				// No known status.
				WOL.getInstance().updateState(target.uri, null);
			}
			break;
		}
		case HostsProvider.HOST_BY_ID: {
			// A single host
			Target target = new Target();
			target.uri = uri;
			target.device = HostsDatabaseHelper.queryHost(wol, target.uri);
			targets.add(target);
			break;
		}
		default:
			break;
		}

		if (wake) {
			progressValues.indeterminate = true;
			publishCurrentProgress();

			for (Target target : targets) {
				// The error strings record a failure for each protocol; they are null when the
				// send went through or was not attempted.
				Host.Protocol protocol = target.device.protocol;
				String udpError = null;
				String tcpError = null;
				if (protocol == Host.Protocol.UDP || protocol == Host.Protocol.BOTH) {
					try (DatagramSocket socket = new DatagramSocket()) {
						Host device = target.device;
						// Broadcast hosts get the packet on the limited broadcast address at the
						// host's port, and the stored IP address is ignored.
						if (device.broadcast) {
							socket.setBroadcast(true);
							socket.connect(Inet4Address.getByName("255.255.255.255"), device.port);
						} else {
							socket.connect(InetAddress.getByName(device.ipAddress), device.port);
						}
						byte[] packet = MagicPacket.create(device.macAddress, device.secure);
						socket.send(new DatagramPacket(packet, packet.length));
					} catch (SocketException e) {
						String message = e.getMessage();
						// An exception with an empty message falls back to the host's IP address,
						// so the status line still names something.
						udpError = TextUtils.isEmpty(message) ? target.device.ipAddress : message;
					} catch (Exception e) {
						udpError = target.device.ipAddress;
					}
				}
				if (protocol == Host.Protocol.TCP || protocol == Host.Protocol.BOTH) {
					try (Socket socket = new Socket(InetAddress.getByName(target.device.ipAddress), target.device.port)) {
						Host device = target.device;
						byte[] packet = MagicPacket.create(device.macAddress, device.secure);
						socket.getOutputStream().write(packet);
					} catch (SocketException e) {
						String message = e.getMessage();
						tcpError = TextUtils.isEmpty(message) ? target.device.ipAddress : message;
					} catch (Exception e) {
						tcpError = target.device.ipAddress;
					}
				}
				// Only failures set reachable. A host whose send succeeded keeps reachable null
				// and is pinged below.
				switch (protocol) {
				case UDP:
					if (udpError != null) {
						target.reachable = false;
						target.status = wol.getString(R.string.error_waking_host, udpError);
						wol.updateState(target.uri, false);
					}
					break;
				case TCP:
					if (tcpError != null) {
						target.reachable = false;
						target.status = wol.getString(R.string.error_waking_host, tcpError);
						wol.updateState(target.uri, false);
					}
					break;
				case BOTH:
					// Only an error when neither protocol got through
					if (udpError != null && tcpError != null) {
						target.reachable = false;
						target.status = wol.getString(R.string.error_waking_host, udpError + " [UDP] | " + tcpError + " [TCP]");
						wol.updateState(target.uri, false);
					}
					break;
				}
			}
		}
		
		// Progress becomes determinate in milliseconds, from 0 up to the timeout.
		progressValues.indeterminate = false;
		progressValues.max = timeout;
		publishCurrentProgress();

		for (Target target : targets) {
			// Hosts already marked unreachable by a failed send are not pinged.
			if (target.reachable != null) {
				continue;
			}
			if (timeout > 0) {
				target.pinger = new Pinger(target.device.ipAddress, timeout, useSystemPing);
				target.future = pinger.submit(target.pinger);
			} else {
				target.reachable = null;
				target.status = wol.getString(R.string.status_unknown);
			}
		}

		if (timeout > 0) {
			// A single deadline is shared by all hosts, measured on the monotonic elapsed-realtime
			// clock.
			long maxTime = SystemClock.elapsedRealtime() + timeout;

			long now = SystemClock.elapsedRealtime();

			int pending;
			// Polls every second. Each pass counts the hosts that still have a pinger, and the
			// loop ends when none are left, the deadline passes, or the task is cancelled.
			do {
				pending = 0;
				for (Target target : targets) {
					if (target.pinger == null) {
						continue;
					}
					try {
						if (target.future.isDone()) {
							target.reachable = target.future.get();
							if (target.reachable) {
								target.pinger = null;
								target.status = wol.getString(R.string.status_connected);
								WOL.getInstance().updateState(target.uri, true);
							} else {
								// A finished ping that got no answer is submitted again with the
								// same Pinger, so a host that is still booting is retried until
								// the deadline.
								target.future = pinger.submit(target.pinger);
							}
						}
					} catch (ExecutionException e) {
						target.reachable = false;
						target.pinger = null;
						target.status = wol.getString(R.string.error_pinging_host, target.device.ipAddress + ": " + e.getCause().getMessage());
						WOL.getInstance().updateState(target.uri, false);
					} catch (Exception e) {
						target.reachable = false;
						target.pinger = null;
						target.status = wol.getString(R.string.error_pinging_host, target.device.ipAddress);
						WOL.getInstance().updateState(target.uri, false);
					}
					if (target.pinger != null) {
						pending++;
					}
				}
				if (pending > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				now = SystemClock.elapsedRealtime();

				// Elapsed milliseconds: with a 5000 ms timeout and 2000 ms left before maxTime,
				// progress is 5000 - 2000 = 3000.
				progressValues.progress = (int)(timeout - (maxTime - now));
				publishCurrentProgress();
			} while (pending > 0 && now < maxTime && !isCancelled());
		}

		// Interrupts any pings still running once polling has ended.
		pinger.shutdownNow();

		HashMap<Uri, Boolean> result = new HashMap<Uri, Boolean>();
		StringBuilder deviceStatus = new StringBuilder();
		for (Target target : targets) {
			// A host that still has a pinger never answered before the loop ended, so it is
			// reported as disconnected.
			if (target.pinger != null) {
				target.reachable = false;
				target.status = wol.getString(R.string.status_disconnected);
				WOL.getInstance().updateState(target.uri, false);
			}
			// The value is null for hosts that were never pinged because the timeout was zero.
			result.put(target.uri, target.reachable);
			deviceStatus
				.append('\n')
				.append(target.device.name)
				.append(" > ")
				.append(target.status);
		}

		// A single host gets just its status. Several hosts get one "name > status" line each.
		if (targets.size() == 1) {
			progressValues.message = wol.getString(R.string.result_label, targets.get(0).status);
		} else {
			progressValues.message = wol.getString(R.string.result_label, deviceStatus.toString());
		}
		
		return result;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		// The toast picks the wake or ping wording from the wake flag and names the host.
		String message = wol.getString(wake ? R.string.wake_legend : R.string.ping_legend, host);
		Toast.makeText(wol, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPostExecute(Object result)
	{
		// doInBackground returns either this map or null.
		super.onPostExecute((HashMap<Uri, Boolean>)result);
	}
	
	/**
	 * One reachability check per call to call(). The polling loop resubmits the same instance
	 * until it returns true, throws, or the deadline passes.
	 */
	public static class Pinger implements Callable<Boolean>
	{
		public final String address;
		public final int timeout;
		public final boolean useSystemPing;
		
		public Pinger(String address, int timeout, boolean useSystemPing)
		{
			this.address = address;
			this.timeout = timeout;
			this.useSystemPing = useSystemPing;
		}
		
		@Override
		public Boolean call() throws UnknownHostException
		{
			boolean reachable = false;

			if (useSystemPing) {
				// ping's -w option takes whole seconds, so 5000 ms becomes 5 and 1500 ms becomes
				// 1.
				final int secs = timeout / 1000;
				Process proc = null;
			
				BufferedReader reader = null;
				// Any failure to start or wait for the process falls through to the empty catch,
				// leaving reachable false.
				try {
					// --- Create the ping process (1 request)
					proc = new ProcessBuilder()
						.command("ping", "-c1", "-w" + secs, address)
						.redirectErrorStream(true).start();
					// --- Read all stdout lines
					reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					// Draining the merged output keeps the process from blocking on a full pipe.
					// Exit code 0 counts as a reply.
					while (reader.readLine() != null) {
					}
					// --- Get exit value from the process
					reachable = proc.waitFor() == 0;
				} catch (Exception e) {
				} finally {
					// destroy runs even after a normal exit, so no ping process outlives the call.
					if (proc != null) {
						proc.destroy();
					}
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Resolution happens before the try block, so UnknownHostException leaves call()
				// and reaches the polling loop as an ExecutionException.
				InetAddress ip = InetAddress.getByName(address);
				try {
					// The timeout here is in milliseconds. An IOException is printed and leaves
					// reachable false.
					reachable = ip.isReachable(timeout);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return reachable;
		}
	}
}
