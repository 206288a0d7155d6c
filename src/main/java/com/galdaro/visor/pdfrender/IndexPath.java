/*
 * Holds a horizontal and a vertical integer position as a value pair. Instances are built only
 * through createIndexPath, and the set methods return a new pair instead of changing the receiver,
 * so an existing pair keeps its coordinates.
 */
package com.galdaro.visor.pdfrender;

public class IndexPath {
    private int mHorizontalPosition;
    private int mVerticalPosition;

    public static IndexPath createIndexPath(int h, int v) {
        IndexPath indexPath = new IndexPath();
        indexPath.mHorizontalPosition = h;
        indexPath.mVerticalPosition = v;

        return indexPath;
    }

    /**
     * Two pairs are equal when both coordinates match; anything that is not an IndexPath,
     * including null, is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IndexPath) {
            IndexPath other = (IndexPath) obj;
            return this.getH() == other.getH() && this.getV() == other.getV();
        } else {
            return false;
        }
    }

    public int getH() {
        return this.mHorizontalPosition;
    }

    public int getV() {
        return this.mVerticalPosition;
    }

    public IndexPath setH(int horizontalPosition) {
        return createIndexPath(horizontalPosition, this.mVerticalPosition);
    }

    public IndexPath setV(int verticalPosition) {
        return createIndexPath(this.mHorizontalPosition, verticalPosition);
    }

    public String toString() {
        return "[H=" + this.mHorizontalPosition + ", V=" + this.mVerticalPosition + "]";
    }
}
