package com.aldabex.take.notes.intersections;

import annotation.Point;

class Line {
    //COEFFICIENTS
    public float coefficientA;
    public float coefficientB;
    public float constantC;

    //Two point form
    public Line(Point a, Point b) {
        // Coefficients satisfy a·x + b·y = c for both points; (0,0) and (2,2) give -2x + 2y = 0.
        this.coefficientA = -b.getY() + a.getY();
        this.coefficientB = b.getX() - a.getX();
        this.constantC = a.getY() * b.getX() - b.getY() * a.getX();
    }

    public Line(Point a, Point b, Coefficient t) {
        this(a, b);
        // Negating all three keeps the same line; axis-parallel lines always end with a positive
        // coefficient.
        if ((t == Coefficient.A && this.coefficientA < 0) ||
                (t == Coefficient.B && this.coefficientB < 0) ||
                (this.coefficientA == 0 && this.coefficientB < 0) ||
                (this.coefficientB == 0 && this.coefficientA < 0)) {
            this.coefficientA = -this.coefficientA;
            this.coefficientB = -this.coefficientB;
            this.constantC = -this.constantC;
        }
    }

    enum Coefficient{A,B;}
}
