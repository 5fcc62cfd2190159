/*
 * Lazily created singleton that returns system typefaces. Each call builds or looks up its
 * typeface again; nothing is stored here.
 */
package utils;

import android.graphics.Typeface;

/**
 * Tipografias de la app: las del sistema
 */
public class FontsHelper {

    private static FontsHelper instance;

    public static FontsHelper getInstance() {
        if (instance == null) {
            instance = new FontsHelper();
        }
        return instance;
    }

    /**
     * On a system without this family, Typeface.create falls back to the default face.
     */
    public Typeface getMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public Typeface getBold() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getItalic() {
        return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }

    public Typeface getBoldItalic() {
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    }

    /**
     * Returns the plain default face, not a separate icon font.
     */
    public Typeface getFontAwesome() {
        return Typeface.DEFAULT;
    }
}
