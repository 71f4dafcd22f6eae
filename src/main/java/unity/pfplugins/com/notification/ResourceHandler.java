package unity.pfplugins.com.notification;

import android.content.Context;

import java.util.Locale;

/**
 * Finds the app's own resources by name.
 */
class ResourceHandler {
    enum Type {
        DRAWABLE, LAYOUT, ID
    }

    /**
     * Returns 0 for a null name or one that isn't found.
     */
    static int findResourceIdByName(Context context, String name, Type type) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type.name().toLowerCase(Locale.ROOT), context.getPackageName());
    }
}
