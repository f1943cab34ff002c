/*
 * Declares an empty interface; implementing it adds no methods or behavior.
 */
package hu.calvovio;

public interface Marker {

}
