package com.obvelor.lisa.dynexec;

import bsh.EvalError;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.NodeConnection;
import com.obvelor.lisa.test.ScriptExecHandler;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisaint.java.JavaFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * A ComplexObj describes an object of a complex nature.<br>
 * 
 * It has knowledge of the class that it describes, but also has knowledge
 * of the Calls that have been applied to this object. A ComplexObj also
 * knows about the Ctor that is called to initialize it.
 */
public class ComplexObj extends DynObject implements Serializable {

	private static final long serialVersionUID = 5656329424521650277L;

	private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ComplexObj");
	
	private static final String SCRIPT_TAG = "script", 
			SETTERS_TAG = "Setters";
	
	/** 
	 * names of the methods that are not offered as available calls 
	 */
	public static final String[] hiddenMethods = Strings.makeArrayFromCommas(Strings.get("dynexec.co.noshow"));
	
	/** 
	 * Fired when a new contructor is set on the ComplexObj
	 */
	public static final String EVENT_NEWCTOR = "ComplexObj.newCtor";
	
	
	private Ctor ctor = null;
	private List setters = new ArrayList(); 
	private List calls = new ArrayList();       // one of 2 lists [with setters]--what do we do on this object
	private boolean reconstituted = false; 
	private String script;
	private int version = 1;
	/**
	 * Transient cache, filled by getAvailableCalls. It is rebuilt after deserialization.
	 */
	private transient Callable availCalls[] = null;
	/**
	 * Transient cache, filled by getAvailableConstructors. Each Ctor in it is bound to this
	 * instance.
	 */
	private transient Ctor availCtors[];
	

	/**
	 * Instantiate a new ComplexObj so we can start calling
	 * things on it
	 */
	public ComplexObj() {
		super();
	}

	/**
	 * Builds a ComplexObj around an already built value, so it is
	 * marked as reconstituted.
	 *
	 * @param ofClass
	 * @param val
	 */
	protected ComplexObj(Class ofClass, Object val) {
		super(ofClass, val);
		// The value passed in counts as already built, so no Calls need to run to produce it.
		reconstituted = true;
	}

	//////////////////////////////////////////////////////  clone support
	
	/**
	 * Make a FULL clone on the ComplexObj -- including all its calls
	 * 
	 */
	public Object clone() throws CloneNotSupportedException {
		try {
			// because our object is big with lots of references via ambiguous objects, we need to CLONE deeper 
			ComplexObj clone = (ComplexObj) super.clone();
			
			// fix the clone calls to point to clone
			clone.ctor = null;
			// Cached Ctors wrap the original object, so the clone must build its own.
			clone.availCtors = null;
			// Fresh lists, so the clone never shares or changes the original's lists.
			clone.setters = new ArrayList();
			clone.calls = new ArrayList();
			clone.reconstituted = false;
			
			// make self, all setters, all calls
			
			if (ctor != null) 
				clone.ctor = (Ctor) ctor.clone();
			
			// Each Call is cloned and retargeted so it acts on the clone, not on the original.
			for (Iterator i=setters.iterator();i.hasNext();) {
				Call oldCall = (Call) i.next();
				Call newCall = (Call) oldCall.clone();
				newCall.setTargetObject(clone);
				clone.setters.add(newCall);
			}
	
			for (Iterator i=calls.iterator();i.hasNext();) {
				Call oldCall = (Call) i.next();
				Call newCall = (Call) oldCall.clone();
				newCall.setTargetObject(clone);
				clone.calls.add(newCall);
			}
			
			return clone;
		} 
		catch (CloneNotSupportedException cns) {
			throw cns;
		}
		catch (Exception e) {
			cat.error(Strings.get("dynexec.co.badclone") + " " + e.getMessage(), e); 
			throw new CloneNotSupportedException(e.getMessage());
		}
	}

	protected void rebuildObj(Object newValueObj) throws DynExecEx {
		// this method must try to do _something_ reasonable at TEST BUILD TIME!!

		try {
			
			// An explicit value always wins, even when a Ctor is present.
			if (newValueObj != null) {  // we provided one at build time
				setValue(newValueObj);
				return;
			}
				
			// A Ctor may need parameters that only exist during a test run, so construction waits
			// until then.
			if (ctor != null) {
				// do nothing -- we can't necessarily make an instance since we have params to the
				// constructor! So wait for a full test run
				cat.debug("Asked to rebuild an object with a ctor, so we'll delay");
				return;
			}
			
			// Default construction is best effort. Any Throwable leaves newValueObj null.
			try {
				newValueObj = makeValueObj(getClassName());
			}
			catch (Throwable tw) {
				// whatever it was, it failed.. don't worry about it, we can build it later
			}
				
			// null is okay (not marked null): it just means we need a full test run!
			if (newValueObj != null)
				setValue(newValueObj);
			else
				cat.debug("We could not construct this object in a default way");
		} 
		catch (Exception ex) {
			throw new DynExecEx(Strings.get("dynexec.co.badrebuild"), ex); 
		}
	}

