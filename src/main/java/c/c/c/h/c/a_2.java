/*
 * Empty interface with no members and no behavior of its own.
 */
package c.c.c.h.c;

public interface a_2 {
}
