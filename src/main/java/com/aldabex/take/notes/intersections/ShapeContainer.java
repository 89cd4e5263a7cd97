package com.aldabex.take.notes.intersections;

/**
 * Something that can tell whether a point lies inside it.
 */
interface ShapeContainer {
    /**
     * Use this function to check if a point is contained within a container.
     * @return true if point is in container.
     */
    boolean contains(float xCoordinate, float yCoordinate);
}
