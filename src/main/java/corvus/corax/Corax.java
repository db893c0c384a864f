/*
 * Holds a process-wide engine that builds and caches singleton objects and passes each new or
 * registered object through the installed processors in order. The static create sets the shared
 * instance, which getInstance, pDep, monitor, listen and clean all read, so create must run first.
 * Dependency providers are members of owner objects registered with addDependancy, and
 * getDependancy resolves a type first as a singleton, then through those providers. Disposing an
 * object runs its Finalize methods and drops every provider it owns.
 */
package corvus.corax;

import corvus.corax.event.EventMonitor;
import corvus.corax.processing.annotation.Finalize;
import corvus.corax.processing.annotation.JAXBUnmarshal;
import corvus.corax.tools.Tools;

import java.io.File;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXB;

public final class Corax
{
	private static final Logger _log = Logger.getLogger(Corax.class.getName());
	/**
	 * Keys are the registered singleton types; a null value means registered but not yet created
	 * (or disposed), and getInstanceImpl builds the object on the next request.
	 */
	private final HashMap<Class<?>, Object> singletonians = new HashMap<Class<?>, Object>();
	/**
	 * Maps a type to the member of an owner object that supplies its value; there is one provider
	 * per type, so a later addDependancy for the same type replaces it.
	 */
	private final HashMap<Class<?>, CoraxDependancy> dependancy = new HashMap<Class<?>, CoraxDependancy>();
	private final ArrayList<CoraxProcessor> _processors = new ArrayList<CoraxProcessor>();
	private static volatile Corax instance;
	private final CoraxSetupTemplate template;
	private EventMonitor eventMonitor;
	public Corax(CoraxSetupTemplate template)
	{
		
		_log.info("Corvus Corax Engine: Version 1.4.2");
		this.template = template;
	}
	public void installProcessor(CoraxProcessor proc)
	{
		_processors.add(proc);
	}

