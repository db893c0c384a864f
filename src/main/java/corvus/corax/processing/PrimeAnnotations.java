/*
 * Runs five reflective passes over one object, in this order: fill @Inject fields and call @Inject
 * methods with dependencies from corax; register @Provide fields and non-void methods as
 * providers; hand objects held by @CoraxProcess members back to Corax for processing; call
 * no-argument @Initiate methods; and call no-argument @Clean methods. Each pass has its own try
 * block, so an exception ends only the rest of that pass and the later passes still run. @Initiate
 * methods run after injection, so they see the injected fields.
 */
package corvus.corax.processing;

import corvus.corax.Corax;
import corvus.corax.CoraxDependancy;
import corvus.corax.CoraxProcessor;
import corvus.corax.processing.annotation.Clean;
import corvus.corax.processing.annotation.CoraxProcess;
import corvus.corax.processing.annotation.Initiate;
import corvus.corax.processing.annotation.Inject;
import corvus.corax.processing.annotation.Provide;
import corvus.corax.tools.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * <p>
 * A processor for annotation Injection.<br>
 * Whatever objects are processed should not have final fields.
 * </p>
 *
 * @see Corax
 */
public final class PrimeAnnotations implements CoraxProcessor {

    /**
     * Processes arbitrary objects.
     *
     * @param obj The object to process.
     * @param corax The corax system.
     */
    @Override
    public void process(Object obj, Corax corax) {
        try {
            Field fields[] = Tools.getFieldsWithAnnotation(Inject.class, obj.getClass());
            for (Field field : fields) {
                // The lookup uses the field's declared type, so the field must be declared as
                // exactly the type the dependency was registered under.
                Object dependancy = corax.getDependancy(field.getType());
                // An unresolved dependency leaves the field's current value in place instead of
                // overwriting it with null.
                if (dependancy != null) {
                    field.set(obj, dependancy);
                }
            }
            Method meths[] = Tools.getMethodsWithAnnotation(Inject.class, obj.getClass());
            for (Method meth : meths) {
                Class<?> types[] = meth.getParameterTypes();
                Object arguments[] = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Unresolved parameters stay null, and the method is still invoked; a
                    // primitive parameter left null makes invoke throw, which ends this pass.
                    arguments[i] = corax.getDependancy(types[i]);
                }
                meth.invoke(obj, arguments);
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild processing Injection annotations.", e);
        }
        try {
            Field fields[] = Tools.getFieldsWithAnnotation(Provide.class, obj.getClass());
            for (Field field : fields) {
                // Fields are registered by reference with their owner rather than by current
                // value, and the return type serves as the key for methods.
                corax.addDependancy(field.getType(), CoraxDependancy.MemberType.Field, obj, field);
            }
            Method meths[] = Tools.getMethodsWithAnnotation(Provide.class, obj.getClass());
            for (Method meth : meths) {
                if (meth.getReturnType() != void.class) {
                    corax.addDependancy(meth.getReturnType(), CoraxDependancy.MemberType.Method, obj, meth);
                } else {
                    meth.invoke(obj);
                    _log.log(Level.WARNING, "Invalid provider annotation placement");
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild processing Provider annotations.", e);
        }
        try {
            Field fields[] = Tools.getFieldsWithAnnotation(CoraxProcess.class, obj.getClass());
            Method meths[] = Tools.getMethodsWithAnnotation(CoraxProcess.class, obj.getClass());
            // Fields are read after the injection pass, so injected values can be processed here.
            for (Field field : fields) {
                Corax.instance().processDependancy(field.get(obj));
            }
            for (Method meth : meths) {
                // The method needs no arguments and must return the object to process; for
                // example, a getter qualifies and a setter does not.
                if (meth.getParameterTypes().length == 0 && meth.getReturnType() != void.class) {
                    Corax.instance().processDependancy(meth.invoke(obj));
                } else {
                    _log.log(Level.WARNING, "Cannot Processa method whom has paramiters or its a void, use @Inject.");
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild processing Initiation annotations.", e);
        }
        try {
            Method meths[] = Tools.getMethodsWithAnnotation(Initiate.class, obj.getClass());
            for (Method meth : meths) {
                if (meth.getParameterTypes().length == 0) {
                    meth.invoke(obj);
                } else {
                    _log.log(Level.WARNING, "Cannot Initiate a method whom has paramiters, use @Inject.");
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild processing Initiation annotations.", e);
        }
        try {
            Method meths[] = Tools.getMethodsWithAnnotation(Clean.class, obj.getClass());
            for (Method meth : meths) {
                // @Clean methods are called during this processing as well, right after @Initiate.
                if (meth.getParameterTypes().length == 0) {
                    meth.invoke(obj);
                } else {
                    _log.log(Level.WARNING, "Cannot invoke a Clean on a method whom has paramiters, use @Inject.");
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild processing Initiation annotations.", e);
        }
    }
}
