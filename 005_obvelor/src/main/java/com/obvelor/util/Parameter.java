/*
 * Holds one key and value setting with an optional display name, an arbitrary type object, and
 * flags for single tokens and encryption. A single parameter is a bare token whose key doubles as
 * its value, and it prints and compares by key alone. writeXML and streamType write a Parameter
 * element containing a Type block, key, value and name, and the Element constructor reads that
 * back through readType. Clones copy the key, the value and the type, cloning the type when it is
 * CloneImplemented.
 */
package com.obvelor.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class Parameter implements CloneImplemented, Serializable {
	private static final long serialVersionUID = 1364162435857899419L;
    
    // XML 
	static final String PARAMETER_TAG = "Parameter";
	private static final String TYPE_MAP_TAG = "Type";
	private static final String KEY_TAG = "key";
	private static final String NAME_TAG = "name";
	private static final String VALUE_TAG = "value";
	private static final String CLASS_TYPE_TAG = "class";
	private static final String OTHER_TYPE_TAG = "other";

	public Parameter(String name, String key, String value, Object type){
		this(key,value);
		setName(name);
		setType(type);
	}

	public Parameter(String name, String key, String value){
		this(key,value);
		setName(name);
	}

	public Parameter(String key, String value, Object type){
		this(key,value);
		setType(type);
	}

	public Parameter(String key, String value){
		this.key=key;
		this.value=value;
		// A null value becomes the empty string, so a pair built here prints key= rather than
		// key=null.
		if(this.value==null) this.value="";
		single=false;
	}

	public Parameter(String singleToken){
		this.key=singleToken;
		this.value=singleToken;
		single=true;
	}
   
    // reads a parameter from its XML element
	public Parameter(Element paramEl){
		// Type
		readType(paramEl);
        
		// key, name, value
		setKey(XMLUtils.findChildGetItsText(paramEl,KEY_TAG));
		setName(XMLUtils.findChildGetItsText(paramEl,NAME_TAG));
        // Only the value is passed through safeString; the single flag stays false here.
        setValue(StrUtil.safeString(XMLUtils.findChildGetItsText(paramEl,VALUE_TAG)));        
	}

	private String name;
	private Object type;
	private String key,value;
	private boolean single;
	private boolean encrypted;

	public void setName(String name){
		this.name=name;
	}

	public String getName(){
		if(name==null) return(key);
		return(name);
	}

	public Object getType(){
		return(type);
	}

	public void setType(Object type) {
		this.type=type;
	}

	public Object clone(){
		Parameter nt;
		// A single parameter is rebuilt from the key alone.
		if(single) nt=new Parameter(key);
		else{
      nt=new Parameter(key,value);
      if(type!=null) {
        // A CloneImplemented type is copied through its own clone; if that refuses, the copy
        // shares the original type.
        if(type instanceof CloneImplemented ) {
          try {
            nt.setType(((CloneImplemented)type).clone());
          }
          catch(CloneNotSupportedException cnse) {
            nt.setType(type);
          }
        }
        else {
          // not cloneable, share the same type instance
          nt.setType(type);
        }
      }
		}
		return(nt);
	}

	public void setKey(String key){
		this.key=key;
	}

	public String getKey(){
		return(key);
	}

	public void setValue(String value){
		this.value=value;
		// Giving a value always turns a single token into a key and value pair.
		single=false;
	}

	public String getValue(){
		return(value);
	}

	/**
	 * An encrypted parameter is written encrypted to encrypted property files.
	 */
	public void setEncrypted(boolean encrypted){
		this.encrypted=encrypted;
	}

	public boolean isEncrypted(){
		return(encrypted);
	}

	public boolean isSingle(){
		return(single);
	}

	public void setSingle(boolean single){
		this.single=single;
		if(!single && value==null) value="";
	}

	public String toString(){
		return(toString(false));
	}

	public String toString(boolean decoded){
		String t=key;
		// A single token prints as its key alone, and other parameters print key=value, so a and b
		// give a=b. With decoded set, the value passes through HtmlUtils.encodeDecodeString,
		// falling back to the raw value if that throws.
		if(!single) {
			try {
				t+="="+(decoded ? HtmlUtils.encodeDecodeString(value,0):value);
			}
			catch(Exception e) { t+="="+value; }
		}
		return(t);
	}
	
	/**
	 * Separator used to join several terms written with toString.
	 */
	public static String betweenTerms(){
		return("&");
	}

	public boolean equals(Object o){
		if(!(o instanceof Parameter)) return(false);
		Parameter t=(Parameter)o;
		// Keys compare null-safely: two null keys match, while a single null key does not.
		if(key!=null || t.key!=null){
			if(key==null) return(false);
			if(!key.equals(t.key)) return(false);
		}
		// Two single tokens are equal on their key alone; otherwise the values must match in the
		// same null-safe way.
		if(single && t.single) return(true);
		if(value!=null || t.value!=null){
			if(value==null) return(false);
			if(!value.equals(t.value)) return(false);
		}
		return(true);
	}
    
	/**
	 * Writes the parameter as one element named by its key, &lt;key&gt;value&lt;/key&gt;, which
	 * ParameterList(Element) reads back. The key is not checked to be a valid tag name.
	 */
	public void writeSimpleUnsafeXML(PrintWriter pw) {
		pw.print("<");
		pw.print(key);
		pw.print(">");
		pw.print(XMLUtils.encodeString(value));
		pw.print("</");
		pw.print(key);
		pw.println(">");
	}

	public void writeXML(PrintWriter pw, int indent) {
		// for lining up the correct identation
		char [] in = new char[indent];
		// indent spaces prefix each written line, so indent 2 gives two spaces, and nested type
		// parameters go two deeper.
		for (int i = 0; i < in.length; i++) in[i] = ' ';
		String sIn = new String(in);

		// begin writting data out
		pw.print(sIn);
		XMLUtils.streamOpenTag(pw,PARAMETER_TAG);
		streamType(pw,indent);
		pw.print(sIn);
		XMLUtils.streamTagAndChild(pw,KEY_TAG,getKey());
		pw.print(sIn);
		XMLUtils.streamTagAndChild(pw,VALUE_TAG,getValue());
		// The name element is written only when the name is non-empty.
		if(!StrUtil.isEmpty(name)){
			pw.print(sIn);
			XMLUtils.streamTagAndChild(pw,NAME_TAG,name);
		}
		pw.print(sIn);
		XMLUtils.streamCloseTag(pw,PARAMETER_TAG);
	}

	private void streamType(PrintWriter pw, int indent) {
		// No Type element is written at all when the type is null.
		if (getType() == null) return;

		char [] in = new char[indent];
		for (int i = 0; i < in.length; i++) in[i] = ' ';
		String sIn = new String(in);
		String sIn2 = sIn + "  ";

		pw.print(sIn);
		XMLUtils.streamOpenTag(pw,TYPE_MAP_TAG);
		if (getType() instanceof ParameterList) {
			ParameterList pl = (ParameterList) getType();
			Iterator i = pl.iterator();
			while (i.hasNext()) {
				Parameter p = (Parameter) i.next();
				p.writeXML(pw,indent+2);
			}
		}
		else if (getType() instanceof Map) {
			// Map entries are written as nested Parameters built from their key and value
			// toString, so readType brings a Map back as a ParameterList.
			Map map = (Map) getType();
			Iterator i = map.entrySet().iterator();
			while (i.hasNext()) {
				java.util.Map.Entry me = (java.util.Map.Entry) i.next();
				Parameter p = new Parameter(me.getKey().toString(),me.getValue().toString());
				p.writeXML(pw,indent+2);
			}
		}
		else if (getType() instanceof Class) {
			// make note of the class type
			Class clazz = (Class) getType();
			pw.print(sIn2);
			XMLUtils.streamTagAndChild(pw,CLASS_TYPE_TAG,clazz.getName());
		}
		else {
      // Any other type is stored as its toString text and reads back as a String; a failure here
      // is only logged.
      try {
        // catch all, put the type's toString in
        pw.print(sIn2);
        XMLUtils.streamTagAndChild(pw,OTHER_TYPE_TAG,getType().toString());
      }
      catch(Exception ex) {
        ParameterList.cat.debug("Error building type attribs: " + ex.getMessage(),ex);
      }
		}
		pw.print(sIn);
		XMLUtils.streamCloseTag(pw,TYPE_MAP_TAG);
	}

	private void readType(Element param) {
		Element type;
		type = XMLUtils.findChildElement(param,TYPE_MAP_TAG);
		if (type == null) return;

		Element t;
		// Tag order decides the kind: a nested Parameter wins over class, and class wins over
		// other. With none of them present, the type stays null.
		if ((t = XMLUtils.findChildElement(type,PARAMETER_TAG)) != null) {
			ParameterList pl = new ParameterList(type);
			setType(pl);
		}
		else if ((t = XMLUtils.findChildElement(type,CLASS_TYPE_TAG)) != null) {
			String clazz = XMLUtils.getChildText(t);
			try {
				// The class is loaded through Dependencies.getClassLoader and initialized; if
				// loading fails, the type stays unset and the miss is logged at info.
				setType(Class.forName(clazz,true,Dependencies.getClassLoader()));
			}
			catch (Exception ex) {
				ParameterList.cat.info("Could not load class: " + clazz, ex);
			}
		}
		else if ((t = XMLUtils.findChildElement(type,OTHER_TYPE_TAG)) != null) {
			setType(XMLUtils.getChildText(t));
		}
	}

	public static boolean isParameterTag(Element e){
		boolean b = PARAMETER_TAG.equals(e.getNodeName());
		return b;
	}
}
