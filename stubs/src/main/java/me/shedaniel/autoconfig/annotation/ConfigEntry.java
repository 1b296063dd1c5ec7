// Stand-in for Cloth Config AutoConfig (small working replacement): me.shedaniel.autoconfig.annotation.ConfigEntry.
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** ConfigOptions reads Category and BoundedDiscrete by reflection, so they are kept at run time. */
public interface ConfigEntry {
    @Retention(RetentionPolicy.RUNTIME)
    @interface Category {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface BoundedDiscrete {
        long min();
        long max();
    }

    interface Gui {
        @interface EnumHandler {
            EnumDisplayOption option();

            enum EnumDisplayOption { BUTTON }
        }
    }
}
