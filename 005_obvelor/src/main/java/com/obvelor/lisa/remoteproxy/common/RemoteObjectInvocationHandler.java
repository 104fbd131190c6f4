/*
 * Describes a real object by its public methods, constructors and properties, and turns that
 * description into a Java dynamic proxy whose calls go through a remote object manager client.
 * Building a proxy first writes one interface source per reachable complex type under the hot
 * deploy path. Types whose compiled DIGEST already matches are skipped, and the rest are compiled
 * in one javac run, after which the environment class loader is reset and the interface is loaded
 * from it. invoke maps each proxy method back to a recorded call, unwraps proxy arguments into
 * handlers or plain values, executes the call remotely, and rewraps handler results as proxies of
 * the declared return type. The client and class loader are transient, so a deserialized handler
 * needs setRemoteObjectClient before generation or invocation.
 */
package com.obvelor.lisa.remoteproxy.common;

import com.obvelor.lisa.dynexec.DynObject;
import com.obvelor.lisa.remoteproxy.client.IRemoteObjectManagerClient;
import com.obvelor.lisa.test.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.apache.log4j.Logger;

/**
 * A remote object invocation handler.  This handles delegation of
 * remote method calls to the appropriate LISA remote object server.
 */
public class RemoteObjectInvocationHandler implements InvocationHandler, Serializable, Cloneable {

    private static final Logger logger = Logger.getLogger(RemoteObjectInvocationHandler.class);

    /**
     * Package prefix placed in front of the real package for every generated interface;
     * getRealValueClassName strips it off again, so both directions depend on this one constant.
     */
    private static final String JAVA_PACKAGE_NAME_PREFIX = "com.obvelor.lisa.autogen.";
    /**
     * Appended to the real short class name to name the interface; the reverse mapping cuts the
     * name at the last occurrence of this text.
     */
    private static final String JAVA_INTERFACE_NAME_SUFFIX = "RemoteProxy";

    /**
     * Created lazily by getMessageDigest and shared by every instance; it can be reused because
     * digest() resets it after each hash.
     */
    private static MessageDigest messageDigest;

    private static final long serialVersionUID = 7381361288760579090L;

    /**
     * Serialized with the handler and exposed through getVersion.
     */
    private int version = 3;
    /**
     * The only identity of the real type that survives serialization, since realValueClass is
     * transient and is rebuilt from this name.
     */
    private String realValueClassName;
    private String realValueToString;
    private RemoteObjectProperty[] objectProperties;
    /**
     * Raw lists of RemoteObjectAvailableCall and RemoteConstructor, filled only by
     * initializeCalls; each call to it appends, so entries are never replaced.
     */
    private List availableCallsList = new ArrayList();
    private List availableConstructorsList = new ArrayList();
    /**
     * A fresh GUID per constructed handler; clones share it because clone is shallow.
     */
    private GUID remoteObjectGuid = new GUID();
    private int indexInArray;

    /**
     * Transient state is lost on serialization; realValue is set only by the Object constructor or
     * setRealValue.
     */
    private transient Object realValue;
    private transient Class realValueClass;
    /**
     * Must be set before invoke or proxy generation, both of which throw RemoteProxyException when
     * it is null.
     */
    private transient IRemoteObjectManagerClient remoteObjectManagerClient;
    /**
     * Set to the environment loader when interfaces are generated, or by invoke to the loader of
     * the proxy that returned this handler.
     */
    private transient ClassLoader remoteProxyClassLoader;

    /**
     * Creates a new remote object handler from the specified real value class.
     * @param realValueClass a real value class
     */
    public RemoteObjectInvocationHandler(Class realValueClass) {

        // With a null class the handler has no class name and empty call lists.
        if (realValueClass != null) {
            setRealValueClassName(realValueClass.getName());

            // Only calls and constructors come from a bare class; objectProperties stays null
            // because there is no instance to read.
            initializeCalls(realValueClass);
        }
    }

