package com.obvelor.lisa.remoteproxy.common;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.classpath.BshClassPath;

import com.obvelor.util.cpdlg.PackageBrowser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the creation, lookup and invocation of remote objects.
 */
public class RemoteObjectManager {
    private static final Logger logger = Logger.getLogger(RemoteObjectManager.class.getPackage().getName());
    private transient Interpreter interpreter;
    private transient Map objectIdentityMap = new IdentityHashMap();  // Real objects ==> Real objects.
    private transient Map guidToObjectMap = new HashMap();  // Remote object GUIDs ==> Real objects.
    private transient Map objectToInvocationHandlerMap = new IdentityHashMap();  // Real objects ==> Invocation handlers.
    
    /**
     * Creates a new instance of RemoteObjectManager.
     */
    public RemoteObjectManager() {
    }
    
    private void initializeInterpreter() throws EvalError {
        if (interpreter == null) {
            interpreter = new Interpreter();
            mapClassPathOnly();
            interpreter.eval("import *;");
        }
    }
    
    /**
     * BeanShell's "import *" maps the boot class path from the JDK's rt.jar, which has no file since
     * Java 9; with an empty boot class path it maps the class path alone.
     */
    private static void mapClassPathOnly() {
        try {
            Field bootClassPath = BshClassPath.class.getDeclaredField("bootClassPath");
            bootClassPath.setAccessible(true);
            if (bootClassPath.get(null) == null)
                bootClassPath.set(null, new BshClassPath("Boot Class Path"));
        }
        catch ( ReflectiveOperationException roe ) {
            logger.log(Level.FINE, "Couldn't set BeanShell's boot class path.", roe);
        }
    }
    
    /**
     * Create a remote proxy from a script.  The statements run by this method are run by the 
     * Beanshell library, namely, their syntax needs to validate under Beanshell's interpreter. 
     * However, Beanshell actually supports more than one type of syntax because it supports Java 
     * syntax as well.
     *
     * @param script A list of statements to run.  This list is semicolon-delimited.  The final value 
     * of the statements must not be <TT>null</TT>.
     * @return The value itself if it is a primitive type; otherwise a remote object proxy (or invocation 
     * handler) that is attached to the specified value.
     */
    public Object createRemoteProxyFromScript(String script) {
        try {
            initializeInterpreter();
            Object returnValue = interpreter.eval(script);
            if (returnValue == null)
                throw new RemoteProxyException("Evaluation of the specified statements didn't product a return value.");
            
            if (RemoteObjectUtils.isPrimitiveType(returnValue.getClass()))
                return returnValue;
            
            return lookupOrCreateInvocationHandler(returnValue);
        }
        catch ( EvalError ee ) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, true);
            ee.printStackTrace( printWriter );
            
