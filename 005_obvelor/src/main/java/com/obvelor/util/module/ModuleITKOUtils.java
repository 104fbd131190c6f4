package com.obvelor.util.module;

import com.obvelor.lisa.annotations.Module;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.AbstractModule;
import com.obvelor.lisa.app.Resources;

/**
 * The module descriptor and resources class of the utilities.
 */
@Module( key = ModuleITKOUtils.KEY, bundle = ModuleITKOUtils.BUNDLE )
public class ModuleITKOUtils
   extends AbstractModule
{
   /** The module key. */
   @NonNls public static final String KEY = "com.obvelor.util.module.ModuleITKOUtils";

   /** The resource bundle key. */
   @NonNls static final String BUNDLE = "com.obvelor.util.module.itkoutils";

   /** The resource bundle wrapper for this module. */
   public static final Resources.Wrapper resources = new Resources.Wrapper( KEY );

   /** Creates an instance. */
   public ModuleITKOUtils() {
      super( KEY, BUNDLE );
   }
}
