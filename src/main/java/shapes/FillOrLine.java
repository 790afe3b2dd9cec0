/*
 * An enumeration with exactly two constants, Fill and Line.
 */
package shapes;

public enum FillOrLine {
    Fill,
    Line
}
