/*
 * Holds a process-wide store of settings loaded from the regular, non-hidden files in one
 * directory, read as Java properties files. The static getProperty fetches a value by key,
 * converts text to the requested type and caches the result, unless an extension registered for
 * that key computes the value. Subscribers bind a key to a field of some object, and addProperty
 * and reload write new values into those fields. install picks the directory and replaces the
 * shared instance; the static accessors create an empty one when install has not run.
 */
package corvus.corax;

import corvus.corax.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CorvusConfig
{
	private static final Logger _log = Logger.getLogger(CorvusConfig.class.getName());
	private final HashMap<Object, Object> map = new HashMap<Object, Object>();
	private final HashMap<String, CoraxConfigExtension> parsers = new HashMap<>();
	private final HashMap<String, Subscriber> subscribers = new HashMap<>();
	/**
	 * Base directory for config paths, taken from the CorvusWorkingDir system property and falling
	 * back to the current directory.
	 */
	public static String WorkingDirectory = ".";
	/**
	 * Set by install and read by each constructor call, so reload(true) re-reads the directory
	 * from the last install.
	 */
	private static File _rootPath;
	private static volatile CorvusConfig instance;
	
	static
	{
		WorkingDirectory = System.getProperty("CorvusWorkingDir");
		if(WorkingDirectory == null) WorkingDirectory = ".";
	}
	private CorvusConfig()
	{ 
	  try
	  {
	    // With no root path (getProperty or addProperty called before install), the store starts
	    // empty.
	    if(_rootPath != null)
	    {
	      if (!_rootPath.exists()) 
	      {
	        _log.warning(_rootPath + " dose not exist!");
	        return;
	      } 
	      if (!_rootPath.isDirectory()) 
	      {
	        _log.warning(_rootPath + " is not a directory!");
	        return;
	      }
	      final Properties temp = new Properties();
	      final String[] list = _rootPath.list();
	      for (String fileName : list) 
	      {
	        // Names starting with a dot are skipped, as are subdirectories.
	        if(fileName.startsWith("."))
	          continue;
	        final File file = new File(_rootPath, fileName);
	        if (!file.isDirectory()) {
	          try (FileInputStream is = new FileInputStream(file)) 
	          {
	            // All files load into one Properties, so a key found in several files keeps the
	            // value from whichever is read last; File.list gives no set order.
	            temp.load(is);
	          } 
	          catch (Exception e)
	          {
	            _log.log(Level.WARNING, "Failed loading " + file, e);
	          }
	        }
	      }
	      map.putAll(temp);
	    }
      _log.info("Loaded: " + map.size() + " Config(s).");
	  }catch(Exception e)
	  {
	    e.printStackTrace();
	  }
	}
	
	public static CorvusConfig install(String path, CoraxConfigExtension...configExtensions)
	{    
	  // The path is resolved against WorkingDirectory, e.g. "config" with the default "." gives
	  // ./config.
	  _rootPath = new File(WorkingDirectory, path);
	  instance = new CorvusConfig();
	  for (CoraxConfigExtension coraxConfigExtension : configExtensions)
	    instance.installExtension(coraxConfigExtension);
	  return instance;
	}
	
	public void installExtension(CoraxConfigExtension ext)
	{
		// The extension is registered under each key it reports; another extension for the same
		// key replaces it.
		for (String name : ext.registerKeys()) 
			instance.parsers.put(name, ext);
	}
	
	public void uninstallExtension(CoraxConfigExtension ext)
	{
		for (String name : ext.registerKeys()) 
			uninstallExtension(name);
	}
	
	public void uninstallExtension(String name)
	{
		instance.parsers.remove(name);
	}
	
	public static <T> T getProperty(Object key, T defValue)
	{
		// The conversion target is the default's runtime class, e.g. getProperty("port", 80) asks
		// for Integer, so the default cannot be null.
		return getProperty(key, defValue, defValue.getClass());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getProperty(Object key, T defValue, Class<?> type)
	{
		if (instance == null) instance = new CorvusConfig();
		if(!instance.map.containsKey(key))
		{
			// A missing key returns the default, except that a String default paired with a
			// non-String type is first passed to Tools.parsePrimitiveTypes with that type.
			if((defValue instanceof String) && type != String.class)
				return (T) Tools.parsePrimitiveTypes(type, (String) defValue);
			return defValue;
		}
		Object result = instance.map.get(key);
		CoraxConfigExtension ext = instance.parsers.get(key);
		// An extension for the key receives the raw stored value and decides the result; no
		// conversion or caching happens here.
		if( ext != null )
			return ext.evaluate(instance, (String) key, result, defValue);
		if((result instanceof String) && type != String.class)
		{
			result = Tools.parsePrimitiveTypes(type, String.valueOf(result) );
			// The parsed value replaces the text in the map, so later lookups of the key skip
			// parsing.
			instance.map.put(key, result);
		}
		return (T) result;
	}
	
	public static void addProperty(Object key, Object value)
	{
		if (instance == null) instance = new CorvusConfig();
		Subscriber sub = instance.subscribers.get(key);
		// The subscribed field is updated before the map.
		if(sub != null)
			sub.set(value);
		instance.map.put(key, value);
	}
	
	public void reload(boolean full)
	{
		if(full)
		{
			// A full reload rebuilds the map from the files through a temporary instance, dropping
			// cached conversions and addProperty values that no file defines.
			map.clear();
			map.putAll(new CorvusConfig().map);
		}
		for (CoraxConfigExtension ext : parsers.values()) 
			ext.reload();
		for (Subscriber sub : subscribers.values())
			sub.set(CorvusConfig.getProperty(sub.getKey(), sub.get(), sub.getRef().getType()));
	}
	public static CorvusConfig instance(){return instance;}
	
	public interface CoraxConfigExtension
	{
		/**
		 * Evaluate anything you want to evaluate.<br>
		 * You can store values as required, you should have a reload method to ensure the cache is rebuild.
		 * @param config			 = the config the value is requested from
		 * @param key				 = the requested config key
		 * @param result		 = the stored value of the key
		 * @param defValue 	 = the default value of the request
		 * @return		the result of the evaluated formula
		 */
		<T>T evaluate(CorvusConfig config, String key, Object result, T defValue);
		
		/**
		 * Rebuild caches, required for a complete system reload.
		 */
		void reload();
		
		/**
		 * Register your parser keys here...
		 * @return Strings keys
		 */
		String[]registerKeys();
	}
	
	/**
	 * Binds a key to one field of one object; a failed read or write is logged as severe, and a
	 * failed get returns null.
	 */
	public class Subscriber{
		private final String key;
		private final Object parent;
		private final Field ref;
		public Subscriber(String key, Object parent, Field ref) {
			this.key = key;
			this.parent = parent;
			this.ref = ref;
		}
		
		public Object get()
		{
			try {
				return this.ref.get(this.parent);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				_log.log(Level.SEVERE, "Failed getting subscriber's field["+this.ref.getName()+"] value!", e);
				return null;
			}
		}
		
		public void set(Object value)
		{
			try {
				ref.set(this.parent, value);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				_log.log(Level.SEVERE, "Failed setting subscriber's field["+this.ref.getName()+"]!", e);
			}
		}
		
		public Object getParent()
		{
			return parent;
		}
		
		public Field getRef()
		{
			return ref;
		}
		
		public String getKey(){
			return key;
		}
	}
	
	public void addSubscriber(String key, Object parent, Field field)
	{
		// There is one subscriber per key, so a second one for the same key replaces the first.
		subscribers.put(key, new Subscriber(key, parent, field));
	}

	public HashMap<String, Subscriber> getSubscribers() 
	{
		// Returns the live map, so changes made through it affect reload and addProperty.
		return this.subscribers;
	}

	public void clearSubscribers() {
		this.subscribers.clear();
	}
}
