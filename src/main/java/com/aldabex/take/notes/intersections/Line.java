/*
 * Stores coefficients a, b, c of the line a·x + b·y = c through two points, optionally with signs
 * normalized.
 */
package com.aldabex.take.notes.intersections;

import annotation.Point;

class Line {
    //COEFFICIENTS
    public float a;
    public float b;
    public float c;

    //Two point form
    public Line(Point a, Point b) {
        this.a = -b.getY() + a.getY();
        this.b = b.getX() - a.getX();
        this.c = a.getY() * b.getX() - b.getY() * a.getX();
    }

    public Line(Point a, Point b, Coefficient t) {
        this(a, b);
        // Negating all three keeps the same line; this makes the chosen coefficient, or an
        // axis-aligned line's nonzero one, non-negative.
        if ((t == Coefficient.A && this.a < 0) ||
                (t == Coefficient.B && this.b < 0) ||
                (this.a == 0 && this.b < 0) ||
                (this.b == 0 && this.a < 0)) {
            this.a = -this.a;
            this.b = -this.b;
            this.c = -this.c;
        }
    }

    enum Coefficient{A,B;}
}