	/**
	 * see if there is just a SINGLE empty constructor!!
	 * 
	 *
	 * @param forClass
	 * @return
	 * @throws InstantiationException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 */
	static Object tryToBuildSimply(Class forClass, boolean forceIfNeeded) throws IllegalAccessException, InvocationTargetException, InstantiationException {
		// getConstructors lists public constructors only.
		Constructor ctors[] = forClass.getConstructors();
		// Builds directly only when exactly one public constructor exists and it takes no
		// arguments.
		if (ctors.length==1 && ctors[0].getParameterTypes().length == 0) 
			return ctors[0].newInstance();
		// With forceIfNeeded, any class that has at least one public constructor goes to
		// makeValueObj. A class with none gives null.
		if (forceIfNeeded && ctors.length!=0) 
			return makeValueObj(forClass, null);
		return null;
	}

	
	/////////////////////////////////////////////////////////////////// Access methods
	
	/**
	 * All the Call objects on this ComplexObj
	 * 
	 *
	 * @return List<Call>
	 */
	public List getCalls() {
		return calls;
	}

	/**
	 * Add a new Call to this ComplexObj
	 * 
	 *
	 * @param call
	 */
	public void addCall(Call call) {
		calls.add(call);
	}
	
	/**
	 * Get the Ctor (as helper Call) for this ComplexObj
	 * 
	 *
	 * @return Ctor
	 */
	public Ctor getConstructor() {
		return ctor;
	}
	
	/**
	 * set the constructor for this object
	 * @param ctor
	 */
	public void setConstructor(Ctor ctor) {
		this.ctor = ctor;
		if (getEventSink() != null) 
			getEventSink().pushEvent(EVENT_NEWCTOR);
	}

	/**
	 * Get all the setter Call objects for this ComplexObj
	 * 
	 *
	 * @return List&lt;Call&gt;
	 */
	public List getSetters() {
		return setters;
	}
	
	/**
	 * Add a new setter Call object for this ComplexObj. If there was
	 * already a setter Call with the same property name then that setter
	 * will be removed.
	 * 
	 *
	 * @param setter
	 * @return did we remove any?
	 */
	public boolean addSetter(Call setter) {
		boolean found = false;
		// Every existing setter with the same bean field name is removed. Setters whose field name
		// is null are never matched.
		for (Iterator i=setters.iterator();i.hasNext();) {
			Call s = (Call) i.next();
			String fieldName = s.getSetterJavaBeanFieldName();
			if (fieldName != null && fieldName.equals(setter.getSetterJavaBeanFieldName())) {
				i.remove();
				found = true;
			}
		}
		// A replacing setter goes to the end of the list, so it now runs after setters that used
		// to follow it.
		setters.add(setter);
		return found;
	}
	

	/**
	 * @return Returns the script.
	 */
	public String getScript() {
		return script;
	}
	/**
	 * @param script The script to set.
	 */
	public void setScript(String script) {
		this.script = script;
	}
	
	/**
	 * Get, as read-only, the Ctors available for this ComplexObj
	 * 
	 *
	 * @return Ctor[]
	 * @throws ClassNotFoundException
	 */
	public Ctor[] getAvailableConstructors() throws ClassNotFoundException {
		if (availCtors != null) 
			return availCtors;
		Class forClass = getValueClass();
		Constructor avail[] = forClass.getConstructors();
		// Array length equals the public constructor count. An entry whose Ctor cannot be built
		// stays null.
		availCtors = new Ctor[avail.length];
		for (int i=0;i<avail.length;i++) {
			try {
				availCtors[i] = new Ctor(this, avail[i]);
			}
			catch (Exception ex) {
				cat.debug("Could not add a public constructor", ex);
			}
		}
		return availCtors;
	}

	
	//////////////////////////////////////////////////////// DynObject part
	
	/**
	 * Get a ComplexObjEditor for this ComplexObj so it can
	 * be used in the Swing UI.
	 * 
	 */
	public DynObjectEditorBase getSwingEditor(boolean compact) {
		return new ComplexObjEditor();
	}
	
	
	/**
	 * Returns an array of "Call" objects, one for each method available
	 * on the underlying "Value" object.
	 */
	
