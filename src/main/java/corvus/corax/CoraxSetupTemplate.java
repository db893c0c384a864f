/*
 * Base for setup code the engine runs once: create hands it the engine through setEngine and then
 * calls action, whose helpers forward registrations and disposals to that engine. The helpers need
 * setEngine to have run first.
 */
package corvus.corax;

public abstract class CoraxSetupTemplate
{
	private Corax engine;
	public abstract void action();
	public void clean()
	{}
	
	public void installProcessor(CoraxProcessor proc)
	{
		engine.installProcessor(proc);
	}
	
	public void addSingleton(Class<?> t)
	{
		engine.addSingleton(t, null);
	}
	
	/**
	 * Registers the object under its runtime class.
	 */
	public void addSingleton(Object obj)
	{
		engine.addSingleton(obj.getClass(), obj);
	}
	
	public void addSingleton(Class<?> t, Object obj)
	{
		engine.addSingleton(t, obj);
	}
	
	public void dispose(Class<?> type)
	{
		engine.disposeInstance(type);
	}
	
	public void dispose(Object obj)
	{
		engine.disposeInstance(obj);
	}
	
	public CorvusConfig installCorvusConfig(String path)
	{
		return CorvusConfig.install(path);
	}
	
	public void setEngine(Corax engine)
	{
		this.engine = engine;
	}
	
	public Corax getEngine()
	{
		return engine;
	}
}
