package c.c.c.k;

/**
 * Abstract base type with no members; the a_2 instances are handled through it.
 */
public abstract class e {
}
