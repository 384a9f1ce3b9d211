/*
 * Singleton that holds up to three AuthPageConfig slots. setSlots fills them, getActive picks the
 * one in use, and releaseAll tears them all down.
 */
package app.helper;

public class ResourceHolder {
    public AuthPageConfig secondary, tertiary;
    public AuthPageConfig primary;

    public volatile static ResourceHolder instance;

    public static ResourceHolder getInstance() {
        if (instance == null) {
            synchronized (ResourceHolder.class) {
                if (instance == null) {
                    instance = new ResourceHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Argument order differs from the field order: primary, tertiary, secondary.
     */
    public void setSlots(AuthPageConfig primary, AuthPageConfig tertiary, AuthPageConfig secondary) {
        this.secondary = secondary;
        this.primary = primary;
        this.tertiary = tertiary;
    }

    /**
     * The tertiary slot is never returned here; if both primary and secondary are null, the result
     * is null.
     */
    public AuthPageConfig getActive() {
        if (null != primary) {
            return primary;
        }
        return secondary;
    }

    /**
     * Each slot is released and cleared on its own, so a second call finds only nulls and does
     * nothing, and getActive returns null until setSlots runs again.
     */
    public void releaseAll() {
        if (null != secondary) {
            secondary.release();
            secondary = null;
        }
        if (null != tertiary) {
            tertiary.release();
            tertiary = null;
        }
        if (null != primary) {
            primary.release();
            primary = null;
        }
    }

}
