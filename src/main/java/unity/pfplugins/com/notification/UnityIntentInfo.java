/*
 * Reads a notification's settings from an intent's extras once, at construction, into final fields
 * that package-level getters expose. An extra is taken only if its runtime class is exactly the
 * one asked for. Missing or mistyped numbers become 0 and flags become false, while strings stay
 * null. The names of the icons, the custom layout, its background and its view elements are turned
 * into resource ids through ResourceHandler.
 */
package unity.pfplugins.com.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UnityIntentInfo {
    private final int id;
    private final String channelId;
    private final String title;
    private final String textContent;
    /**
     * Drawable id resolved from the smallIcon name; largeIcon below is resolved the same way.
     */
    private final int smallIcon;
    private final int largeIcon;
    /**
     * Raw int taken from the extra, not a resource id. It is 0 when the extra is absent or not an
     * Integer.
     */
    private final int color;
    private final boolean useCustomSmallView;
    private final boolean useTextWithCustomSmallView;
    private final boolean useLargeIconWithCustomSmallView;
    /**
     * Layout id for the custom small view. The four Element fields below are resolved as ID-type
     * resources, while smallViewBackground is resolved as a drawable.
     */
    private final int smallView;
    private final int smallViewBackground;
    private final int smallViewBackgroundElement;
    private final int smallViewIconElement;
    private final int smallViewTitleElement;
    private final int smallViewDescriptionElement;

    public UnityIntentInfo(Context context, Intent intent) {
        // Each extra is fetched with the class it must be stored as. A value stored under the same
        // key with another type, for example id as the String "5", comes back null here.
        Integer     tmpId                            = getIntentExtra(intent, "id", Integer.class);
        String      tmpChannelId                     = getIntentExtra(intent, "channelId", String.class);
        String      tmpTitle                         = getIntentExtra(intent, "title", String.class);
        String      tmpTextContent                   = getIntentExtra(intent, "textContent", String.class);
        String      tmpSmallIcon                     = getIntentExtra(intent, "smallIcon", String.class);
        String      tmpLargeIcon                     = getIntentExtra(intent, "largeIcon", String.class);
        Integer     tmpColor                         = getIntentExtra(intent, "color", Integer.class);
        Boolean     tmpUseCustomSmallView            = getIntentExtra(intent, "useCustomSmallView", Boolean.class);
        Boolean     tmpUseTextWithCustomSmallView    = getIntentExtra(intent, "useTextWithCustomSmallView", Boolean.class);
        Boolean     tmpUseLargeIconWithCustomSmallView  = getIntentExtra(intent, "useLargeIconWithCustomSmallView", Boolean.class);
        String      tmpSmallView                     = getIntentExtra(intent, "smallView", String.class);
        String      tmpSmallViewBackground           = getIntentExtra(intent, "smallViewBackground", String.class);
        String      tmpSmallViewBackgroundElement    = getIntentExtra(intent, "smallViewBackgroundElement", String.class);
        String      tmpSmallViewIconElement          = getIntentExtra(intent, "smallViewIconElement", String.class);
        String      tmpSmallViewTitleElement         = getIntentExtra(intent, "smallViewTitleElement", String.class);
        String      tmpSmallViewDescriptionElement   = getIntentExtra(intent, "smallViewDescriptionElement", String.class);

        // Unboxing defaults apply: a missing id or color becomes 0, so a notification sent without
        // an id gets id 0.
        id                              = intOrZero(tmpId);
        // Strings are kept as read and may be null, so callers of the getters must allow for that.
        channelId                       = tmpChannelId;
        title                           = tmpTitle;
        textContent                     = tmpTextContent;
        // Names are resolved against the context's resources by type. What an absent or unknown
        // name yields is decided inside ResourceHandler.
        smallIcon                       = ResourceHandler.findResourceIdByName(context, tmpSmallIcon, ResourceHandler.Type.DRAWABLE);
        largeIcon                       = ResourceHandler.findResourceIdByName(context, tmpLargeIcon, ResourceHandler.Type.DRAWABLE);
        color                           = intOrZero(tmpColor);
        useCustomSmallView              = booleanOrFalse(tmpUseCustomSmallView);
        useTextWithCustomSmallView      = booleanOrFalse(tmpUseTextWithCustomSmallView);
        useLargeIconWithCustomSmallView = booleanOrFalse(tmpUseLargeIconWithCustomSmallView);
        smallView                       = ResourceHandler.findResourceIdByName(context, tmpSmallView, ResourceHandler.Type.LAYOUT);
        smallViewBackground             = ResourceHandler.findResourceIdByName(context, tmpSmallViewBackground, ResourceHandler.Type.DRAWABLE);
        smallViewBackgroundElement      = ResourceHandler.findResourceIdByName(context, tmpSmallViewBackgroundElement, ResourceHandler.Type.ID);
        smallViewIconElement            = ResourceHandler.findResourceIdByName(context, tmpSmallViewIconElement, ResourceHandler.Type.ID);
        smallViewTitleElement           = ResourceHandler.findResourceIdByName(context, tmpSmallViewTitleElement, ResourceHandler.Type.ID);
        smallViewDescriptionElement     = ResourceHandler.findResourceIdByName(context, tmpSmallViewDescriptionElement, ResourceHandler.Type.ID);
    }

    //GETTER
    int getId(){                                            return id;}
    String getChannelId(){                                  return channelId;}
    String getTitle(){                                      return title;}
    String getTextContent(){                                return textContent;}
    int getSmallIcon(){                                     return smallIcon;}
    int getLargeIcon(){                                     return largeIcon;}
    int getColor(){                                         return color;}
    boolean isUseCustomSmallView() {                        return useCustomSmallView; }
    boolean isUseTextWithCustomSmallView() {                return useTextWithCustomSmallView; }
    boolean isUseLargeIconWithCustomSmallView() {           return useLargeIconWithCustomSmallView; }
    int getSmallView() {                                    return smallView; }
    int getSmallViewBackground() {                          return smallViewBackground; }
    int getSmallViewBackgroundElement() {                   return smallViewBackgroundElement; }
    int getSmallViewIconElement() {                         return smallViewIconElement; }
    int getSmallViewTitleElement() {                        return smallViewTitleElement; }
    int getSmallViewDescriptionElement() {                  return smallViewDescriptionElement; }

    /**
     * The unchecked cast holds only when classType matches the T the caller assigns the result to.
     * A mismatch would throw ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private <T> T getIntentExtra(Intent intent, String keyName, Class<?> classType) {
        Bundle bundle   = intent.getExtras();
        T      result   = null;
        // For an intent with no extras at all, every field falls back to its default.
        if (bundle == null) {
            return null;
        }
        Object bundleV  = bundle.get(keyName);
        if (bundleV == null) {
            return null;
        }
        // This is an exact class comparison, not instanceof. A value of another boxed type, such
        // as a Long stored under id, is dropped and yields null.
        if (bundleV.getClass() == classType) {
            result = (T)bundleV;
        }
        return result;
    }

    private int intOrZero(Integer num) {
        return (num != null ? num.intValue() : 0);
    }

    /**
     * Used for the three flags, so an absent useCustomSmallView flag leaves the custom small view
     * off.
     */
    private boolean booleanOrFalse(Boolean input) {
        return (input != null ? input.booleanValue() : false);
    }
}
