/*
 * Loads a changelog from a raw resource holding a JSON array and keeps its versions in file order.
 * The constructor reads the whole resource as UTF-8 text and parses it. For each record it builds
 * a ChangelogVersion whose changes map each category name to its items, and iteration then walks
 * that list. A read error, or a missing or mistyped key, ends construction with IOException or
 * JSONException, so no partial changelog comes back.
 */
package app.changelog.model;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Changelog implements Iterable<ChangelogVersion> {
	public final ArrayList<ChangelogVersion> versions;

	public Changelog(Resources resources, int changelogResId) throws IOException, JSONException {
		Writer out = new StringWriter();
		char[] buffer = new char[1024];
		
		// The try closes the resource stream even when reading fails; the reader only wraps that
		// stream, so it needs no close of its own.
		try (InputStream in = resources.openRawResource(changelogResId)) {
			Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			int count;
			
			while ((count = reader.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
		
		String json = out.toString();
		JSONArray document = new JSONArray(json);
		
		int versionCount = document.length();
		this.versions = new ArrayList<>();
		
		for (int i = 0; i < versionCount; ++i) {
			JSONObject versionRecord = document.getJSONObject(i);
			
			int versionCode = versionRecord.getInt("versionCode");
			String versionName = versionRecord.getString("versionName");
			// releaseDate is read as milliseconds since the epoch, the unit java.util.Date takes.
			Date releaseDate = new Date(versionRecord.getLong("releaseDate"));
			
			JSONArray changes = versionRecord.getJSONArray("changes");
		
			ChangelogVersion version = new ChangelogVersion(versionCode, versionName, releaseDate);
			
			int categories = changes.length();
			
			for (int j = 0; j < categories; ++j) {
				JSONObject category = changes.getJSONObject(j);
				
				String categoryName = category.getString("category");
				JSONArray items = category.getJSONArray("items");
				
				int length = items.length();
				
				for (int k = 0; k < length; ++k) {
					String item = items.getString(k);
					// The list is looked up for each item, so a category named twice in one record
					// gets one list: two entries named "Fixed" merge their items in order.
					ArrayList<String> list = version.changes.get(categoryName);
					
					if (list == null) {
						// A change category appears here for the first time:
						list = new ArrayList<>();
						version.changes.put(categoryName, list);
					}
					
					list.add(item);
				}
			}
			
			this.versions.add(version);
		}
	}

	@Override
	public Iterator<ChangelogVersion> iterator() {
		return this.versions.iterator();
	}
}
