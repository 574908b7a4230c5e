/*
 * Three alignment choices: centre, left and right.
 */
package app.printer;

public enum Alignment {CENTER, LEFT, RIGHT}
