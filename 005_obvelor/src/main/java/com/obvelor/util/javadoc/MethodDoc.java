package com.obvelor.util.javadoc;

import com.obvelor.util.StrUtil;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * MethodDoc is a class which will return types, doc, and other information about a method.
 */
public class MethodDoc {
	// The method info.
	private JavaMethod minfo;
  
	/**
	 * Caches getFullSignature() without argument values. It is filled on first call.
	 */
	private String display;

	/**
	 * Wrap an already known QDox method.
	 *
	 * @param minfo QDox method info.
	 */
	public MethodDoc(JavaMethod minfo) {
		this.minfo = minfo;
	}

	/**
	 * Lookup the method for the passed in method.  You retrieve a list of
	 * methods by calling Class.getDeclaredMethods or Class.getDeclaredMethod.
	 *
	 * @param m Reflection Method to document.
	 */
	public MethodDoc(Method m) {
    Class dec = m.getDeclaringClass();
    // Passing m lets the proxy translation pick the interface that declares this method.
    Class cls = JavaDocUtils.translateGeneratedProxy(dec, m);

		minfo = loadFromClass(cls, m);
    // The translated class, possibly Object.class, may not have the method.
    if (minfo == null) {
      // Retry with the real class.
      minfo = loadFromClass(dec, m);
    }
		// Runs after both lookups. It does nothing if neither lookup found the method.
		checkForOldMethodInfoNeed(m);
	}

  private static JavaMethod loadFromClass(Class cls, Method m) {
    JavaClass jclass = ClassDoc.getBuilder().getClassByName(cls.getName());
    Type[] params = JavaDocUtils.convertClassesToTypes(m.getParameterTypes());
    JavaMethod minfo = jclass.getMethodBySignature(m.getName(), params);
    if (minfo == null) {
      // Retry after adding the class's own loader to the builder.
      JavaDocBuilder builder = ClassDoc.getBuilder();
      // This mutates the shared static builder, so the loader stays available to every later
      // lookup.
      builder.getClassLibrary().addClassLoader(cls.getClassLoader());
      jclass = builder.getClassByName(cls.getName());
      minfo = jclass.getMethodBySignature(m.getName(), params);
    }
    return minfo;
  }

  // When every parameter is named p0, p1, ..., no source names were found;
  // read the names from the byte codes instead.
  private void checkForOldMethodInfoNeed(Method m) {
    if (minfo == null) {
      return;
    }
    int numParams = getNumParams();
    // A method with no parameters has no names to recover.
    if (numParams == 0) {
      return;
    }
    for (int c = 0; c < numParams; c++) {
      String pname = StrUtil.safeString(getParamName(c));
      if (!pname.equals("p" + c)) {
        return;
      }
    }
    JavaParameter[] params = minfo.getParameters();
    MethodInfoFromByteCodes mi = new MethodInfoFromByteCodes(m);
    String[] pnames = mi.getMethodParamNames();
    if (pnames != null) {
      // Only as many names as both arrays hold are replaced. Each parameter keeps its type, and
      // extra parameters keep their placeholder names.
      for (int c = 0; c < numParams && c < pnames.length; c++) {
        params[c] = new JavaParameter(params[c].getType(), pnames[c]);
      }
      // The parameters are written back so later getParamName and signature calls see the
      // recovered names.
      minfo.setParameters(params);
    }
  }


	/**
	 * Similar to above, but for constructors.
	 *
	 * @param ctor Constructor to document.
	 */
	public MethodDoc(Constructor ctor) {
		Class cls = ctor.getDeclaringClass();
		JavaClass jclass = ClassDoc.getBuilder().getClassByName(cls.getName());
		Type[] params = JavaDocUtils.convertClassesToTypes(ctor.getParameterTypes());
		int lastDot = ctor.getName().lastIndexOf('.');
		// Constructor names are fully qualified, so "java.util.Date" becomes "Date", the name the
		// lookup uses.
		String name = ctor.getName().substring(lastDot + 1);
		// Unlike the Method constructor, there is no proxy translation and no byte-code name
		// recovery here.
		minfo = jclass.getMethodBySignature(name, params);
	}

  /**
   * Get the method name.
   *
   * @return Method name.
   */
	public String getName() {return minfo.getName();}

  /**
   * Get the number of parameters for the method.
   *
   * @return Number of method parameters.
   */
	public int getNumParams() {return minfo.getParameters().length;}

  /**
   * Get the parameter type when the parameter is known by number.
   *
   * @param index Parameter #.
   * @return The parameter type.
   */
	public String getParamType(int index) {
		JavaParameter p = minfo.getParameters()[index];
		// Types are shortened here, but getParamType(String) returns the full type name.
		return prettyUp(p.getType().toString());
	}

	private String prettyUp(String className) {
		// Only the leading prefix goes, so "java.util.concurrent.Future" becomes
		// "concurrent.Future".
		if (className.startsWith("java.lang.")) {
			return className.substring("java.lang.".length());
		}
		if (className.startsWith("java.util.")) {
			return className.substring("java.util.".length());
		}
		return className;
	}

  /**
   * Get the parameter type when the parameter is known by name.
   *
   * @param paramName Parameter name.
   * @return The parameter type.
   */
	public String getParamType(String paramName) {
		JavaParameter p = minfo.getParameterByName(paramName);
		return p.getType().toString();
	}

  /**
   * Get the name of the parameter.
   *
   * @param index Parameter #.
   * @return Name of the parameter.
   */
	public String getParamName(int index) {
		JavaParameter p = minfo.getParameters()[index];
		return p.getName();
	}