            throw new RemoteProxyException(stringWriter.toString());
        }
    }
    
    /**
     * Place a real object (which might be an array) in the object identity map. If a real object
     * already exists in the object identity map, find and return the already-existing object invocation 
     * handler for this real object. If the object identity map doesn't contain the given real object, 
     * create a new object invocation handler for the given object and register it in the object 
     * identity map, the object-to-invocation-handler map and the GUID-to-object map. For arrays, 
     * each element is handled this way.
     *
     * @param object A real object (could be an array).
     * @return A real object invocation handler, if the object is an array, the returned value is an 
     *  array of invocation handlers.
     */
    public Object lookupOrCreateInvocationHandler(Object object) {
        Class clazz = object.getClass();
        if (clazz.isArray()) {
            RemoteObjectInvocationHandler[] invocationHandlerArray = new RemoteObjectInvocationHandler[Array.getLength(object)];
            for (int i = 0; i < invocationHandlerArray.length; i++)
                invocationHandlerArray[i] = lookupOrCreateInvocationHandlerImpl(Array.get(object, i));
            return invocationHandlerArray;
        } else
            return lookupOrCreateInvocationHandlerImpl(object);
    }
    
    /**
     * Common implementation method; places an object into the object identity map.
     *
     * @see #lookupOrCreateInvocationHandler(Object)
     */
    protected RemoteObjectInvocationHandler lookupOrCreateInvocationHandlerImpl(Object object) {
        if (object == null)
            return null;
        
        RemoteObjectInvocationHandler invocationHandler;
        if (objectIdentityMap.containsKey(object)) {
            invocationHandler = (RemoteObjectInvocationHandler) objectToInvocationHandlerMap.get(object);
        } else {
            objectIdentityMap.put(object, object);
            
            invocationHandler = createInvocationHandler(object);
            objectToInvocationHandlerMap.put(object, invocationHandler);
            
            guidToObjectMap.put(invocationHandler.getRemoteObjectGuid(), object);
        }
        
        return invocationHandler;
    }
    
    /**
     * Creates an invocation handler for a real object.
     */
    protected RemoteObjectInvocationHandler createInvocationHandler(Object object) {
        return new RemoteObjectInvocationHandler(object);
    }
    
    /**
     * Remove an object from the object identity map (and all object-based maps) using the remote object GUID.  
     * This removal procedure removes the following:
     *
     * 1.  The entry from the GUID to object table.
     * 2.  The entry from the object-to-invocation-handler table.
     * 3.  The entry from the object identity table.
     *
     * @param objectGUID The GUID to remove.
     * @return <TT>false</TT> if the GUID isn't valid, no object was found for the GUID or one of the 
     * entries is missing; <TT>true</TT> otherwise.
     */
    public boolean removeObject(GUID objectGUID) {
        if (objectGUID == null)
            return false;
        
        Object realObject = guidToObjectMap.get(objectGUID);
        if (realObject == null) {
            logger.log(Level.FINE, new StringBuffer().append("Couldn't find in-container object, GUID=").append(objectGUID).toString());
            return false;
        }
        
        // 1. Remove from guid-to-object map.
        guidToObjectMap.remove(objectGUID);
        
        // 2. Remove from object-to-invocation-handler map.
        if (!objectToInvocationHandlerMap.containsKey(realObject)) {
            logger.log(Level.FINE, new StringBuffer().append("Object invocation handler doesn't exist, realObject=").append(realObject).toString());
            return false;
        }
        objectToInvocationHandlerMap.remove(realObject);
        
        // 3. Remove from object identity map.
        if (!objectIdentityMap.containsKey(realObject)) {
            logger.log(Level.FINE, new StringBuffer().append("Object doesn't exist in identity map, realObject=").append(realObject).toString());
            return false;
        }
        objectIdentityMap.remove(realObject);
        
        return true;
    }
    
    /**
     * Creates a new <TT>RemoteObjectInvocationHandler</TT> using a specified class name.  
     * This method loads the class through the context class loader.  The type must not be a primitive type.  
     * This method can be used to create class-instance invocation handlers.
     *
     * @param typeName The full class name of the type of object to create a remote object proxy (or 
     * invocation handler) for.
     * @return A invocation handler that is connected to the specified type.
     * @throws RemoteProxyException if the specified type name is invalid, the class cannot be loaded, 
     * or it is a primitive type.
     */
    public RemoteObjectInvocationHandler createRemoteProxyFromTypeName(String typeName) {
        if (typeName == null || "".equals(typeName))
            throw new RemoteProxyException(
                new StringBuffer().append("typeName is invalid, typeName=").append(String.valueOf(typeName)).toString());
        
        Class realValueClass;
        try {
            realValueClass = Thread.currentThread().getContextClassLoader().loadClass(typeName);
        }
        catch ( ClassNotFoundException cnfe ) {
            throw new RemoteProxyException(new StringBuffer().append("Couldn't get class object for type name, typeName=").append(typeName).toString(), cnfe);
        }
        
        if (RemoteObjectUtils.isPrimitiveType(realValueClass))
            throw new RemoteProxyException(new StringBuffer().append("Specified type name is a primitive type, typeName=").append(typeName).toString());
        
        return new RemoteObjectInvocationHandler(realValueClass);
    }
    
    protected Object findRealObject(RemoteObjectInvocationHandler invocationHandler) {
        if (invocationHandler == null)
            return null;
        
        return guidToObjectMap.get(invocationHandler.getRemoteObjectGuid());
    }
    
    /**
     * Invokes a constructor or a method for the given invocation handler. For a constructor call the 
     * class named by the invocation handler is instantiated; for a method call the real object backing 
     * the invocation handler is used as the target. Failures are stored as the throwable of the 
     * execute call.
     *
     * @param executableCall The executeable call that describes the constructor or method to invoke 
     * and its arguments.
     * @param invocationHandler The invocation handler whose class or target object is used.
     * @return The same executeable call object that was given, with the return value set: primitive 
     * values and arrays with a primitive base type as they are, other objects as invocation handlers.
     * @throws NullPointerException if the given executable call or invocation handler is <TT>null</TT>.
     */
    public RemoteObjectExecuteCall executeRemoteProxyCall(RemoteObjectExecuteCall executableCall, RemoteObjectInvocationHandler invocationHandler) {
        if (executableCall == null)
            throw new NullPointerException("executeRemoteProxyCall is null");
        if (invocationHandler == null)
            throw new NullPointerException("invocationHandler is null");
        
        // Clear any previous return value.
        executableCall.setReturnValue(null);
        
        Object returnValue;
        RemoteObjectAvailableCall availableCall = executableCall.getAvailableCall();
        Method method;
        
        // START: Invoke a constructor on the specified target object.
		if (availableCall.isConstructor()) {
			
			Class clazz;
			try {
				clazz = Class.forName(invocationHandler.getRealValueClassName());
			} catch (ClassNotFoundException e) {
				logger.info(new StringBuffer().append(
						"Couldn't load class for name, name=").append(
						availableCall.getActualReturnClassName()).toString());
				executableCall
						.setThrowable(new RemoteProxyException(
								new StringBuffer().append(
										"Couldn't load class for name, name=")
										.append(
												availableCall
														.getActualReturnClassName())
										.toString(), e));
				return executableCall;
			}
	
			// Make sure to bring back the actual Constructor object, not an 
			// assignable class object.
			Constructor constructor;
			try {
				constructor = clazz.getConstructor(availableCall
						.getActualParameterTypes());
				constructor.setAccessible(true);
			} catch (NoSuchMethodException nsme) {
				logger.log(Level.INFO, "Couldn't get constructor on remote object.",
						nsme);
				executableCall.setThrowable(new RemoteProxyException(
						"Couldn't get constructor on remote object.", nsme));
				return executableCall;
			}
			
			Object[] args = getRealArgs(executableCall);
	
			try {
				returnValue = constructor.newInstance(args);
			} catch (InstantiationException e) {
				logger.log(Level.FINE, "Couldn't instantiate object using constructor.",
						e);
				executableCall
						.setThrowable(new RemoteProxyException(
								"Couldn't instantiate object using constructor.", e));
				return executableCall;
			} catch (IllegalAccessException e) {
				logger.log(Level.FINE, "Couldn't access constructor.", e);
				executableCall.setThrowable(new RemoteProxyException(
						"Couldn't access constructor.", e));
				return executableCall;
			} catch (InvocationTargetException e) {
				logger.log(Level.FINE,"An exception occurred during constructor invocation.", e);
				executableCall.setThrowable(new RemoteProxyException(
								"An exception occurred during constructor invocation.", e));
				return executableCall;
			} catch (Throwable t) {
				logger
						.log(
								Level.FINE,
								"An unexpected exception occurred during constructor invocation.",
								t);
				executableCall
						.setThrowable(new RemoteProxyException(
								"An unexpected exception occurred during constructor invocation.",
								t));
				return executableCall;
			}
		} else {
			// START: Invoke a method on the specified target object.
			// Bring back the object instance being used for the invocation handler from 
			// the real object map.
			Object object = findRealObject(invocationHandler);
			if (object == null) {
				logger.info(new StringBuffer().append(
						"Couldn't find object, GUID=").append(
						invocationHandler.getRemoteObjectGuid()).toString());
				executableCall.setThrowable(new RemoteProxyException(
						"Remote object instance doesn't exist."));
				return executableCall;
			}
	
			Class clazz = object.getClass();
			logger.log(Level.FINE,new StringBuffer()
							.append("methodName=").append(availableCall.getMethodName()).toString());
			
			// Debugging block.
			Class[] actualParameterTypes = availableCall
					.getActualParameterTypes();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < actualParameterTypes.length; i++) {
				buf
						.append(actualParameterTypes[i] != null ? actualParameterTypes[i]
								.getName()
								: "null");
				if (i + 1 < actualParameterTypes.length)
					buf.append(",");
			}
			logger.log(Level.FINE,new StringBuffer().append(
					"parameterTypes=").append(buf.toString()).toString());
	
			// Make sure to bring back the actual Method object, not an assignable 
			// class object.
			try {
				method = clazz.getMethod(availableCall.getMethodName(),
						availableCall.getActualParameterTypes());
				method.setAccessible(true);
			} catch (NoSuchMethodException nsme) {
				logger.log(Level.INFO, "Couldn't get method on remote object.", nsme);
				executableCall.setThrowable(new RemoteProxyException(
						"Couldn't get method on remote object.", nsme));
				return executableCall;
			}
	
			// Resolve the arguments and log them.
			Object[] args = getRealArgs(executableCall);
			buf.setLength(0);
			for (int i = 0; i < args.length; i++) {
				buf.append(args[i] != null ? args[i].toString() : "null");
				if (i + 1 < args.length)
					buf.append(",");
			}
			logger.log(Level.FINE,new StringBuffer().append("args=").append(buf.toString()).toString());
	
			try {
				returnValue = method.invoke(object, args);
			} catch (IllegalAccessException e) {
				logger.log(Level.FINE, "Couldn't access method.", e);
				executableCall.setThrowable(new RemoteProxyException(
						"Couldn't access method.", e));
				return executableCall;
			} catch (InvocationTargetException e) {
				logger.log(Level.FINE,
						"An exception occurred during method invocation.", e);
				executableCall.setThrowable(new RemoteProxyException(
						"An exception occurred during method invocation.", e));
				return executableCall;
			} catch (Throwable t) {
				logger
						.log(
								Level.FINE,
								"An unexpected exception occurred during method invocation.",
								t);
				executableCall
						.setThrowable(new RemoteProxyException(
								"An unexpected exception occurred during method invocation.",
								t));
				return executableCall;
			}
		}
        // END: Invoke a method on the specified target object.
        
        // Set up the return value and return:
        // 1.  If it's null or a primitive, set it as it is.
        // 2.  If it's an array with a primitive base type, set it as it is; other arrays leave it null.
        // 3.  If it's any other non-primitive, map to Remote Object instance.
        if (returnValue == null || RemoteObjectUtils.isPrimitiveType(returnValue.getClass())) {
            executableCall.setReturnValue(returnValue);
        }
        else {
            Class clazz = returnValue.getClass();
            if (clazz.isArray()) {
                Class baseTypeClass = RemoteObjectUtils.getBaseType(clazz);
                if (baseTypeClass.isPrimitive())
                    executableCall.setReturnValue(returnValue);
            }
            else {
                Object returnValueInvocationHandler = lookupOrCreateInvocationHandler(returnValue);
                executableCall.setReturnValue(returnValueInvocationHandler);
            }
        }
        
        return executableCall;
    }
    
    /**
     * Generates an array of arguments from the given RemoteObjectExecuteCall. 
     * The array may be empty.  Any invocation handlers that are part of the argument list are transformed into the 
     * backing real objects of the handlers.
     *
     * @param executeCall The executeable call to retrieve the real arguments from.
     * @return The real arguments, represented by an array of objects.  The array may be empty.
     * @throws RemoteProxyException if a lookup of a real argument failed for an invocation handler.  The GUID of 
     * the handler appears in the error message.
     */
    private Object[] getRealArgs(RemoteObjectExecuteCall executeCall) {
        Object[] proxyArgs = executeCall.getArgs();
        Object[] realArgs = new Object[proxyArgs != null ? proxyArgs.length : 0];
        
        for (int i = 0; i < realArgs.length; i++) {
            if (proxyArgs[i] != null && !RemoteObjectUtils.isPrimitiveType(proxyArgs[i].getClass())) {
                // Argument that is not primitive.
                if (proxyArgs[i] instanceof RemoteObjectInvocationHandler) {
                    // Argument is an invocation handler.
                    RemoteObjectInvocationHandler invocationHandler = (RemoteObjectInvocationHandler) proxyArgs[i];
                    Object realArg = findRealObject(invocationHandler);
                    if (realArg == null)
                        throw new RemoteProxyException(new StringBuffer().append("Couldn't find object, GUID=").append(invocationHandler.getRemoteObjectGuid()).toString());
                    realArgs[i] = realArg;
                }
                else
                    // Other non-primitive, non-invocation handler object.
                    realArgs[i] = proxyArgs[i];
            }
            else
                // Argument primitive or null.
                realArgs[i] = proxyArgs[i];
        }
        
        return realArgs;
    }

    /**
     * Returns a browser instance representing the contents from the target application's classpath.
     *
     * @return The package browser for the target application.
     */
	public PackageBrowser getClasspath() {
		PackageBrowser packageBrowser = new PackageBrowser();
		packageBrowser.parse();
		return packageBrowser;
	}
}
