package com.obvelor.util.netbeans;

import com.obvelor.lisa.annotations.Module;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.AbstractModule;
import com.obvelor.lisa.app.Resources;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The module descriptor and resources class for the NBEditor module.
 */
@Module( key = ModuleNBEditor.KEY, bundle = ModuleNBEditor.BUNDLE )
public class ModuleNBEditor
   extends AbstractModule
{
   /**
    * KEY is a compile-time constant, so it is already usable here even though it is declared
    * further down.
    */
   private static final Log log = LogFactory.getLog( ModuleNBEditor.KEY );

   /** The domain model object key. */
   @NonNls public static final String KEY = "com.obvelor.util.netbeans.ModuleNBEditor";
   /** The prefix for domain model key/values. */
   @NonNls public static final String KEY_PREFIX = KEY+"#";

   /** The resource bundle key. */
   @NonNls static final String BUNDLE = "com.obvelor.lisa.resources.nbeditor";

   /** The resource bundle wrapper for this module. */
   public static final Resources.Wrapper resources = new Resources.Wrapper( KEY );

   /** Creates an instance. */
   public ModuleNBEditor() {
      // Passes the same key and bundle as the @Module annotation, so both describe one module.
      super( KEY, BUNDLE );
   }

}
