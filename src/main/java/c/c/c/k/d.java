/*
 * Lazily created process-wide registry holding a set of `e` entries.
 */
package c.c.c.k;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class d {

  public volatile static d b = null;

  public final Set<e> a = new HashSet<>();

  /**
   * Double-checked locking: `b` is volatile, so the unlocked first read sees a fully built
   * instance, and the locked re-check stops two threads from both creating one.
   */
  public static d b() {
    d result = b;
    if (result == null) {
      synchronized (d.class) {
        result = b;
        if (result == null) {
          b = result = new d();
        }
      }
    }
    return result;
  }

  public Set<e> a() {
    synchronized (a) {
      // Returns a read-only view of the live set, not a copy.
      return Collections.unmodifiableSet(a);
    }
  }
}
