package app.statussaver;

/** One image file of a grid and whether it is selected. */
public class ImageItem {
    public String path;
    public String name;
    /**
     * Set by taps and by selectAll or clearSelection; a new item starts unselected.
     */
    public boolean selected;
}