	/**
	 * Generates a full signature.
	 * <	returnType methodName ( paramType paramName, paramType paramName )
	 *
	 * @return A full signature string.
	 */
	public String getFullSignature() {
		if (display != null) {
			return display;
		}
		display = getFullSignature(null);
		return display;
	}

	/**
	 * Generates a full signature. When passed an array of arguments, it will also render the values
	 * in brackets next to the parameter names.
	 * <	returnType methodName ( paramType paramName[paramValue]
	 *							 , paramType paramName[paramValue] ). <Br>
	 *
	 * @param args Argument values, or null.
	 * @return A full signature string.
	 */
	public String getFullSignature(Object[] args) {
		StringBuffer sb = new StringBuffer(128);
    // Return value.
		Type ret = minfo.getReturns();
		// A missing return type is rendered as void.
		if (ret == null) {
			sb.append("void ");
		} else {
			sb.append(ret.toString()).append(" ");
		}
		sb.append(minfo.getName());
		sb.append("( ");
		// Parms.
		JavaParameter[] params = minfo.getParameters();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				JavaParameter param = params[i];
				sb.append(param.getType().toString());
				sb.append(" ");
				sb.append(param.getName());
				// Values are shown only when the argument count matches the parameter count.
				// Otherwise only names appear.
				if (args != null && args.length == params.length) {
					String arg;
					if (args[i] == null) {
						arg = "<<null>>";
					} else {
						arg = StrUtil.safeString(args[i]);
					}
					sb.append('[');
					sb.append(arg);
					sb.append(']');
				}
			}
			// With zero parameters this gives "name(  )". A null parameter array gives "name( )".
			sb.append(" )");
		} else {
			sb.append(")");
		}
		// This local shadows the field, so signatures with argument values never replace the
		// cached plain signature.
		String display = sb.toString();
		return display;
	}

  /**
   * Get the short Java doc for this method (partial doc, not
   * really as useful, but perhaps in some cases).
   *
   * @return Small Java doc for this method.
   */
	public String getShortJavaDoc() {return minfo.getComment();}

  /**
   * Get the parameter doc when the parameter is known by index.
   *
   * @param index Parameter #.
   * @return The parameter doc.
   */
	public String getParamDoc(int index) {
		String paramName = getParamName(index);
		if (paramName == null) {
			return null;
		}
		return getParamDoc(paramName);
	}

  /**
   * Get the parameter doc when the parameter is known by name.
   *
   * @param paramName Parameter name.
   * @return The parameter doc.
   */
	public String getParamDoc(String paramName) {
		DocletTag[] tags = minfo.getTagsByName("param");
		for (int i = 0; i < tags.length; i++) {
			DocletTag tag = tags[i];
			String value = StrUtil.safeString(tag.getValue());
			// A @param value is "name description", split at the first space. Tags holding only a
			// name are skipped.
			int index = value.indexOf(' ');
			if (index == -1) {
				continue;
			}
			String key = value.substring(0, index);
			// The name match ignores case. The returned text keeps its leading space, so "count
			// the total" gives " the total".
			if (key.equalsIgnoreCase(paramName) && index < value.length()) {
				return value.substring(index);
			}
		}
		return null;
	}

  /**
   * Get the return type for the method.
   *
   * @return The return type.
   */
	public String getReturnType() {
		Type t = minfo.getReturns();
		if (t == null) {
			return "void";
		}
		return t.toString();
	}

  /**
   * Get the return type doc for the method.
   *
   * @return The return type doc.
   */
	public String getReturnDoc() {
		DocletTag tag = minfo.getTagByName("return");
		if (tag == null) {
			return null;
		}
		return tag.getValue();
	}


  /**
   * Get the complete method doc string in HTML (usable in tooltips).
   *
   * @return HTML marked up documentation for the method (complete).
   */
	public String getFullJavaDocHTML() {
		return ClassDoc.genFullJavaDocHTML(minfo, getFullSignature());
	}

	/**
	 * Get a string of the values passed in, formatted lovely for the string lovers out there.
	 * <pre>
	 *		getReturnType() + " " +
	 *		getName() + "( " +
	 *			getParamType(0) + " " + values[0] + ", " +
	 *			getParamType(1) + " " + values[1] + " )";
	 * </pre>
	 *
	 * @param values Arguments in string form, one per parameter.
	 * @return A useful string or the empty string on error.
	 */
	public String makeCallString(String[] values) {
		JavaParameter[] params = minfo.getParameters();
		// Any count mismatch or null array gives "" rather than a partial string.
		if ((params == null) || (values == null) || values.length != params.length) {
			return "";
		}

		int numparams = params.length;
		StringBuffer sb = new StringBuffer();
		sb.append(getReturnType());
		sb.append(" ").append(minfo.getName()).append("(");
		for (int i = 0; i < numparams; i++) {
			String type = getParamType(i);
			String value = values[i];
			if (value == null) {
				// Null values render as "(null)" here, unlike "<<null>>" in getFullSignature.
				value = "(null)";
			}
			if (i > 0) {
				sb.append(", ");
			} else {
				sb.append(" ");
			}
			// Types come from getParamType, so they are shortened. Two ints 1 and 2 give "int add(
			// int 1, int 2 )", and no parameters give "int f()".
			sb.append(type).append(" ").append(value);
		}
		if (numparams > 0) {
			sb.append(" ");
		}
		sb.append(")");
		return sb.toString();
	}
}
