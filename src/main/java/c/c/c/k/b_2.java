package c.c.c.k;

import c.c.c.f.h;

public final class b_2 implements h {

  public static final b_2 a = new b_2();

  @Override
  public Object a(c.c.c.f.a_2 container) {
    return new c_2(container.c(e.class), d.b());
  }
}
