package dalravex.cardrec;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Finds the app's resources by package, type and name (the recognition screens name theirs as
 * text), and builds the touch areas of the capture screen.
 */
final class ResourceLookup {

    private ResourceLookup() {
    }

    /** The id of R.type.name in the package's R; 0 when there is none. */
    static int getIdentifier(String packageName, String type, String name) {
        try {
            Class<?> r = Class.forName(packageName + ".R$" + type);
            return r.getField(name).getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    static int getId(String packageName, String type, String name) {
        return getIdentifier(packageName, type, name);
    }

    static int getResId(String packageName, String type, String name) {
        return getIdentifier(packageName, type, name);
    }

    static int getResourceId(String packageName, String type, String name) {
        return getIdentifier(packageName, type, name);
    }

    /** A width by height rectangle centred on the point. */
    static Rect createRect(Point center, int width, int height) {
        return new Rect(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
    }
}
