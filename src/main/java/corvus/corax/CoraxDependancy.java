/*
 * Wraps a field or method of an owner object as a provider that yields a value on demand, and lets
 * the engine find providers by owner identity.
 */
package corvus.corax;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public final class CoraxDependancy
{
	public static enum MemberType{Field, Method, Contructor}
	private final Object	_owner;
	private final Member _provider;
	private final MemberType _type;
	public CoraxDependancy(MemberType type, Object owner, Member provider)
	{
		_owner = owner;
		_provider = provider;
		_type = type;
	}
	public Object getInstance() throws Exception
	{
		// A Field provider reads the owner's field and a Method provider calls the owner's no-arg
		// method; any other kind yields null.
		switch (_type) 
		{
		case Field:
			Field field = (Field)_provider;
			return field.get(_owner);
		case Method:
			Method meth = (Method)_provider;
			return meth.invoke(_owner);
		case Contructor:
			break;
		default:
			return null;
		}
		return null;
	}
	public boolean isOwner(Object obj)
	{
		return obj == _owner;
	}
}
