/*
 * Maps each output column name to a projection term of the form mapping.name AS column; e.g.
 * addColumn("id", "t", "_id") stores "t._id AS id" under "id".
 */
package app.db;

import java.util.HashMap;

public class ProjectionBuilder {
    public final HashMap<String, String> columns;
    public final String table;

    public ProjectionBuilder(String tableName) {
        table = tableName;
        columns = new HashMap<>();
    }

    public void addColumn(String column, String colmapping, String colname) {
        columns.put(column, colmapping+'.'+colname+" AS "+column);
    }
}
