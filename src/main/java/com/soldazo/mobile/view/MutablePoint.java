package com.soldazo.mobile.view;

/**
 * The {@link Point} container that allows to update its coordinates.
 */
public final class MutablePoint extends Point {
    /**
     * Creates instance of the {@link MutablePoint} with default coordinate values.
     */
    public MutablePoint() {
        // The point starts at (0, 0). The updaters write through Point's package-level setters.
        super(0, 0);
    }

    /**
     * Updates the x coordinate.
     * @param x new x coordinate.
     */
    public final void updateX(int x) {
        setX(this, x);
    }

    /**
     * Updates the y coordinate.
     * @param y new y coordinate.
     */
    public final void updateY(int y) {
        setY(this, y);
    }
}
