package app.imageloader;

import android.content.Context;

/**
 * Process-wide image loader; the screens load their images through Glide, so it holds no state.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }
}
