package corvus.corax.processing.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation marker for interfaces and objects to be processed to automagically
 * load any XML features into the object.<br>
 * The object has to have {@link XmlRootElement} set or this wont work.
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JAXBUnmarshal {

    /**
     * The path to the file to unmarshal
     *
     * @return the path to the file.
     */
    String value();

}
