package corvus.corax.processing;

import corvus.corax.Corax;
import corvus.corax.CoraxProcessor;
import corvus.corax.CorvusConfig;
import corvus.corax.processing.annotation.Config;
import corvus.corax.tools.Tools;

import java.lang.reflect.Field;
import java.util.logging.Level;

/**
 * <p>
 * A processor for Config Injection.<br>
 * Whatever objects are processed should not have final fields.
 * </p>
 */
public final class ConfigAnnotations implements CoraxProcessor {

    /**
     * Processes arbitrary objects.
     *
     * @param obj The object to process.
     * @param corax The corax system.
     */
    @Override
    public void process(Object obj, Corax corax) {
        try {
            CorvusConfig config = CorvusConfig.instance();
            Field fields[] = Tools.getFieldsWithAnnotation(Config.class, obj.getClass());
            for (Field field : fields) {
                Config anno = field.getAnnotation(Config.class);
                // The annotation's string default is parsed to the field's type and used when the
                // key has no stored value.
                Object value = CorvusConfig.getProperty(anno.key(), Tools.parsePrimitiveTypes(field.getType(), anno.value()), field.getType());
                // Assignment is reflective, so final fields are not supported.
                field.set(obj, value);
                if (anno.subscribe()) {
                    // Subscribers are registered only after the first value is set, so the field
                    // already holds the current value.
                    config.addSubscriber(anno.key(), obj, field);
                }
            }
        } catch (Exception e) {
            // One failure ends the loop, so later fields keep their old values.
            _log.log(Level.SEVERE, "Faild processing Config annotations.", e);
        }
    }
}
