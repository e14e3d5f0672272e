/*
 * Value object pairing a library name with its version. Both are required non-null at
 * construction, so equals, hashCode and toString can use them without null checks.
 */
package c.c.c.k;

public final class a_2 extends e {
  public final String a;
  public final String b;

  public a_2(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.a = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.b = version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any `e` is accepted here but then cast to a_2 before its fields are compared.
    if (o instanceof e) {
      e that = (e) o;
      return (this.a.equals(((a_2) that).a))
           && (this.b.equals(((a_2) that).b));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hash is built by multiplying by 1000003 and XOR-ing in each field in turn, name first, then
    // version.
    int h = 1;
    h *= 1000003;
    h ^= this.a.hashCode();
    h *= 1000003;
    h ^= this.b.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" +
         "libraryName=" + a + ", " +
         "version=" + b +
        "}";
  }
}
