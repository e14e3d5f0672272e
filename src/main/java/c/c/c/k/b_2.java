/*
 * Component factory that builds a c_2 from every `e` registered in the container plus the shared
 * `d` instance.
 */
package c.c.c.k;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class b_2 implements ComponentFactory<Object> {

  /**
   * Single shared instance, since the factory holds no state.
   */
  public static final b_2 a = new b_2();

  @Override
  public Object create(ComponentContainer container) {
    return new c_2(container.setOf(e.class), d.b());
  }
}
