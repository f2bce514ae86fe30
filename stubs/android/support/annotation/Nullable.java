// Stand-in for the support-library annotation android.support.annotation.Nullable (marks a value that may be null).
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
