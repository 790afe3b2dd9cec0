package com.e1c.mobile.recogn;

/*
== Coefficients of a line equation
*/
final public class LineCoefficients {
    /**
     * Line in the form lineB*x + lineA*y + lineC = 0, as filled by CropTouchListener.lineThrough.
     */
    public double lineA, lineB, lineC;
}