	public Callable[] getAvailableCalls() throws DynExecEx {
		try {
			if (availCalls != null) return availCalls;
	
			// NOTE!!! getMethods() would produce duplicates due to base class 
			//         methods of same exact sig. TreeMap of String sig will eliminate this
	
			Method ms[] = getValueClass().getMethods();
			TreeMap map = new TreeMap();
			for (int i=0;i<ms.length;i++) {
				Method m = ms[i];
				if (Modifier.isPublic(m.getModifiers())) {
					String methName = m.getName();
					boolean keep = true;
					// Matches on method name only, so every overload of a hidden name is dropped.
					for (int j=0;j<hiddenMethods.length;j++) {
						String meth = hiddenMethods[j];
						if (meth.equals(methName)) {
							keep = false;
							break;
						}
					}
					if (keep) {
						CallAvailable acall = new CallAvailable(this, m);
						// Two methods with the same display string keep only the last one seen.
						map.put(acall.toDisplayString(), acall);
					}
				}
			}
			
			availCalls = new CallAvailable[map.size()];
			int next = 0;
			for (Iterator i=map.keySet().iterator();i.hasNext();) {
				Object key = i.next();
				Callable call = (Callable) map.get(key);
				availCalls[next++] = call;
			}
	
			return availCalls;
		}
		catch (Throwable tw) {
			String msg = Strings.get("dynexec.co.badgetcalls") + " " + toString(); 
			throw new DynExecEx(msg, tw);
		}
	}
	
	
	/**
	 * Fill a list with all fully qualified property names that are either
	 * 1) on MY SIDE referenced by our DynObject children ($$testcomp$prop$$).<br>
	 * 2) on another component's side ($$compcomp$testid$prop$$)<br>
	 * Note that if you have a DynString(abc$$testcomp$fred$$def), then fred IS returned
	 * 
	 * @param l the list to fill
	 */
	public void fillAllPropertiesReferenced(Collection l) {
		super.fillAllPropertiesReferenced(l); // get ME
		for (Iterator i=calls.iterator();i.hasNext();) {
			Call c = (Call) i.next();
			c.fillAllPropertiesReferenced(l);
		}
	}
	
	
	/**
	 * Fill a list with all the properties set by this DynObject's children
	 * 
	 *
	 * @param l
	 */
	public void fillAllPropertiesSet(Collection l) {
		super.fillAllPropertiesSet(l);
		for (Iterator i=calls.iterator();i.hasNext();) {
			Call c = (Call) i.next();
			c.fillAllPropertiesSet(l);
		}
	}
	
	
	/**
	 * Find an available call on this object by method name and parameter types
	 * 
	 *
	 * @param methodName
	 * @param params
	 * @return Callable
	 * @throws DynExecEx
	 */
	public Callable findCall(String methodName, Class params[]) throws DynExecEx {
		Callable calls[] = getAvailableCalls();
		Callable c = null;
		// A null params array counts as zero parameters.
		if (params==null) 
			params = new Class[0];
		// The first candidate in display-string order whose name and parameter types match is
		// returned.
		candidates:
		for (int i=0;i<calls.length;i++) {
			c = calls[i];
			if (!c.getMethodName().equals(methodName))
				continue;
			if (params.length != c.getNumParameters()) 
				continue;
			for (int j=0;j<params.length;j++) 
				if (!params[j].equals(c.getParameterType(j)))
					continue candidates;
			if (cat.isDebugEnabled()) 
				cat.debug("findCall() found " + c.toDisplayString());
			return c;
		}
		return null;
		
	}
	
	/**
	 * Go through each of our child Call objects and see if they are
	 * a call object that conforms to NodeConnection. Add this to 
	 * the list to be returned.
	 * 
	 *
	 * @return Collection NodeConnection
	 */
	public Collection getNodeConnections() {
		LinkedList ncList = new LinkedList();
		for (Iterator i=calls.iterator();i.hasNext();) {  // go through all calls
			Call call = (Call) i.next();
			// A Call yields a connection only when both the assert regex and the target node are
			// non-empty.
			if (!StrUtil.isEmpty(call.getAssertRegEx()) 
			&&   !StrUtil.isEmpty(call.getAssertThenNode())) {
				NodeConnection nc = new CallNodeConnection(call);
				ncList.add(nc);
			}
			// Parameters and the result may hold their own assertions, so they are searched too.
			for (int x=0;x<call.getNumParameters();x++) {
				DynObject d = call.getParameter(x);
				if (d != null)
					ncList.addAll(d.getNodeConnections());
			}
			// if we have a result, it may have some assertions!!
			if (call.getResult() != null) {
				ncList.addAll(call.getResult().getNodeConnections());
			}
		}
		
		return ncList;
	}
	
