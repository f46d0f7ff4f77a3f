/*
 * Finds an image with Class.getResourceAsStream, where a name without a leading slash resolves in
 * this class's package, and decodes it against the context's resources; a missing file gives null.
 */
package cn.uc.gamesdk.core.widget.res;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images that ship inside the SDK on its class path, beside this class.
 */
public class ResourceLoader {

    public static Drawable loadDrawable(Context context, String fileName) {
        InputStream in = ResourceLoader.class.getResourceAsStream(fileName);
        if (in == null) {
            return null;
        }
        try {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } finally {
            // Runs even when decoding throws, so the stream is always closed.
            try {
                in.close();
            } catch (IOException e) {
                // Nothing is left to read.
            }
        }
    }
}
