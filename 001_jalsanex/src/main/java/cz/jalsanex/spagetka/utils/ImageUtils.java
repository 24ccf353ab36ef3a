/*
 * Helpers that shape how a JavaFX ImageView shows its picture: round builds a mask of four
 * overlapping rectangles whose outer corners take separate radii, getCroppedImageView cuts an
 * image to a target aspect ratio, and centerImage offsets a view so its scaled image sits in the
 * middle of its fit box. round and centerImage read the view's fit width and height, so those must
 * be set before they are called.
 */
package cz.jalsanex.spagetka.utils;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.shape.Rectangle;

public class ImageUtils {

    /**
     * Radii run clockwise from top-left (c1) to bottom-left (c4) and are doubled because a
     * Rectangle's arc width is a diameter. Each rectangle reaches past the middle, so every inner
     * rounded corner lies under a neighbour and the union shows only the four outer arcs. With
     * width 100 and every radius 10, segWidthTop is 30, the top-left mask is 70 wide and the
     * top-right one starts at x 30.
     */
    public static Group round(ImageView img, double c1, double c2, double c3, double c4) {
        c1 *= 2;
        c2 *= 2;
        c3 *= 2;
        c4 *= 2;

        double imageWidth = img.getFitWidth();
        double imageHeight = img.getFitHeight();

        double segWidthTop = (imageWidth - c1 - c2) / 2;
        double segHeightRight = (imageHeight - c2 - c3) / 2;
        double segWidthBot = (imageWidth - c3 - c4) / 2;
        double segHeightLeft = (imageHeight - c1 - c4) / 2;

        // Top-left rectangular mask
        double topLeftX = 0;
        double topLeftY = 0;
        double topLeftWidth = segWidthTop + 2 * c1;
        double topLeftHeight = segHeightLeft + 2 * c1;

        // Top-right rectangular mask
        double topRightWidth = segWidthTop + 2 * c2;
        double topRightHeight = segHeightRight + 2 * c2;
        double topRightX = imageWidth - topRightWidth;
        double topRightY = 0;

        // Bottom-right rectangular mask
        double bottomRightWidth = segWidthBot + 2 * c3;
        double bottomRightHeight = segHeightRight + 2 * c3;
        double bottomRightX = imageWidth - bottomRightWidth;
        double bottomRightY = imageHeight - bottomRightHeight;

        // Bottom-left rectangular mask
        double bottomLeftX = 0;
        double bottomLeftWidth = segWidthBot + 2 * c4;
        double bottomLeftHeight = segHeightLeft + 2 * c4;
        double bottomLeftY = imageHeight - bottomLeftHeight;

        Rectangle maskTopLeft = new Rectangle(topLeftX, topLeftY, topLeftWidth, topLeftHeight);
        Rectangle maskTopRight = new Rectangle(topRightX, topRightY, topRightWidth, topRightHeight);
        Rectangle maskBottomRight = new Rectangle(bottomRightX, bottomRightY, bottomRightWidth, bottomRightHeight);
        Rectangle maskBottomLeft = new Rectangle(bottomLeftX, bottomLeftY, bottomLeftWidth, bottomLeftHeight);

        maskTopLeft.setArcWidth(c1);
        maskTopLeft.setArcHeight(c1);

        maskTopRight.setArcWidth(c2);
        maskTopRight.setArcHeight(c2);

        maskBottomRight.setArcWidth(c3);
        maskBottomRight.setArcHeight(c3);

        maskBottomLeft.setArcWidth(c4);
        maskBottomLeft.setArcHeight(c4);

        Group mask = new Group(new Node[]{maskTopLeft, maskTopRight, maskBottomRight, maskBottomLeft});

        return mask;
    }

    /**
     * Keeps the full source width and copies a vertically centred band of rows whose height gives
     * the fitWidth:fitHeight ratio. For a 1000x1000 image and a 200x100 fit, scaleUpFactor is 5,
     * outputHeight 500 and startY 250, so rows 250 to 749 are kept. The returned view has no fit
     * size set.
     */
    public static ImageView getCroppedImageView(Image image, double fitWidth, double fitHeight) {
        ImageView imageView;
        try {
            PixelReader reader = image.getPixelReader();
            double scaleDownFactor = fitWidth / image.getWidth();
            double scaleUpFactor = image.getWidth() / fitWidth;

            double startY = (image.getHeight() - fitHeight * scaleUpFactor) / 2;
            double outputHeight = fitHeight * scaleUpFactor;

            // Crop only if startY is not negative and outputHeight fits within the image's height
            if (image.getHeight() >= outputHeight && startY >= 0) {
                WritableImage croppedImage = new WritableImage(
                        reader,
                        0,
                        (int) startY,
                        (int) image.getWidth(),
                        (int) outputHeight
                );
                imageView = new ImageView(croppedImage);
            } else {
                imageView = new ImageView(image);
            }
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            imageView = new ImageView(image);
        }

        return imageView;
    }

    /**
     * Uses the smaller of the two fit-to-image ratios, the factor that lets the whole image fit in
     * the box, then splits the leftover space evenly. A 400x400 image in a 200x100 box gives
     * ratios 0.5 and 0.25, so it is drawn 100x100 at x 50, y 0. A view with no image is left
     * untouched.
     */
    public static void centerImage(ImageView imageView) {
        Image img = imageView.getImage();
        if (img != null) {
            double w = 0;
            double h = 0;

            // 1. Compute the scaling factor (aspect ratio)
            double ratioX = imageView.getFitWidth() / img.getWidth();
            double ratioY = imageView.getFitHeight() / img.getHeight();

            double reducCoeff = 0;
            if (ratioX >= ratioY) {
                reducCoeff = ratioY;
            } else {
                reducCoeff = ratioX;
            }

            // 2. Compute the displayed dimensions of the image
            w = img.getWidth() * reducCoeff;
            h = img.getHeight() * reducCoeff;

            // 3. Compute x and y to center the image
            imageView.setX((imageView.getFitWidth() - w) / 2);
            imageView.setY((imageView.getFitHeight() - h) / 2);
        }
    }
}