    /**
     * Creates a new remote object handler from the specified real value.
     * @param realValue a real value
     */
    public RemoteObjectInvocationHandler(Object realValue) {

        // With a null value nothing is recorded: no name, no calls and no properties.
        if (realValue != null) {
            setRealValue(realValue);
            setRealValueClassName(realValue.getClass().getName());
            // toString is captured once here, so later changes to the real value do not show in
            // toDisplayString.
            setRealValueToString(realValue.toString());

            initialize(realValue);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow: the clone shares the call and constructor lists, the GUID and
        // the property array, and keeps the current transient fields.
        RemoteObjectInvocationHandler clone = (RemoteObjectInvocationHandler)super.clone();

        return clone;
    }

    /**
     * Initialize the calls, and properties which describe the specified
     * real value.
     * @param realValue a real value
     */
    protected void initialize(Object realValue) {
        // Calls are read from the runtime class, so subclass methods are included even if the
        // value was declared as a supertype.
        initializeCalls(realValue.getClass());

        setObjectProperties(RemoteObjectProperty.getProperties(realValue));
    }

    /**
     * Initialize the available calls for the specified real value class.
     * @param realValueClass a real value class
     */
    protected void initializeCalls(Class realValueClass) {
        // getMethods includes inherited public methods, Object's among them; those are only
        // dropped later, when the interface is written.
        Method[] methods = realValueClass.getMethods();
        for (int i = 0; i < methods.length; ++ i) {
            int modifiers = methods[i].getModifiers();

            // Bridge and hidden methods would give a second entry with the same name and
            // parameters but another return type, which would produce two clashing methods in the
            // generated interface.
            if (!isBridgeMethod(methods[i]) && !isHiddenMethod(realValueClass, methods[i]) &&
                    Modifier.isPublic(modifiers)) {
                RemoteObjectAvailableCall availableCall = new RemoteObjectAvailableCall(methods[i]);
                availableCallsList.add(availableCall);
            }
        }

        // Public constructors are recorded for getAvailableConstructors; interface generation does
        // not use them.
        Constructor[] constructors = realValueClass.getConstructors();
        for (int i = 0; i < constructors.length; ++ i) {

            RemoteConstructor remoteConstructor = new RemoteConstructor(constructors[i]);
            availableConstructorsList.add(remoteConstructor);
        }
    }
    
    private static boolean isBridgeMethod(Method method) {  
        boolean isBridge = false;
         
        try { 
            // Method.isBridge is looked up and called reflectively, so where it does not exist the
            // method reports false instead of failing.
            Method isBridgeMethod = method.getClass().getMethod("isBridge", null);
            isBridge = ((Boolean)isBridgeMethod.invoke(method, null)).booleanValue();
        } catch (NoSuchMethodException ignore) {            
            // Java version doesn't support bridging
        } catch (IllegalAccessException iae) {
            // Access or invocation failures are printed and the method is treated as not a bridge.
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }

        return isBridge;
    }

    /**
     * A static method hidden by one of the same name and parameters in a subclass is listed by
     * getMethods beside it, with another return type (e.g. ZoneOffset.of and ZoneId.of); only the
     * one getMethod picks is kept, for the same reason as bridge methods.
     */
    private static boolean isHiddenMethod(Class realValueClass, Method method) {
        try {
            // getMethod resolves the name and parameter types to a single method; any other listed
            // method with that signature is not equal to it and counts as hidden.
            // NoSuchMethodException keeps the method.
            return !realValueClass.getMethod(method.getName(), method.getParameterTypes()).equals(method);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Returns an array of remote objects available calls.
     * @return an array of remote objects available calls
     */
    public RemoteObjectAvailableCall[] getAvailableCalls() {
        // A new array is built on each call, but the call objects in it are the shared list
        // entries.
        RemoteObjectAvailableCall[] remoteCalls = new RemoteObjectAvailableCall[availableCallsList.size()];
        remoteCalls = (RemoteObjectAvailableCall[])availableCallsList.toArray(remoteCalls);

        return remoteCalls;
    }

    /**
     * Returns an array of remote objects available constructors.
     * @return an array of remote objects available constructors
     */
    public RemoteConstructor[] getAvailableConstructors() {
        RemoteConstructor[] remoteConstructors = new RemoteConstructor[availableConstructorsList.size()];
        remoteConstructors = (RemoteConstructor[])availableConstructorsList.toArray(remoteConstructors);

        return remoteConstructors;
    }

    /**
     * Returns a Java proxy object.
     * @return a Java proxy object
     */
    public Object getValue() {
        // Each call checks the interfaces again, possibly regenerating them, and returns a new
        // proxy instance.
        return getJavaProxyObject();
    }

    /**
     * The value is always derived from this handler through getValue, so a supplied value is
     * ignored.
     */
    public void setValue(Object value) {
        // Do nothing
    }

    /**
     * Returns the real value (could be null if no cached, or only a string value is expected).
     * @return the real value
     */
    public Object getRealValue() {
        return realValue;
    }

    /**
     * Sets the real object represented by this remote proxy
     * @param realValue the real object represented by this remote proxy
     */
    public void setRealValue(Object realValue) {
        this.realValue = realValue;
    }

    /**
     * Returns the real value class name.
     * @return the real value class name
     */
    public String getRealValueClassName() {
        return realValueClassName;
    }

    /**
     * Sets the real value class name.
     * @param realValueClassName the real value class name
     */
    public void setRealValueClassName(String realValueClassName) {
        this.realValueClassName = realValueClassName;
    }

    /**
     * Returns the real value class.
     * @return the real value class
     */
    public Class getRealValueClass() throws ClassNotFoundException {
        // Loaded on first use with Class.forName, which uses this class's defining loader; a name
        // unknown there throws ClassNotFoundException.
        if (realValueClass == null) {
            realValueClass = Class.forName(realValueClassName);
        }

        return realValueClass;
    }

    /**
     * Sets the real value class.
     * @param realValueClass the real value class
     */
    public void setRealValueClass(Class realValueClass) {
        this.realValueClass = realValueClass;
    }

    /**
     * Returns the real value toString().
     * @return the real value toString()
     */
    public String getRealValueToString() {
        return realValueToString;
    }

    /**
     * Sets the real value toString().
     * @param realValueToString the real value toString()
     */
    public void setRealValueToString(String realValueToString) {
        this.realValueToString = realValueToString;
    }

    /**
     * Returns a display string for this remote object invocation
     * handler.
     * @return a display string for this remote object invocation
     * handler
     */
    public String toDisplayString() {
        String realValueToString = getRealValueToString();

        // Example: a 200-character string becomes its first 125 characters plus "...", 128 in all;
        // a string of exactly 128 is kept whole, and null prints as "null".
        if (realValueToString != null && realValueToString.length() > 128) {
            realValueToString = realValueToString.substring(0, 125);
            realValueToString = new StringBuffer().append(realValueToString).append("...").toString();
        }

        return new StringBuffer().append("Remote proxy for class=").append(realValueClassName).append(", toString()=").append(realValueToString).toString();
    }

    /**
     * Returns a list of remote object properties.
     * @return a list of remote object properties
     */
    public RemoteObjectProperty[] getObjectProperties() {
        return objectProperties;
    }

    /**
     * Sets a list of remote object properties.
     * @param objectProperties a list of remote object properties
     */
    public void setObjectProperties(RemoteObjectProperty[] objectProperties) {
        this.objectProperties = objectProperties;
    }

    /**
     * Returns the toDisplayString().
     * @return toDisplayString()
     */
    public String toString() {
        return toDisplayString();
    }

    /**
     * Returns a Java proxy object representation of this remote object
     * handler.
     * @return a Java proxy object
     */
    public Object getJavaProxyObject() {
        // This public form always generates; invoke uses the private form with generate false for
        // handlers it receives.
        return getJavaProxyObject(getRealValueClassName(), true);
    }

    private Object getJavaProxyObject(String realValueClassName, boolean generate) {
        if (generate) {
            // Generation is keyed on this handler's own class name; the only caller with generate
            // true passes that same name.
            generateAndCompileJavaInterfaces(getRealValueClassName());

            // The environment loader is read after compiling, because compiling resets it, so
            // newly compiled interfaces are visible through it.
            setRemoteProxyClassLoader(Environment.getClassLoader());
        }

        // A null result means the interface class was not found, for example because compilation
        // failed.
        Class remoteProxyInterface = loadRemoteProxyInterface(realValueClassName, getRemoteProxyClassLoader());
        if (remoteProxyInterface == null) {
            throw new RemoteProxyException("Couldn't generate remote proxy interface.");
        }

        Class[] interfaces = new Class[]{remoteProxyInterface};
        // The proxy is defined in the interface's own loader, and every call on it comes back to
        // this handler's invoke.
        return Proxy.newProxyInstance(remoteProxyInterface.getClassLoader(),
                interfaces, this);
    }

    /**
     * Returns the generated remote proxy interface or null if it doesn't
     * exist.
     * @return the generated remote proxy interface or null if it doesn't
     * exist
     */
    public static Class loadRemoteProxyInterface(String realValueClassName, ClassLoader remoteProxyClassLoader) {
        // A null name is rejected explicitly; the name helpers below return null instead.
        if (realValueClassName == null) {
            throw new NullPointerException("realValueClassName is null");
        }

        String proxyTypeName = getFullyQualifiedInterfaceName(realValueClassName);
        Class clazz = null;
        try {
            // Loading with initialize set to true runs static initialization; a missing class is
            // logged at debug level and null is returned so the caller can decide what to do.
            clazz = Class.forName(proxyTypeName, true, remoteProxyClassLoader);
        } catch (ClassNotFoundException cnfe) {
            logger.debug(new StringBuffer().append("Couldn't load generated remote proxy class (it might not have been generated yet), proxyTypeName=").append(proxyTypeName).toString(), cnfe);
        }

        return clazz;
    }

    public static String getFullyQualifiedInterfaceName(String realValueClassName) {
        if (realValueClassName == null) {
            return null;
        }

        // Example: "java.util.Date" gives the autogen prefix followed by
        // "java.util.DateRemoteProxy".
        return new StringBuffer().append(getJavaProxyClassPackageName(realValueClassName)).append(".").append(getJavaProxyClassShortName(realValueClassName)).toString();
    }

    public static String getJavaProxyClassShortName(String realValueClassName) {
        if (realValueClassName == null) {
            return null;
        }

        String interfaceName = realValueClassName;

        // A name without a dot is used whole, for example "Foo" gives "FooRemoteProxy". A nested
        // name keeps its '$', so "java.util.Map$Entry" gives "Map$EntryRemoteProxy".
        if (interfaceName.indexOf(".") > -1) {
            interfaceName = interfaceName.substring(interfaceName.lastIndexOf(".") + 1);
        }

        interfaceName = new StringBuffer().append(interfaceName).append(JAVA_INTERFACE_NAME_SUFFIX).toString();

        return interfaceName;
    }

    /**
     * E.g. "java.util.Date" gives "com.obvelor.lisa.autogen.java.util", one level under the shared
     * autogen package.
     */
    public static String getJavaProxyClassPackageName(String realValueClassName) {
        if (realValueClassName == null) {
            // Null is treated as empty, which gives the bare prefix; a name without a dot is used
            // whole, so "Foo" gives the prefix followed by "Foo".
            realValueClassName = "";
        }

        String packageName = realValueClassName;
        if (packageName.indexOf(".") > -1) {
            packageName = packageName.substring(0, packageName.lastIndexOf("."));
        }

        packageName = new StringBuffer().append(JAVA_PACKAGE_NAME_PREFIX).append(packageName).toString();

        return packageName;
    }

    /**
     * Reverses the proxy naming by stripping the package prefix and the suffix, e.g.
     * "com.obvelor.lisa.autogen.java.util.DateRemoteProxy" gives "java.util.Date". Names without the
     * prefix or suffix, such as "int" or "java.lang.String", pass through unchanged.
     */
    private static String getRealValueClassName(String proxyClassName) {
        String realValueClassName = proxyClassName;

        // The prefix is searched anywhere in the name, not only at the start, and everything up to
        // its end is cut.
        int indexOfPackage = realValueClassName.indexOf(JAVA_PACKAGE_NAME_PREFIX);
        if (indexOfPackage > -1) {
            realValueClassName = realValueClassName.substring(indexOfPackage + JAVA_PACKAGE_NAME_PREFIX.length());
        }

        // Everything from the last occurrence of the suffix onward is removed.
        int indexOfRemoteProxy = realValueClassName.lastIndexOf(JAVA_INTERFACE_NAME_SUFFIX);
        if (indexOfRemoteProxy > -1) {
            realValueClassName = realValueClassName.substring(0, indexOfRemoteProxy);
        }

        return realValueClassName;
    }

    private String getGeneratedFilePath(String realValueClassName) {
        String rootDirPath = getRootDirPath();
        String fullyQualifiedName = getFullyQualifiedInterfaceName(realValueClassName);

        // E.g. for java.util.Date: <hot deploy
        // path>/com/obvelor/lisa/autogen/java/util/DateRemoteProxy.java. Sources and compiled classes
        // both live under the hot deploy path.
        return new StringBuffer().append(rootDirPath).append(File.separator).append(fullyQualifiedName.replace('.', File.separatorChar)).append(".java").toString();
    }

    /**
     * Parent directory of all generated packages, the hot deploy path followed by the prefix as
     * directories.
     */
    public static String getGeneratedFileParentDirPath() {
        String hotDeployPath = getRootDirPath();
        String packageName = JAVA_PACKAGE_NAME_PREFIX;

        return new StringBuffer().append(hotDeployPath).append(File.separator).append(packageName.replace('.', File.separatorChar)).toString();
    }

    /**
     * Directory of one generated package, for example java.util.Date maps to the autogen java/util
     * folder under the hot deploy path.
     */
    private String getGeneratedFileParentDirPath(String realValueClassName) {
        String hotDeployPath = getRootDirPath();
        String packageName = getJavaProxyClassPackageName(realValueClassName);

        return new StringBuffer().append(hotDeployPath).append(File.separator).append(packageName.replace('.', File.separatorChar)).toString();
    }

    private String getExistingDigest(String realValueClassName) {
        // Reads the DIGEST constant of a previously compiled interface through the environment
        // loader; null means no usable interface exists, which forces the source to be written
        // again.
        Class generatedProxyClass = loadRemoteProxyInterface(realValueClassName, Environment.getClassLoader());

        if (generatedProxyClass == null) {
            return null;
        }

        String digest;
        try {
            Field field = generatedProxyClass.getField("DIGEST");
            // DIGEST is static, so the object passed to get is ignored.
            digest = (String)field.get(generatedProxyClass);
        } catch (NoSuchFieldException e) {
            logger.debug("Couldn't get digest field.", e);
            digest = null;
        } catch (IllegalAccessException e) {
            logger.debug("Couldn't get digest field value.", e);
            digest = null;
        }

        return digest;
    }

    private void generateAndCompileJavaInterfaces(String realValueClassName) {
        // generatedFiles collects the paths written in this pass for one compile run;
        // processedRealValueClassNames stops the recursion from revisiting a type.
        List generatedFiles = new ArrayList();
        List processedRealValueClassNames = new ArrayList();
        generateJavaInterface(realValueClassName, this, generatedFiles, processedRealValueClassNames);

        // Compiling, and the class-loader reset that follows it, happen only when at least one
        // source was written.
        if (generatedFiles.size() > 0) {
            compileGeneratedJavaInterfaces(generatedFiles);
        }
    }

    private void generateJavaInterface(String realValueClassName, RemoteObjectInvocationHandler remoteObject, List generatedFiles, List processedRealValueClassNames) {
        // Checked up front because the recursion asks the client for handlers of every referenced
        // complex type.
        if (remoteObjectManagerClient == null) {
            throw new RemoteProxyException("There is no remote object client set.");
        }

        // Cycle guard: if type A returns B and B returns A, each is generated once.
        if (processedRealValueClassNames.contains(realValueClassName)) {
            return;
        }

        String existingDigest = getExistingDigest(realValueClassName);
        List complexTypeNamesFound = new ArrayList();

        // The calls come from the handler passed in, not from this one; during recursion it
        // describes another type, and this handler only supplies the client and path helpers.
        RemoteObjectAvailableCall[] availableCalls = remoteObject.getAvailableCalls();
        if (availableCalls != null) {
            StringBuffer buf = new StringBuffer();
            // The platform line separator is part of the hashed text, so the same interface built
            // on platforms with different separators gets a different digest.
            String newline = System.getProperty("line.separator");

            String proxyClassPackageName = getJavaProxyClassPackageName(realValueClassName);
            String proxyClassShortName = getJavaProxyClassShortName(realValueClassName);

            buf.append("package ").append(proxyClassPackageName).append(";").append(newline);
            buf.append(newline);
            // Each generated interface extends RemoteProxy, so every proxy built from one is also
            // a RemoteProxy.
            buf.append("public interface ").append(proxyClassShortName).append(" extends com.obvelor.lisa.remoteproxy.common.RemoteProxy {").append(newline);
            for (int i = 0; i < availableCalls.length; ++ i) {
                RemoteObjectAvailableCall remoteObjectAvailableCall = availableCalls[i];

                String returnTypeName = remoteObjectAvailableCall.getActualReturnClassName();
                // Calls without a return class name are left out of the interface.
                if (returnTypeName != null) {
                    // The return type is converted before the Object-method check, so a complex
                    // return type of a method skipped below is still queued for generation.
                    String returnTypeNameAsJavaSyntax = getTypeNameAsJavaSyntax(returnTypeName, complexTypeNamesFound, processedRealValueClassNames);
    
                    String methodName = remoteObjectAvailableCall.getMethodName();
                    // Methods matching one declared on java.lang.Object by name and parameter
                    // types are not written into the interface.
                    if (!RemoteObjectUtils.isMethodOnJavaLangObject(methodName, remoteObjectAvailableCall.getActualParameterTypeNames())) {
    
                        buf.append("\t").append("public ").append(returnTypeNameAsJavaSyntax).append(" ").append(methodName).append("(");
    
                        for (int j = 0; j < remoteObjectAvailableCall.getNumParameters(); ++ j) {
                            String parameterTypeName = remoteObjectAvailableCall.getActualParameterTypeName(j);
    
                            String parameterTypeNameAsJavaSyntax = getTypeNameAsJavaSyntax(parameterTypeName, complexTypeNamesFound, processedRealValueClassNames);
    
                            // Only types are known, so parameters are named arg0, arg1 and so on.
                            buf.append(parameterTypeNameAsJavaSyntax).append(" ").append("arg").append(j);
                            if (j + 1 < remoteObjectAvailableCall.getNumParameters()) {
                                buf.append(", ");
                            }
                        }
                        buf.append(");").append(newline);
                    }
                }
            }

            // The digest covers only the interface body, before the dated header and the DIGEST
            // line are added, so regenerating unchanged calls gives the same value as the compiled
            // DIGEST.
            String newDigest = getMessageDigest(buf);
            // Source is written when there is no compiled digest or it differs; an equal digest
            // leaves the existing file and class alone.
            if (!(existingDigest != null && existingDigest.equals(newDigest))) {

                // Header and footer...
                StringBuffer header = new StringBuffer();
                header.append("// DO NOT MODIFY").append(newline);
                header.append("// This file was auto-generated by LISA on ").append(new Date()).append(newline);

                // The header goes in front only after hashing, so its timestamp never changes the
                // digest.
                buf.insert(0, header.toString());
    
                buf.append(newline);
                buf.append("\t").append("public static final String DIGEST = \"").append(newDigest).append("\";").append(newline);
                buf.append("}");
    
                try {
                    String generatedFileDirPath = getGeneratedFileParentDirPath(realValueClassName);
                    File file = new File(generatedFileDirPath);
                    if (!file.exists()) {
                        // Failing to create the package directory ends generation with
                        // RemoteProxyException.
                        if (!file.mkdirs()) {
                            throw new RemoteProxyException(new StringBuffer().append("Couldn't create remote proxy code generation directory, directory=").append(generatedFileDirPath).toString());
                        }
                    }
    
                    String generatedFilePath = getGeneratedFilePath(realValueClassName);
                    // FileWriter replaces any existing file and encodes with the platform default
                    // charset.
                    FileWriter fileWriter = new FileWriter(generatedFilePath);
                    fileWriter.write(buf.toString());
                    fileWriter.close();
    
                    logger.debug(new StringBuffer().append("Generate remote proxy interface, path=").append(generatedFilePath).toString());
                    // The path is queued so every written source is compiled together in one javac
                    // run.
                    generatedFiles.add(generatedFilePath);
                } catch (IOException ioe) {
                    logger.error("An unexpected error occurred during remote proxy code generation.", ioe);
                    throw new RemoteProxyException("An unexpected error occurred during remote proxy code generation.", ioe);
                }

            }

            // The type is marked processed before its referenced types are visited, so references
            // back to it stop the recursion.
            processedRealValueClassNames.add(realValueClassName);

            // Only complex types seen in this type's calls and not yet processed were queued by
            // getTypeNameAsJavaSyntax.
            Iterator iter = complexTypeNamesFound.iterator();
            while (iter.hasNext()) {
                String typeName = (String)iter.next();

                RemoteObjectInvocationHandler returnTypeRemoteObject;

                try {
                    // The client turns a type name into a handler describing that type; a
                    // RemoteException aborts generation, while a null handler just skips the type.
                    returnTypeRemoteObject = remoteObjectManagerClient.createRemoteProxyFromTypeName(typeName);
                } catch (RemoteException e) {
                    logger.error(new StringBuffer().append("Couldn't create remote proxy for type, typeName=").append(typeName).toString(), e);
                    throw new RemoteProxyException("Couldn't create remote proxy for type.", e);
                }
                if (returnTypeRemoteObject != null) {
                    // The recursion uses the returned handler's own class name and its calls.
                    generateJavaInterface(returnTypeRemoteObject.getRealValueClassName(), returnTypeRemoteObject, generatedFiles, processedRealValueClassNames);
                }
            }
        }
    }

    private static String getMessageDigest(StringBuffer buf) {
        if (messageDigest == null) {
            try {
                // MD5 is looked up once; if it is unavailable, every generation attempt fails with
                // RemoteProxyException.
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                logger.error("Couldn't create new MD5 message digest.", e);
                throw new RemoteProxyException("Couldn't compute message digest.", e);
            }
        }

        // The text is encoded with the platform default charset, and digest() both returns the
        // hash and resets the shared instance.
        messageDigest.update(buf.toString().getBytes());
        byte digestBuf[] = messageDigest.digest();
        String digestAsString = "";
        for (int i = 0; i < digestBuf.length; i ++) {
            // Masking with 0xff makes each byte unsigned and pads single hex digits: byte -1 gives
            // "ff", byte 10 gives "0a", so the 16 MD5 bytes give 32 hex characters.
            String temp = Integer.toString(digestBuf[i] & 0xff, 16);
            if (temp.length() == 1) {
                temp = new StringBuffer().append("0").append(temp).toString();
            }

            digestAsString = new StringBuffer().append(digestAsString).append(temp).toString();
        }
        return digestAsString;
    }

    private String getTypeNameAsJavaSyntax(String realValueClassName, List complexTypeNamesFound, List processedRealValueClassNames) {

        String typeNameAsJavaSyntax = RemoteObjectUtils.getTypeNameAsJavaSyntax(realValueClassName);

        // Only complex types are replaced by proxy interface names; the others keep their plain
        // Java syntax.
        if (RemoteObjectUtils.isComplexType(realValueClassName)) {

            // The base type has any array levels removed, so arrays of a type queue the element
            // type itself.
            String returnTypeBaseTypeName = RemoteObjectUtils.getBaseType(realValueClassName);


            // A type is queued once, and never when it has already been generated in this pass.
            if (!processedRealValueClassNames.contains(returnTypeBaseTypeName) && 
                    !complexTypeNamesFound.contains(returnTypeBaseTypeName)) {
                complexTypeNamesFound.add(returnTypeBaseTypeName);
            }

            String proxyClassName = getFullyQualifiedInterfaceName(returnTypeBaseTypeName);

            // Any array suffix is kept on the proxy interface name, e.g. a Date two-dimensional
            // array becomes "com.obvelor.lisa.autogen.java.util.DateRemoteProxy[][]".
            int indexOfArrayBracket = typeNameAsJavaSyntax.indexOf('[');
            if (indexOfArrayBracket > -1) {
                typeNameAsJavaSyntax = new StringBuffer().append(proxyClassName).append(typeNameAsJavaSyntax.substring(indexOfArrayBracket)).toString();
            } else {
                typeNameAsJavaSyntax = proxyClassName;
            }

        }

        return typeNameAsJavaSyntax;
    }

    private void compileGeneratedJavaInterfaces(List generatedFiles) {
        JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();

        // The running JVM's class path is used so the generated sources can resolve RemoteProxy
        // and the other types they reference.
        String classpath = System.getProperty("java.class.path");

        List args = new ArrayList();
        args.add("-classpath");
        args.add(classpath);

        // Output and source path are both the hot deploy root, so classes sit beside their sources
        // and generated interfaces outside this batch are found there as source or class.
        args.add("-d");
        args.add(getRootDirPath());
        args.add("-sourcepath");
        args.add(getRootDirPath());

        args.addAll(generatedFiles);

        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Compiler messages go to an in-memory stream and a nonzero result is only logged; the
        // later interface load then returns null and getJavaProxyObject throws.
        if (javaCompiler.run(null, null, errors, (String[]) args.toArray(new String[args.size()])) != 0) {
            logger.error(new StringBuffer().append("Couldn't compile generated remote proxy class(es), errors=").append(errors.toString()).toString());
        }

        // The loader is reset even after a failed compile, so it can see whatever classes were
        // produced.
        Environment.resetClassLoader();
    }

    /**
     * Matches name and parameter type names exactly and returns the first matching call in list
     * order, or null; a null array means a call with no parameters.
     */
    public RemoteObjectAvailableCall findCall(String methodName, String[] parameterTypeNames) {
        RemoteObjectAvailableCall[] availableCalls = getAvailableCalls();
        if (parameterTypeNames == null) {
            parameterTypeNames = new String[0];
        }

        for (int i = 0; i < availableCalls.length; ++ i) {
            RemoteObjectAvailableCall availableCall = availableCalls[i];

            if (availableCall.getMethodName().equals(methodName)) {
                String[] actualParameterTypeNames = availableCall.getActualParameterTypeNames();
                if (parameterTypeNames.length == actualParameterTypeNames.length) {
                    boolean parametersMatch = true;
                    for (int j = 0; j < parameterTypeNames.length; ++ j) {
                        if (!parameterTypeNames[j].equals(actualParameterTypeNames[j])) {
                            parametersMatch = false;
                        }
                    }

                    if (parametersMatch) {
                        return availableCall;
                    }
                }
            }
        }

        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (remoteObjectManagerClient == null) {
            logger.error("There is no remote object client set.");
            throw new RemoteProxyException("There is no remote object client set.");
        }

        Class[] proxyParameterTypes = method.getParameterTypes();
        String[] realParameterTypeNames = new String[proxyParameterTypes.length];
        for (int i = 0; i < proxyParameterTypes.length; ++ i) {
            // Proxy parameter types are generated interfaces, so they are mapped back to real
            // names, for example the DateRemoteProxy interface gives "java.util.Date"; primitives
            // and JDK types pass through unchanged.
            realParameterTypeNames[i] = getRealValueClassName(proxyParameterTypes[i].getName());
        }

        RemoteObjectAvailableCall availableCall = findCall(method.getName(), realParameterTypeNames);

        if (availableCall == null) {
            logger.error(new StringBuffer().append("Couldn't resolve method, method=").append(method).toString());
            throw new RemoteProxyException(new StringBuffer().append("Couldn't resolve method '").append(method.getName()).append("'.").toString());
        }

        // A fresh executable call is made for each invocation, so arguments and results are never
        // shared between calls.
        RemoteObjectExecuteCall executableCall = availableCall.makeExecutableCall();

        Object[] invocationHandlerArgs = null;

        if (args != null) {

            invocationHandlerArgs = new Object[args.length];

            for (int i = 0; i < invocationHandlerArgs.length; ++ i) {

                // Proxy arguments are replaced by something the remote side can use: a handler for
                // remote objects, or a plain value.
                if (args[i] != null && Proxy.isProxyClass(args[i].getClass())) {

                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(args[i]);
                    // A local handler wraps a value held here; a DynObject is unwrapped first to
                    // reach its value.
                    if (invocationHandler instanceof LocalObjectInvocationHandler) {

                        LocalObjectInvocationHandler localObjectInvocationHandler = (LocalObjectInvocationHandler)invocationHandler;

                        Object object = localObjectInvocationHandler.getRealObject();
                        if (object instanceof DynObject) {
                            object = ((DynObject)object).getValue();
                        }

                        if (object == null) {
                            invocationHandlerArgs[i] = null;
                        } else if (Proxy.isProxyClass(object.getClass()) &&
                                    Proxy.getInvocationHandler(object) instanceof RemoteObjectInvocationHandler) {

                            // A remote proxy inside the local wrapper is sent as its handler, not
                            // as the proxy object.
                            invocationHandlerArgs[i] = Proxy.getInvocationHandler(object);
                        } else if (RemoteObjectUtils.isPrimitiveType(object.getClass().getName())) {

                            // Primitive-type values are sent as they are; any other locally held
                            // object is rejected.
                            invocationHandlerArgs[i] = object;
                        } else {
                            throw new RemoteProxyException(new StringBuffer().append("Wrong argument type, arg=").append(args[i]).toString());
                        }

                    } else if (invocationHandler instanceof RemoteObjectInvocationHandler) {

                        // A remote proxy argument is sent as its handler.
                        invocationHandlerArgs[i] = invocationHandler;
                    } else {
                        throw new RemoteProxyException(new StringBuffer().append("Unknown proxy argument type, arg=").append(args[i]).toString());
                    }
                } else {

                    // Values that are not proxies, null included, are passed unchanged.
                    invocationHandlerArgs[i] = args[i];
                }
            }
        }

        executableCall.setArgs(invocationHandlerArgs);
        // The client returns the executed call, which replaces the local one and carries either a
        // throwable or a return value.
        executableCall = remoteObjectManagerClient.executeRemoteProxyCall(executableCall, this);

        if (executableCall.getThrowable() != null) {
            logger.debug(new StringBuffer().append("Remote object method call resulted in an exception being thrown, throwable=").append(executableCall.getThrowable()).toString());
            // The remote throwable is rethrown as it is; java.lang.reflect.Proxy wraps a checked
            // exception the interface method does not declare in UndeclaredThrowableException.
            throw executableCall.getThrowable();
        }

        Object returnValue = executableCall.getReturnValue();

        if (returnValue != null) {

            if (returnValue instanceof RemoteObjectInvocationHandler) {
                RemoteObjectInvocationHandler invocationHandler = (RemoteObjectInvocationHandler)returnValue;

                // A returned handler arrives without its transient client and loader, so both are
                // taken from this handler and from the calling proxy.
                invocationHandler.setRemoteObjectClient(getRemoteObjectClient());
                invocationHandler.setRemoteProxyClassLoader(proxy.getClass().getClassLoader());

                // Get the class name from the actual declared return type...
                String methodReturnTypeName = method.getReturnType().getName();
                // The class name comes from the declared return type, so the new proxy implements
                // the interface the caller expects; generate is false because that interface was
                // compiled together with this one.
                String realValueClassName = getRealValueClassName(methodReturnTypeName);
                return invocationHandler.getJavaProxyObject(realValueClassName, false);
            } else if (returnValue instanceof RemoteObjectInvocationHandler[]) {
                // Lengths are read along element 0 of each level, for example a 2 by 3 handler
                // array gives {2, 3}.
                int[] dimensions = getArrayDimensions(returnValue);
                // The element type of the declared return type, for example a two-dimensional
                // DateRemoteProxy array gives DateRemoteProxy.
                Class returnValueBaseType = RemoteObjectUtils.getBaseType(method.getReturnType());

                // With several dimensions, Array.newInstance builds a full rectangular array, such
                // as two rows of three, which initializeJavaProxyArray then fills or resizes.
                Object javaProxyArray = Array.newInstance(returnValueBaseType, dimensions);

                // Get the class name from the actual declared return type...
                String returnValueBaseTypeClassName = returnValueBaseType.getName();
                String realValueClassName = getRealValueClassName(returnValueBaseTypeClassName);
                initializeJavaProxyArray(proxy, returnValue, javaProxyArray, realValueClassName);

                return javaProxyArray;
            } else if (RemoteObjectUtils.isComplexType(method.getReturnType())) {
                // Other complex results are wrapped in a local handler and given a proxy
                // implementing the declared return type.
                InvocationHandler invocationHandler = new LocalObjectInvocationHandler(returnValue);
                return Proxy.newProxyInstance(proxy.getClass().getClassLoader(), new Class[]{method.getReturnType()}, invocationHandler);
            } else {
                // Primitive and other simple results are returned unchanged.
                return returnValue;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the handler array and the proxy array in step, turning each handler into a proxy and
     * recursing into nested arrays; null leaves stay null.
     */
    private void initializeJavaProxyArray(Object proxy, Object invocationHandlerArray, Object javaProxyObjectArray, String realValueClassName) {

        if (invocationHandlerArray == null || 
                !invocationHandlerArray.getClass().isArray()) {
            return;
        }

        for (int i = 0; i < Array.getLength(invocationHandlerArray); ++ i) {
            Object invocationHandlerAsObject = Array.get(invocationHandlerArray, i);
            Object javaProxyObject = Array.get(javaProxyObjectArray, i);

            // A non-array element is a handler for one object, so it gets the client and loader
            // before being turned into a proxy.
            if (invocationHandlerAsObject != null && 
                    !invocationHandlerAsObject.getClass().isArray()) {
                RemoteObjectInvocationHandler invocationHandler = (RemoteObjectInvocationHandler)invocationHandlerAsObject;

                invocationHandler.setRemoteObjectClient(getRemoteObjectClient());
                invocationHandler.setRemoteProxyClassLoader(proxy.getClass().getClassLoader());

                Object proxyObject = invocationHandler.getJavaProxyObject(realValueClassName, false);

                Array.set(javaProxyObjectArray, i, proxyObject);

            } else {
                // Rows that differ from the preallocated shape are replaced. With dimensions {2,
                // 3} and source rows of lengths 3 and 1, the second row becomes a new array of
                // length 1 using the row element type, the component type of the component type.
                if (invocationHandlerAsObject != null && (javaProxyObject == null ||
                        Array.getLength(javaProxyObject) != Array.getLength(invocationHandlerAsObject))) {
                    javaProxyObject = Array.newInstance(javaProxyObjectArray.getClass().getComponentType().getComponentType(),
                            Array.getLength(invocationHandlerAsObject));
                    Array.set(javaProxyObjectArray, i, javaProxyObject);
                }
                initializeJavaProxyArray(proxy, invocationHandlerAsObject, javaProxyObject, realValueClassName);
            }
        }
    }

    public static int[] getArrayDimensions(Object array) {

        int[] dimensions = null;
        // The dimension count comes from the runtime class name, so the array is sized even when
        // the walk below stops early.
        int dimensionCount = getDimensionCount(array);
        if (dimensionCount > -1) {
            dimensions = new int[dimensionCount];

            int index = 0;
            while (array != null && array.getClass().isArray()) {
                dimensions[index] = Array.getLength(array);
                // A zero-length level stops the walk, leaving deeper entries at 0; for example an
                // outer length 2 with empty rows and two levels gives {2, 0}. A null first element
                // also stops the walk.
                if (dimensions[index] > 0) {
                    array = Array.get(array, 0);
                } else {
                    array = null;
                }

                ++ index;
            }
        }

        return dimensions;
    }

    public static int getDimensionCount(Object array) {
        // Null and non-array values return -1, and getArrayDimensions then returns null.
        if (array == null) {
            return -1;

        } else if (!array.getClass().isArray()) {
            return -1;
        }

        String className = array.getClass().getName();

        char[] classNameChars = className.toCharArray();
        int dimensionCount = 0;

        // Each '[' in the runtime class name is one array level, for example
        // "[[Ljava.lang.String;" gives 2.
        for (int i = 0; i < classNameChars.length; ++ i) {
            if (classNameChars[i] == '[') {
                ++ dimensionCount;
            }
        }

        return dimensionCount;
    }

    public int getVersion() {
        return version;
    }

    private static String getRootDirPath() {
        // Generated sources and compiled classes both live under the environment's hot deploy
        // path.
        return Environment.getHotDeployPath();
    }

    public IRemoteObjectManagerClient getRemoteObjectClient() {
        return remoteObjectManagerClient;
    }

    public void setRemoteObjectClient(IRemoteObjectManagerClient remoteObjectManagerClient) {
        this.remoteObjectManagerClient = remoteObjectManagerClient;
    }

    public GUID getRemoteObjectGuid() {
        return remoteObjectGuid;
    }

    private ClassLoader getRemoteProxyClassLoader() {
        return remoteProxyClassLoader;
    }

    private void setRemoteProxyClassLoader(ClassLoader remoteProxyClassLoader) {
        this.remoteProxyClassLoader = remoteProxyClassLoader;
    }
}
