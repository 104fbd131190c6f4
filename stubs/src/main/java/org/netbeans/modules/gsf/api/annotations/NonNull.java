/* Stand-in (old NetBeans gsf framework): marks a parameter that may not be null. */
package org.netbeans.modules.gsf.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