	/////////////////////////////////////////////////////// OBJECT
	
	/**
	 * String representation
	 * 
	 *
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String s = "ComplexObj ";
		
		s += super.toString();

		if (calls == null) {
			s += " no calls list! ";
		}
		else {
			for (Iterator i=calls.iterator();i.hasNext();) {
				Call call = (Call) i.next();
				s += call.toString();
			}
		}
		
		// Guards the value's own toString, so building this string for logging cannot throw.
		try {
			if (getValue() == null) {
				s += " value is null";
			}
			else {
				String vs;
				try {
					vs = getValue().toString();
				} 
				catch (Throwable tw) {
					vs = "[Exception thrown on .toString()]";
				}
				s += " value=";
				s += vs;
			}
		}
		catch (Exception ex) {
			s += " Error getting value: " + ex.toString();
		}
		
		return s;
	}
	
	//////////////////////////////////////////////////////// Seriz methods
	
	
	protected void writeSubAttributes(PrintWriter ps) {
		// Written order is Ctor, the Setters wrapper, the Calls, then the script.
		// readSubAttributes reads the same pieces.
		if (ctor != null) 
			ctor.writeXML(ps);

		XMLUtils.streamOpenTag(ps, SETTERS_TAG);
		
		for (Iterator i=setters.iterator();i.hasNext();) {
			Call s = (Call) i.next();
			s.writeXML(ps);
		}
		XMLUtils.streamCloseTag(ps, SETTERS_TAG);

		ps.flush();
		
		for (Iterator i=calls.iterator();i.hasNext();) {
			Call c = (Call) i.next();
			c.writeXML(ps);
		}
		
		XMLUtils.streamTagAndChild(ps, SCRIPT_TAG, script);
	}

	
	/**
	 * read from XML
	 * 
	 *
	 * @param objElement
	 * @throws DynExecEx
	 */
	protected void readSubAttributes(Element objElement) throws DynExecEx {
		
		// The lists are appended to, not cleared, so this expects a freshly created object.
		ctor = Ctor.readCtor(objElement, this);
			
		// Setters are read only from inside the Setters wrapper. Plain Calls are read from Call
		// elements under objElement.
		Element settersEl = XMLUtils.findChildElement(objElement, SETTERS_TAG);
		if (settersEl != null) {
			for (Iterator e=XMLUtils.getChildNodeList(settersEl, "Call").iterator();e.hasNext();) {
				Element callEl = (Element) e.next();
				Call c = Call.readCall(callEl, this);
				setters.add(c);
			}
		}
		
		// read calls
		for (Iterator e=XMLUtils.getChildNodeList(objElement, "Call").iterator();e.hasNext();) {
			Element callEl = (Element) e.next();
			Call c = Call.readCall(callEl, this);
			calls.add(c);
		}
		
		script = XMLUtils.findChildGetItsText(objElement, SCRIPT_TAG);
	}
	
	// /////////////////////////////////////////////////////////////////   re-created

	/**
	 * Make any setter calls that are needed so we can move onto running methods on the object
	 * 
	 *
	 * @param ts
	 */
	public void makeAllSetterCalls(TestExec ts)  {
		cat.debug("Now making setter Calls " + toString());
		// A failing setter is logged and skipped. The remaining setters still run.
		for (Iterator i=setters.iterator();i.hasNext();) {
			Call setter = (Call) i.next();
			try {
				setter.reconstitute(ts);
			}
			catch (Throwable dex) {
				cat.info("Setter " + setter.toDisplayString() + " failed -- please remove.");
				cat.info(dex.toString());
			}
		}
		
	}
	
