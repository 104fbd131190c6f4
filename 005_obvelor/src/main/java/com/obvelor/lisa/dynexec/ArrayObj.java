package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.XMLUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Array object whose elements are each held as their own DynObject.
 * 
 */
public class ArrayObj extends DynObject implements Serializable
{
	private static final long serialVersionUID = -3772500541228533838L;

	private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ArrayObj");

	private static final String ARRAY_TAG = "Array";
	private static final String ARRAY_ELEM_TYPE_TAG = "ArrayType";
	private static final String ARRAY_ELEM_TAG = "ArrayElement";
	private static final String ARRAY_SIZE_PROP = "ArraySizeProp";
	private static final String ITERATOR_TAG="Iterator";

	/**
	 * An event pushed when an array element is added.
	 */
	public static final String EVENT_ARRAYELEMADDED = "ArrayObj.elemAdded";

	/**
	 * An event pushed when an array element is removed.
	 */
	public static final String EVENT_ARRAYELEMREMOVED = "ArrayObj.elemRemoved";
	
	private String arraySizeProp;

	private Class elemClass;

	private List arrayValues;

	private DynObject sample;

	private int version = 1;

	public static boolean isArray(Class c)
	{
		return c.isArray();
	}

	public ArrayObj()
	{
	}

	protected ArrayObj(Class ofClass, Object val)
	{
		super(ofClass, val);
	}

	public DynObjectEditorBase getSwingEditor(boolean compact)
	{
		return new ArrayEditor(!compact);
	}

	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			ArrayObj c = (ArrayObj) super.clone();
			c.elemClass = this.elemClass;
			c.sample = this.sample; // not cloned all that carefully
			c.arraySizeProp = this.arraySizeProp;
			c.arrayValues = new ArrayList();
			if (this.arrayValues != null)
				c.arrayValues.addAll(this.arrayValues); // well this doesn't properly clone the internal objects themselves

