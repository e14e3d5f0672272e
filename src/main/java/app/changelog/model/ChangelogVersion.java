/*
 * Holds one release's code, name and date, plus its changes grouped by category name; the
 * LinkedHashMap keeps categories in the order they were added.
 */
package app.changelog.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class ChangelogVersion {
	public final int versionCode;
	public final Date releaseDate;
	public final String versionName;
	public final LinkedHashMap<String, ArrayList<String>> changes;

	public ChangelogVersion(int versionCode, String versionName, Date releaseDate) {
		super();

		this.versionCode = versionCode;
		this.versionName = versionName;
		this.releaseDate = releaseDate;
		this.changes = new LinkedHashMap<>();
	}

	public final String getVersionName() {
		return this.versionName;
	}
}
