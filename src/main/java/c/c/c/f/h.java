package c.c.c.f;

/** Makes a component from the container that holds its dependencies. */
public interface h {
  Object a(a_2 container);
}
