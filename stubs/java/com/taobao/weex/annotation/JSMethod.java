/* Stand-in for the Weex SDK (not served): marks a module's or component's method that a page's script calls. */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** false: the bridge runs the method off the main thread. */
    boolean uiThread() default true;

    /** The name the script calls it by; "_" means the method's own name. */
    String alias() default "_";
}