	/**
	 * Each object is processed separately, so one that throws is logged and the rest still go
	 * through the processors.
	 */
	public static synchronized void pDep(Object...o)
	{
		for (Object x : o)
		{
			try{
				instance().processDependancy(x);
			}catch(Exception e)
			{
				_log.log(Level.WARNING, "", e);
			}
		}
	}
	public synchronized void processDependancy(Object obj)
	{
		if(obj == null)
		{
			try{
				throw new RuntimeException("Tried giving a null object to process.");
			}catch(Exception e)
			{
				_log.log(Level.WARNING, "Failed: ", e);
				return;
			}
		}
		// Processors run in installation order, and each is handed this engine so it can request
		// instances or register providers.
		for (CoraxProcessor processor : _processors) 
			processor.process(obj, this);
	}
	/**
	 * Requires create to have run, since it reads the shared instance directly.
	 */
	public static synchronized <T>T getInstance(Class<T> type)
	{
		return instance.getInstanceImpl(type);
	}
	@SuppressWarnings("unchecked")
	public <T>T getInstanceImpl(Class<T> type)
	{			
		Object obj = singletonians.get(type);
		if(obj == null)
		{
			try {
				if(type.isAnnotationPresent(JAXBUnmarshal.class))
				{
					try{
						// The annotation value is the path of an XML file that JAXB reads into the
						// type; any failure is logged and null is returned.
						obj = JAXB.unmarshal(new File(type.getAnnotation(JAXBUnmarshal.class).value()), type);
					}catch(Exception e)
					{
						_log.log(Level.WARNING, "JAXB is unable to create instance: ", e);
						return null;
					}
				}
				else
				{
					// Otherwise the no-arg constructor is used; if it fails, the outer catch logs
					// and null is returned.
					obj = type.newInstance();
				}
			
				// The object is stored only when its class is registered: after
				// addSingleton(Foo.class), a request for Foo caches its object, while an
				// unregistered type yields a new object on every call.
				if(singletonians.containsKey(obj.getClass()))
					singletonians.put(type, obj);
				else
					_log.warning("Unsecure data! Processed class["+type+"] is not binded! It's object will not be saved!");
				// Processors run on every newly created object, whether or not it is cached.
				processDependancy(obj);
			} catch (Exception e) {
				_log.log(Level.WARNING, "Unable to create instance, no such constructor "+type.getSimpleName()+"(); ", e);
			}
		}
		return (T) obj;
	}	
	public static synchronized Corax create(CoraxSetupTemplate template, CoraxProcessor...prcs)
	{
		// The template's action runs before the vararg processors are installed, so objects it
		// registers with addSingleton(type, obj) are processed only by processors installed inside
		// the action.
		Corax.instance = new Corax(template);
		template.setEngine(Corax.instance);
		template.action();
		for (CoraxProcessor prc : prcs)	
			Corax.instance.installProcessor(prc);
		return Corax.instance;
	}
	/**
	 * Invokes the clean action of the setup template the engine was created with.<br>
	 * Calling it for a manually created engine (no template) will result in an exception.
	 */
	public static synchronized void clean()
	{
		instance.template.clean();
	}
	public static synchronized Corax create(CoraxProcessor...prcs)
	{
		Corax.instance = new Corax(null);
		for (CoraxProcessor prc : prcs)	
			Corax.instance.installProcessor(prc);
		return Corax.instance;
	}
	public void addDependancy(Class<?> clstype, CoraxDependancy.MemberType type, Object owner, Member member)
	{
		dependancy.put(clstype, new CoraxDependancy(type, owner, member));
	}
	public Object getDependancy(Class<?> type)throws Exception
	{
		// Singleton types are served through getInstance, which returns the cached object or
		// creates it.
		if(singletonians.containsKey(type))
			return getInstance(type); //just create or get the stored instance.
		CoraxDependancy dep = dependancy.get(type);
		if(dep == null)
		{
			_log.warning("Dependancy["+type.getSimpleName()+"] could not be resolved! Ether the dependancy is not active yet, or its not mapped at all.");
			return null;
		}
		return dep.getInstance();
	}
	public void disposeInstance(Class<?> type)
	{
		disposeInstance(getInstance(type));
	}
	public synchronized void disposeInstance(Object obj)
	{
		if(obj == null)
		{
			_log.info("Error, invalid disposal request, object is null.");
			return;
		}
		// The entry is set to null rather than removed, so the type stays registered and the next
		// getInstance builds a fresh object.
		if(singletonians.containsKey(obj.getClass()))
			singletonians.put(obj.getClass(), null);
		
		Method[]meths = Tools.getMethodsWithAnnotation(Finalize.class, obj.getClass());
		// Only no-arg void Finalize methods are invoked; because the try surrounds the loop, one
		// that throws skips the remaining ones.
		try{
			for (Method meth : meths) {
				if(meth.getReturnType() == void.class && meth.getParameterTypes().length == 0)
					meth.invoke(obj);
				else
					_log.warning("Unable to invoke finalize methods in "+obj.getClass().getSimpleName()+" cause return method: "+ meth.getName()+" is not void or has paramiters.");
			}
		}catch(Exception e)
		{
			_log.log(Level.WARNING, "Faild finalizing invocation method: ", e);
		}
		// Keys whose provider is owned by this exact object are gathered first and removed after
		// the loop, so the map is not changed while it is being iterated.
		ArrayList<Class<?>> garbage = new ArrayList<Class<?>>();
		Iterator<Map.Entry<Class<?>, CoraxDependancy>> it = dependancy.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Class<?>, CoraxDependancy> entry = it.next();
			if(entry.getValue().isOwner(obj))
				garbage.add(entry.getKey());
		}
		for (Class<?> key : garbage) 
			dependancy.remove(key);
	}
	
	public void addSingleton(Class<?> type)
	{
		// Registers the type with no object, deferring creation to the first getInstance.
		addSingleton(type, null);
	}
	
	public void addSingleton(Class<?> type, Object obj)
	{
		singletonians.put(type, obj);
		// A supplied object is processed right away.
		if(obj != null) processDependancy(obj);
	}
	public static Corax instance()
	{
		return Corax.instance;
	}
	/**
	 * Opens a new event monitor, replacing the current one.<br>
	 * Make sure the monitor gets closed when it is no longer needed.
	 */
	public void openMonitor()
	{
		eventMonitor = new EventMonitor();
	}
	/**
	 * @see #openMonitor()
	 */
	public void openMonitor(ExecutorService exec, ScheduledExecutorService schedule)
	{
		eventMonitor = new EventMonitor(exec, schedule);
	}
	public void closeMonitor()
	{
		// Must only be called while a monitor is open, since it shuts the current one down
		// unchecked; a later monitor() call opens a new default one.
		eventMonitor.shutDown();
	  eventMonitor = null;
	}
	
	public static EventMonitor monitor()
	{
		final Corax corax = instance();
		// Opens a default monitor the first time one is requested.
		if(corax.eventMonitor == null)
			corax.openMonitor();
		return corax.eventMonitor;
	}
	
	public static <T> T listen(int key, T defValue, Object...arguments)
	{
		return monitor().listen(key, defValue, arguments);
	}
	
	public boolean isSngleton(Class<?> type)
	{
		return singletonians.containsKey(type);
	}
}
