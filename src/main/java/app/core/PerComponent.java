package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of the components that depend on ApplicationComponent.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerComponent {
}
