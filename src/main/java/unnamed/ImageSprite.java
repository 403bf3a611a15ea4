/*
 * Widget that shows one MIDP Image and takes its size from that image. The path constructor loads
 * through ImageLoader and then requests garbage collection; the copy constructor shares the other
 * sprite's Image instead of loading it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Widget {

    protected final Image image;
    protected final short width;
    protected final short height;

    public ImageSprite(final Image image) {
        this.image = image;
        this.width = (short) image.getWidth();
        this.height = (short) image.getHeight();
        this.setSize(this.width, this.height);
    }

    public ImageSprite(final String path) {
        this(ImageLoader.loadImage(path));
        System.gc();
    }

    public ImageSprite(final ImageSprite imageSprite) {
        this(imageSprite.image);
    }

    /**
     * With no transform the image is drawn whole. Otherwise spriteTransform is passed as the
     * drawRegion transform.
     */
    protected void paintContent(final Graphics graphics) {
        if (this.transform == 0) {
            graphics.drawImage(this.image, scratchPoint.x, scratchPoint.y, 0);
        } else {
            // Anchor 0 means top-left in MIDP, so both branches put the image's top-left corner at
            // scratchPoint; drawRegion covers the whole image.
            graphics.drawRegion(this.image, 0, 0, this.width, this.height, this.spriteTransform, scratchPoint.x, scratchPoint.y, 0);
        }

    }
}
