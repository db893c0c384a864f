package corvus.corax.processing.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which serves for auto wiring properties to your class.
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Config {

    /**
     * The key of the property.
     *
     * @return The objects own keys.
     */
    String key();

    /**
     * The value of an unexisting properti which will be declared.
     *
     * @return The objects default value.
     */
    String value();

    /**
     * Whether the field subscribes to changes of the property.
     *
     * @return if we register as a subscriber.
     */
    boolean subscribe() default false;
}
