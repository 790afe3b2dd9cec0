/*
 * A runtime-retained annotation on ProductId fields, listing the class names that loadProviders
 * uses.
 */
package app.location2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProductPaths {
    String[] paths() default {};
}
