/*
 * Stores the registered `e` entries as one user-agent-style string, built once at construction,
 * along with a `d` registry.
 */
package c.c.c.k;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements f {
  public final String a;
  public final d b;

  public c_2(Set<e> libraries, d registry) {
    this.a = a(libraries);
    this.b = registry;
  }

  /** Joins the entries as "name/version" pairs separated by spaces. */
  public static String a(Set<e> libraries) {
    // Example: entries ("a","1") and ("b","2") give "a/1 b/2". Order follows the set's iteration
    // order, and an empty set gives "".
    StringBuilder libraryNamesBuilder = new StringBuilder();
    for (Iterator<e> iterator = libraries.iterator(); iterator.hasNext();) {
      e component = iterator.next();
      libraryNamesBuilder.append(((a_2) component).a);
      libraryNamesBuilder.append('/');
      libraryNamesBuilder.append(((a_2) component).b);
      // The separator is added only when another entry follows, so there is no trailing space.
      if (iterator.hasNext()) {
        libraryNamesBuilder.append(' ');
      }
    }
    return libraryNamesBuilder.toString();
  }
}