	public void reconstitute(TestExec ts) throws DynExecEx {
		
		// 0) see if there is a ctor that is executable or not
		
		if (ctor != null) {
			// Rebinds the Ctor to this instance before running it, since clone or reload may have
			// left it pointing elsewhere.
			ctor.setForObj(this);
			ctor.execute(ts);
		}
		// A non-empty next node means the workflow was diverted. Returning early leaves
		// reconstituted false.
		if (!StrUtil.isEmpty(ts.getNextNode())) {
			cat.debug("We are interrupting execution b/c the workflow is diverted.");
			return;
		}
		
		// 1) do all the setters
		
		makeAllSetterCalls(ts);

		// we do need to support a script here!!
		if (!StrUtil.isEmpty(script)) {
			try {
				// The script runs after all setters, against the current value.
				ScriptExecHandler.executeScript(ts, script, getValue());
			}
			catch (EvalError evalError) {
				throw new DynExecEx(evalError.toString(), evalError);
			}
		}
		if (!StrUtil.isEmpty(ts.getNextNode())) {
			cat.debug("We are interrupting execution b/c the workflow is diverted.");
			return;
		}
		
		// 2) make actual direct calls
		
		cat.debug("Now making method calls on " + toString());
		for (Iterator i=getCalls().iterator();i.hasNext();) {
			Call childCall = (Call) i.next();
			// The diversion check after every Call stops the rest as soon as one Call redirects
			// the workflow.
			childCall.reconstitute(ts);
			if (!StrUtil.isEmpty(ts.getNextNode())) {
				cat.debug("We are interrupting execution b/c the workflow is diverted.");
				return;
			}
		}

		// 3) run the java filter, if any
		
		JavaFilter jf = JavaFilter.findJavaFilter(ts);
		if (jf != null) {
			try {
				// Exceptions from the filter are logged at debug level and never stop
				// reconstitution.
				jf.executeFilterLogic(ts, getValue());
			}
			catch (Throwable e) {
				cat.debug("Java Filter threw exception that we ignore.", e);
			}
		}
			
		
		// Set only after every stage above has finished without diversion.
		reconstituted = true;
	}
	
	/**
	 * Get whether or not we are reconstituted
	 * 
	 *
	 * @return boolean
	 */
	public boolean isReconstituted() {
		return reconstituted;
	}
	
	/**
	 * 
	 *
	 * @param b
	 */
	public void setReconstituted(boolean b) {
		reconstituted = b;
	}
	
	///////////////////////////////////////////////////////// 
	
	/**
	 * Can be used after we "reconstitute" -- we can tell if we still have unmade Calls
	 * 
	 *
	 * @return boolean on whether or not there are unmade Calls on this element
	 */
	public boolean areAllCallsMade() {
		// Only setters and plain Calls are checked; the Ctor is not. A Call also needs all its
		// child Calls made.
		for (Iterator i=setters.iterator();i.hasNext();) {
			Call setter = (Call) i.next();
			if (!setter.isCallMade()) 
				return false;
		}
		for (Iterator i=getCalls().iterator();i.hasNext();) {
			Call call = (Call) i.next();
			if (!call.isCallMade()) 
				return false;
			if (!call.areChildCallsMade()) 
				return false;
		}
		return true;
	}
	
	
	/**
	 * find if any exception was thrown by a Call on this 
	 * ComplexObj or any of its sub-ComplexObjs
	 * 
	 *
	 * @return InvocationEx
	 */
	public InvocationEx findInvocationEx() {
		InvocationEx x = null;
		// Depth-first search returning the first exception found: each Call, then its ComplexObj
		// parameters, then its ComplexObj result. Setters are not searched.
		for (Iterator i=getCalls().iterator();i.hasNext();) {
			Call call = (Call) i.next();
			x = call.getCallEx();
			if (x != null) 
				return x;
			for (int n=0; n<call.getNumParameters(); n++) {
				DynObject d = call.getParameter(n);
				if (d instanceof ComplexObj) {
					x = ((ComplexObj) d).findInvocationEx();
					if (x != null) 
						return x;
				}
			}
			if (call.getResult() != null && call.getResult() instanceof ComplexObj) {
				x = ((ComplexObj) call.getResult()).findInvocationEx();
				if (x != null)
					return x;
			}
		}
		return null;
	}

	
	/**
	 * reset all calls back to unexecuted.
	 */
	public void resetAllCalls() {
		
		if (ctor != null) {
			ctor.setForObj(this); // done at reconstitution, but test may be edited & dumped & resaved
			ctor.setIsCallMade(false);
		}
		
		// Setters are reset but not searched for nested objects. Calls below also reset their
		// parameters and results.
		if (setters != null && setters.size()>0) {
			for (Iterator i=setters.iterator(); i.hasNext();) {
				Call call = (Call) i.next();
				call.resetAsUnCalled();
			}
		}
		
		for (Iterator i=getCalls().iterator();i.hasNext();) {
			Call call = (Call) i.next();
			call.resetAsUnCalled();
			// need to recursively reset if they are expression
			// values with method calls of their own in Expressions
			for (int n=0; n<call.getNumParameters(); n++) {
				DynObject d = call.getParameter(n);
				if (d != null)
					d.resetAllCalls();
			}
			DynObject d = call.getResult();
			if (d != null)
				d.resetAllCalls();
		}
	}
	
	
}
