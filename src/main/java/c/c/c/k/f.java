package c.c.c.k;

/**
 * Interface with no members, implemented by c_2.
 */
public interface f {
}
