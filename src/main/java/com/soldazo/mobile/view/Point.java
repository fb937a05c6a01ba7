package com.soldazo.mobile.view;

/**
 * Supplementary class that keeps x and y coordinates.
 */
public class Point {
    private int x, y;
    
    /**
     * Creates a point with the given coordinates.
     *  
     * @param x
     * @param y
     */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns x coordinate.
     * @return x coordinate.
     */
    public final int getX() {
        return x;
    }

    /**
     * Returns y coordinate. 
     * @return y coordinate. 
     */
    public final int getY() {
        return y;
    }

    /**
     * Sets the x coordinate of the given point and returns it.
     */
    static int setX(Point point, int x) {
        // These package-level setters let MutablePoint change coordinates while Point offers only
        // getters outside the package. Both return the value just set.
        point.x = x;
        return x;
    }

    /**
     * Sets the y coordinate of the given point and returns it.
     */
    static int setY(Point point, int y) {
        point.y = y;
        return y;
    }
}
