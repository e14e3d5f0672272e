package c.c.c.f;

import java.util.Set;

/** A container of components. */
public interface a_2 {
  /** All the components of the given class. */
  <T> Set<T> c(Class<T> cls);
}
