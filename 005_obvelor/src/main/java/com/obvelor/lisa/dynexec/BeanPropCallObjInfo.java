/*
 * Describes one JavaBean property of a ComplexObj for an editable view: display name, short type
 * name, values read through the getter and whether it can be edited. The constructor links the
 * first recorded setter Call whose bean field name matches the property name ignoring case, and
 * records the getter's result as the initial value. makeAndInvokeSetter runs a new setter Call at
 * once and puts it in the object's setter list in place of the linked one; unsetSetter removes it
 * and reads the getter again.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Iterator;

class BeanPropCallObjInfo implements DynObjectPropertyInfo
{
	private ComplexObj co;

	private PropertyDescriptor pd;

	private Call setter;

	private String fieldName;

	private String typeName;

	private String initialValue;

	private String currentValue;

	private boolean writeable;

	public BeanPropCallObjInfo(ComplexObj co, PropertyDescriptor pd)
	{
		this.pd = pd;
		this.co = co;

		Iterator i = co.getSetters().iterator();
		while (i.hasNext())
		{
			Call s = (Call) i.next();

			String setFN = s.getSetterJavaBeanFieldName();

			if (setFN == null)
				continue;

			if (setFN.equalsIgnoreCase(pd.getName()))
			{
				this.setter = s;
				break;
			}
		}
		// calculate initial value
		this.initialValue = execRead();

		// set display name
		this.fieldName = pd.getDisplayName();
		if (this.fieldName == null)
			fieldName = pd.getName();

		// Writeable only when the write method takes exactly one parameter of a type DynObject
		// treats as simple, so a text value can fill it.
		if (pd.getWriteMethod() == null)
		{
			this.writeable = false;
		}
		else if (pd.getWriteMethod().getParameterTypes().length != 1) // should never, but just in case
			this.writeable = false;
		else
		{
			Method m = pd.getWriteMethod();
			Class[] params = m.getParameterTypes();
			DynObject ph = DynObject.makeDynObjectOf(params[0]);
			this.writeable = ph.isSimple();
		}
	}

	public String getFieldName()
	{
		return this.fieldName;
	}

	public String getTypeName()
	{
		if (typeName != null)
			return typeName;

		if (pd.getPropertyType() == null)
			typeName = "null";
		else
		{
			typeName = pd.getPropertyType().getName();
			// Keeps the part after the last dot, so java.lang.String shows as String; a primitive
			// such as int has no dot and stays as is.
			if (typeName.indexOf('.') > -1)
				typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
		}

		return typeName;
	}

	public boolean isWriteable()
	{
		return writeable;
	}

	public String getInitialValue()
	{
		return initialValue;
	}

	public String getCurrentValue()
	{
		if (currentValue == null)
		{
			if (setter == null)
				return initialValue;
			// A setter bound to a property shows as {{name}} and is rebuilt on each call rather
			// than cached.
			if (setter.getParameter(0).isPropForValue())
				return "{{" + setter.getParameter(0).getPropForValue() + "}}";
			currentValue = initialValue;
		}
		return currentValue;
	}

	public boolean hasWriteMethod()
	{
		return this.pd.getWriteMethod() != null;
	}

	public void makeAndInvokeSetter(TestExec ts, String value) throws DynExecEx
	{
		Call set = new Call(this.co, this.pd.getWriteMethod());

		DynObject ph = DynObject.makeDynObjectOf(set.getParameterType(0));
		// null gives a null parameter; "{{USER}}" binds the parameter to property USER; any other
		// text is passed to setValue.
		if (value == null)
			ph.setNull(true);
		else if (value.startsWith("{{") && value.endsWith("}}"))
		{
			String prop = value.substring(2, value.length() - 2);
			ph.setPropForValue(prop);
		}
		else
			ph.setValue(value);

		set.setParameter(0, ph);
		// Runs before any state changes, so if execute throws, currentValue and the setter list
		// stay as they were.
		set.execute(ts);
		this.currentValue = value;
		if (this.setter != null)
			this.co.getSetters().remove(this.setter);
		this.co.getSetters().add(set);
		this.setter = set;
	}

	public void unsetSetter()
	{
		if (this.setter == null)
			return;
		this.co.getSetters().remove(this.setter);
		this.setter = null;
		this.currentValue = execRead();
	}

	public PropertyDescriptor getPd()
	{
		return pd;
	}

	public Call getSetter()
	{
		return setter;
	}

	public void setSetter(Call setter)
	{
		this.setter = setter;
	}

	private String execRead()
	{
		String r = "(null)";
		try
		{
			// Any failure, including a property with no read method, yields the localized message
			// instead; a null result stays "(null)".
			Object v = this.pd.getReadMethod().invoke(this.co.getValue());
			if (v != null)
				if (SimpleObj.isSimple(v.getClass()))
					r = SimpleObj.makeString(v);
				else
					r = v.toString();
		}
		catch (Throwable tw)
		{
			r = Strings.get("dynexec.objstate.accessprop");
		}

		return r;
	}

}
