/*
 * Builds a WHERE fragment field='value' with the value quoted and escaped, ANDed after any
 * non-empty conditions in parentheses; e.g. ("a=1", "b", "x") gives (a=1) AND b='x'.
 */
package app.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

public final class SqlUtils extends DatabaseUtils {
	public static String buildEqualsClause(String conditions, String fieldName, String value) {
		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(conditions)) {
			builder.append('(').append(conditions).append(')').append(" AND ");
		}

		builder.append(fieldName).append('=');
		appendEscapedSQLString(builder, value);
		return builder.toString();
	}
}
