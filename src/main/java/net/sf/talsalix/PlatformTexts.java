package net.sf.talsalix;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * General Localized Texts of the <code>AppTools</code> Platform.
 */
public class PlatformTexts {

    /** The name of the resource bundle. */
    private static final String BUNDLE_NAME = "net.sf.talsalix.platformtexts";

    /** Cached ResourceBundle for lookup. */
    private static ResourceBundle RESOURCE_BUNDLE;


    /** Dummy constructor of the class. */
    private PlatformTexts(){
        super();
    }

    /**
     * Queries the <i>ResourceBundle</i> for a localized resource.
     *
     * @param key  The key for the resource.
     *
     * @return The resource string associated with the key or "!" + key + "!" if
     *         the resource does not exist.
     */
    public static String getString( String key ) {

        // The bundle is loaded lazily on first lookup. If getBundle fails, the field stays null
        // and the next call tries again.
        try {
            if ( RESOURCE_BUNDLE == null ) {
                RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );
            }
            return RESOURCE_BUNDLE.getString( key );
        } catch ( MissingResourceException e ) {
            // A missing key or bundle returns the key wrapped in '!' instead of throwing, so
            // untranslated texts show up visibly in the UI.
            return '!' + key + '!';
        }
    }
}
