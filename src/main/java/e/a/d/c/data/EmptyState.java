/*
 * Empty class with no fields or methods.
 */
package e.a.d.c.data;

public class EmptyState {
}