			return c;
		}
		catch (CloneNotSupportedException cns)
		{
			throw cns;
		}
		catch (Exception e)
		{
			cat.error(Strings.get("arrayobj.badclone") + " " + e.getMessage(), e);
			throw new CloneNotSupportedException(e.getMessage());
		}
	}

	public String getArraySizeProp()
	{
		return arraySizeProp;
	}
	
	public void setArraySizeProp(String arraySizeProp)
	{
		this.arraySizeProp = arraySizeProp;
	}
	
	/**
	 * While element objects exist and value is non-null, the new array is merged into them so each
	 * element's DynObject is kept. Otherwise the base value, element class and element list are
	 * rebuilt. A null value leaves an empty element list.
	 */
	public void setValue(Object value)
	{
		if(this.arrayValues == null || this.arrayValues.size()==0 || value==null)
		{
			super.setValue(value);
			try
			{
				// The element class is the component type of the value class, e.g. String[] gives
				// String.
				this.elemClass = getValueClass().getComponentType();
			}
			catch (ClassNotFoundException cnf)
			{
				cat.error(DynObject.explainException(cnf), cnf);
			}
	
			this.arrayValues = new ArrayList();
			readArray(value);
		}
		else
		{
			merge(value);
		}
	}

	/**
	 * A null new value builds an empty array only when there are no elements yet, so existing
	 * elements survive.
	 */
	protected void rebuildObj(Object newValue)
	{
		if(newValue==null)
		{
			if(this.arrayValues == null || this.arrayValues.size()==0)
				makeNewValue();
		}
		else
			readArray(newValue);
	}
	
	/**
	 * Needs elemClass to be set. The value becomes a zero-length array of that class, e.g. new
	 * String[0].
	 */
	public void makeNewValue()
	{
		setValue(Array.newInstance(this.elemClass, 0));
	}

	/**
	 * Adds one DynObject per element, typed by each element's runtime class. A null array clears
	 * the list. A null element gets a null DynObject of the element class.
	 */
	private void readArray(Object value)
	{
		try
		{
			if (value == null)
			{
				this.arrayValues.clear();
				return;
			}

			int l = Array.getLength(value);
			for (int i = 0; i < l; i++)
			{
				Object v = Array.get(value, i);
				// must get the dynObject for the Object
				DynObject d = makeElement(v);
				this.arrayValues.add(d);
			}
		}
		catch (Exception ex)
		{
			cat.error(Strings.get("arrayobj.badreadarray"), ex);
		}		
	}

	/**
	 * Publishes the element count, 0 when there is no list, to the named state property. Nothing
	 * is written without a test or a non-empty property name.
	 */
	public void notifyValueChanged(TestExec ts)
	{
		if(ts!=null && arraySizeProp!=null && arraySizeProp.length()>0)
		{
			int size = 0;
			if(arrayValues!=null)
				size = arrayValues.size();
			ts.setStateValue(arraySizeProp, String.valueOf(size));			
		}
	}
	
	/**
	 * Reuses old element objects by position and creates new ones only past the old length. Old
	 * elements beyond the new length are dropped. E.g. with 3 old and 5 new, indexes 0-2 are
	 * updated in place and 3-4 are created.
	 */
	private void merge(Object value)
	{
		try
		{			
			List oldValues = this.arrayValues;
			int l = Array.getLength(value);
	
			this.arrayValues = new ArrayList(l);
			for (int i = 0; i < l; i++)
			{
				Object v = Array.get(value, i);
				// must get the dynObject for the Object
				DynObject d = null;
				if(i<oldValues.size())
				{
					d = (DynObject)oldValues.get(i);
					d.setValue(v);
				}
				else
					d = makeElement(v);
				this.arrayValues.add(d);
			}
		}
		catch (Exception ex)
		{
			cat.error(Strings.get("arrayobj.badreadarray"), ex);
		}		
	}

	/**
	 * A null element has no runtime class, so it is made of the element class and left null.
	 */
	private DynObject makeElement(Object v)
	{
		if (v != null)
			return DynObject.makeDynObjectFrom(v.getClass(), v);
		DynObject d = DynObject.makeDynObjectFrom(this.elemClass, null, false, null, null);
		d.setValue(null);
		return d;
	}
	
	public List getArrayValues()
	{
		return arrayValues;
	}

	public void setArrayValues(List arrayValues)
	{
		this.arrayValues = arrayValues;
	}

	/**
	 * Rebuilds the Java array from the element objects. Any length mismatch gets a new elemClass
	 * array sized to the list. Elements are copied back in order. The base value is replaced only
	 * when the array was recreated or a non-null element differs by equals(). Returns null only
	 * when there is no stored value and the object is marked null.
	 */
	public Object getValue() throws DynExecEx
	{
		boolean changed = false;
		Object value = super.getValue();
		if(value!=null)
		{
			int l = Array.getLength(value);
			if(l<this.arrayValues.size()) // we must reset our array
			{
				value = null;
				changed = true;
			}
		}
		else
		{
			if(isNull())
				return null;
		}
		
		if(value==null || Array.getLength(value)!=this.arrayValues.size()) // only need to make a new instance if the size is different
		{
			value = Array.newInstance(this.elemClass, arrayValues.size());
			changed = true;
		}
		
		Iterator i = arrayValues.iterator();
		int index = 0;
		while (i.hasNext())
		{
			DynObject d = (DynObject) i.next();
			
			// now we check to see if the array elements are different from the ones we are putting in
			if(Array.get(value, index)!=null && d.getValue()!=null)
				if(!Array.get(value, index).equals(d.getValue()))
					changed = true;
			
			Array.set(value, index, d.getValue());
			index++;
		}
		
		if(changed)
			super.setValue(value); // bypass our own setValue so the element objects are kept
		
		return value;
	}

	public Class getElementClass()
	{
		return elemClass;
	}

	public void resetAllCalls()
	{
		if (this.arrayValues == null)
			return;
		Iterator i = this.arrayValues.iterator();
		while (i.hasNext())
		{
			DynObject d = (DynObject) i.next();
			d.resetAllCalls();
		}
	}

	/**
	 * Make available an instance of an object of elemClass type. This may not function as expected.
	 * 
	 */
	public DynObject getSampleObj() throws ClassNotFoundException
	{
		if (this.elemClass == null)
			return null;

		// The cached sample is reused only while its class matches elemClass. A changed element
		// type gets a fresh sample.
		if (this.sample != null && this.sample.getValueClass().equals(this.elemClass))
			return this.sample;

		// make a sample of type elemClass
		//
		this.sample = DynObject.makeDynObjectOf(this.elemClass);

		return this.sample;
	}

	public String toDisplayString()
	{
		Class clz = getElementClass();
		if (clz == null)
			return "Unkown Class Array";
		return "Array of " + clz.getName();
	}

	/**
	 * Reconstitutes each element, then replays the sample's calls on every element. An empty or
	 * missing list skips both steps.
	 */
	public void reconstitute(TestExec ts) throws DynExecEx
	{
		if(this.arrayValues==null || this.arrayValues.size()==0)
			return; // nothing to do
		
		Iterator i = this.arrayValues.iterator();
		while (i.hasNext())
		{
			DynObject d = (DynObject) i.next();
			d.reconstitute(ts);
		}
		try
		{
			this.reconstituteIterator(ts);
		}
		catch(DynExecEx ex)
		{
			throw ex;
		}
		catch(ClassNotFoundException cnf)
		{
			throw new DynExecEx(DynObject.explainException(cnf), cnf);
		}
	}
	
	/**
	 * The same Call objects are reset and retargeted to each element in turn before
	 * reconstituting. When the sample is a ComplexObj, every element must be one too, or the cast
	 * fails.
	 */
	private void reconstituteIterator(TestExec ts) throws DynExecEx, InvocationEx, ClassNotFoundException
	{
		DynObject sample = this.getSampleObj();
		
		if(!(sample instanceof ComplexObj))
			return; // we don't have any calls to make on non ComplexObjects
		
		Iterator values = this.arrayValues.iterator();
		while(values.hasNext())
		{
			ComplexObj co = (ComplexObj)values.next();
			Iterator i = sample.getCalls().iterator();
			while(i.hasNext())
			{
				Call c = (Call)i.next();
				c.resetAsUnCalled();
				c.setTargetObject(co);
				c.reconstitute(ts);
			}
		}
	}
	
	public String toString()
	{
		String s = "ArrayObj ";
		s += super.toString();
		return s;
	}

	/**
	 * Writes ArrayType (empty when there is no element class), an optional ArraySizeProp, one
	 * ArrayElement per element, then the Iterator calls. The closing tag is written in finally so
	 * the output stays balanced. A failure partway is only logged.
	 */
	protected void writeSubAttributes(PrintWriter ps)
	{
		XMLUtils.streamOpenTag(ps, ARRAY_TAG);
		try
		{
			XMLUtils.streamTagAndChild(ps, ARRAY_ELEM_TYPE_TAG, (elemClass == null) ? "" : elemClass.getName());
			if(arraySizeProp!=null && arraySizeProp.length()>0)
				XMLUtils.streamTagAndChild(ps, ARRAY_SIZE_PROP, arraySizeProp);			
			if(arrayValues!=null)
			{
				Iterator i = this.arrayValues.iterator();
				while(i.hasNext())
				{
					XMLUtils.streamOpenTag(ps, ARRAY_ELEM_TAG);
					DynObject d = (DynObject)i.next();
					d.writeXML(ps);				
					XMLUtils.streamCloseTag(ps, ARRAY_ELEM_TAG);
				}
			}
			writeIterator(ps); 
		}
		catch (Exception ex)
		{
			cat.error(Strings.get("arrayobj.badwrite"), ex);
		}
		finally
		{
			XMLUtils.streamCloseTag(ps, ARRAY_TAG);
		}		
	}

	/**
	 * elemClass must be set before readIterator, which builds the sample from it. Primitive type
	 * names stay primitive, so char gives a char[]. Errors are logged and leave whatever was
	 * already read.
	 */
	protected void readSubAttributes(Element objElement)
	{
		try
		{
			Element ae = XMLUtils.findChildElement(objElement, ARRAY_TAG);
			
			this.elemClass = Call.primToTYPE(XMLUtils.findChildGetItsText(ae, ARRAY_ELEM_TYPE_TAG));
			this.arrayValues = new ArrayList();
			
			arraySizeProp= XMLUtils.findChildGetItsText(ae, ARRAY_SIZE_PROP);
			
			Iterator i = XMLUtils.getChildNodeList(ae,ARRAY_ELEM_TAG).iterator();
			while(i.hasNext())
			{
				Element e = (Element)i.next();
				DynObject d = DynObject.readDynObject(XMLUtils.findChildElement(e, DynObject.DYNOBJECT_TAG));
				arrayValues.add(d);
			}
			readIterator(ae);
		}
		catch (Exception ex)
		{
			cat.error(Strings.get("arrayobj.badread"), ex);
		}
	}

	/**
	 * Read the calls to be made on each element of the array.
	 * 
	 * @param objElement Element
	 */
	private void readIterator(Element objElement) throws DynExecEx, ClassNotFoundException
	{
		Element itEl = XMLUtils.findChildElement(objElement, ITERATOR_TAG);
		if (itEl == null)
			return; // nothing to do

		DynObject d = this.getSampleObj();
		if(!(d instanceof ComplexObj))
		{
			cat.debug("We have an Iterator but we don't have a ComplexObj!");
			return;
		}
		ComplexObj sample = (ComplexObj)this.getSampleObj();
		
		// now get each call
		List allCalls = XMLUtils.getChildNodeList(itEl, "Call", true);
		Iterator i = allCalls.iterator();
		while (i.hasNext())
		{
			Element calle = (Element) i.next();
			// Calls are read against the sample and kept on it, to be replayed on each element
			// later.
			Call c = Call.readCall(calle,  sample);
			sample.addCall(c);
		}
	}

	private void writeIterator(PrintWriter ps)  throws ClassNotFoundException
	{
        DynObject d = this.getSampleObj();
        if(!(d instanceof ComplexObj))
           return; // nothing to write
		ComplexObj sample = (ComplexObj)d;
        
		XMLUtils.streamOpenTag(ps, ITERATOR_TAG);

		Iterator i = sample.getCalls().iterator();
		while (i.hasNext())
		{
			Call c = (Call) i.next();

			c.writeXML(ps);
		}
		
		XMLUtils.streamCloseTag(ps, ITERATOR_TAG);
	}
	
	/**
	 * For testing
	 */
	public static void main(String[] args)
	{
		try
		{

			PrintStream out = System.out;
			String[] strings = new String[] { new String("SimpleOldMe"), "SimpleOldMe2" };
			DynObject d = DynObject.makeDynObjectFrom(strings.getClass(), strings);

			out.println(d.toString());

			out.println();

		}
		catch (Throwable tw)
		{
			tw.printStackTrace();
		}
	}
	
	/**
	 * The element is not passed on; listeners receive only the event name.
	 */
	public void fireElementAddedEvent(DynObject d)
	{
		if(this.getEventSink()==null)
			return;
		
		this.getEventSink().pushEvent(EVENT_ARRAYELEMADDED);
	}

	public void fireElementRemovedEvent(DynObject d)
	{
		if(this.getEventSink()==null)
			return;
		
		this.getEventSink().pushEvent(EVENT_ARRAYELEMREMOVED);
	}

}
