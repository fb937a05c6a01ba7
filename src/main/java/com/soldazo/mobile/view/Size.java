package com.soldazo.mobile.view;

/**
 * Supplementary class that keeps width and height of a component.
 */
public final class Size {
    private final int width, height;
    
    /**
     * Creates a size with the given dimensions.
     * 
     * @param width
     * @param height
     */
    public Size(int width, int height) {
        // Both dimensions are fixed at construction, and there are no setters, so instances can be
        // shared.
        this.width = width;
        this.height = height;
    }

    /**
     * Returns width of the component.
     * @return width of the component.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns height of the component.
     * @return height of the component.
     */
    public final int getHeight() {
        return height;
    }
}
