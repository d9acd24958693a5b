/*
 * Describes a configuration key as a set of named string sections with a priority, a validity flag
 * and a label. KeyProvider turns encoded text into such a key, and the shared providers map links
 * each key class to its provider. Interface fields are implicitly public static final, so the map
 * itself cannot be replaced, but any code can add entries to it.
 */
package de.brariro.toolkits.utils.keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys provide properties for configuration
 */
public interface IKey {
    
    public static int KEY_PRIO_DEFAULT = 0;
    public static int KEY_PRIO_90_DEFAULT = 2;
    public static int KEY_PRIO_BETA_DEFAULT = 3;
    
    public static int KEY_PRIO_INTEGRATOR_DEFAULT = 4;
    public static int KEY_PRIO_FLOATING = 16;
    public static int KEY_PRIO_USER = 64;
    
    public static int KEY_SECTION_COUNT = 16;
    
    // defined keys
    
    public static String KEY_SERIAL = "SERIAL";
    public static String KEY_TYPE = "TYPE";
    public static String KEY_NAME = "NAME";
    public static String KEY_COMPANY = "COMPANY";
    
    public static String KEY_VALID_VERSION = "VALID_VERSION";
    public static String KEY_VALID_DATE = "KEY_VALID_DATE";
    public static String KEY_PROPERTIES = "PROPERTIES";
    public static String KEY_ACTIVATION = "ACTIVATION";
    
    
    public static interface KeyProvider {

        /**
         * The one-argument form uses a null label and priority 0.
         */
        public default IKey decrypt(String data) {
            return decrypt(null, data, 0);
        }

        public IKey decrypt(String label, String data, int priority);

    }
    
    public static Map<Class<? extends IKey>,KeyProvider> providers = new HashMap<>();

    
    public boolean contains( String sectionName) ;


    public String get( String sectionName) ;


    public int getPriority();


    public boolean isValid();


    public String getLabel();
}
