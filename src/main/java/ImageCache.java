import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's pictures from the resource root and keeps each one once it is loaded.
 */
public class ImageCache {

    private final Hashtable images = new Hashtable();

    /**
     * Returns the image /name.png, or null where there is no such picture.
     */
    public Image load(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
            } catch (IOException e) {
                return null;
            }
            images.put(name, image);
        }
        return image;
    }
}
