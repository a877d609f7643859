/*
 * Holds an image's URL. The no-argument constructor leaves it null.
 */
package unnamed;

public class NativeImage {
    public String url;

    public NativeImage() {
    }

    public NativeImage(String url) {
        this.url = url;
    }
}
