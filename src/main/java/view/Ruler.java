/*
 * An empty class with no fields or methods.
 */
package view;

public class Ruler  {
}
