/*
 * Tests that an object can be created in the program under test from a type name and then called
 * through the proxy interface generated for its class. A class rule and the class setup point the
 * hot deploy property at a temporary folder, so generated classes land there and are discarded
 * afterwards. The helper remoteClass turns a type name into a dynamic object whose constructors
 * the tests run. The helper call invokes a method on the proxy's first interface and rethrows
 * whatever the proxy itself threw.
 */
package com.obvelor.lisa.remoteproxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.lisa.dynexec.Ctor;
import com.obvelor.lisa.dynexec.RemoteProxyDynObject;
import com.obvelor.lisa.remoteproxy.common.RemoteConstructor;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;
import com.obvelor.lisa.remoteproxy.ejb.CalculatorLocalPOJO;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * An object made in the program under test by type name and called through its generated proxy
 * interface, over the Swing test server (stand-in: this JVM).
 */
public class RemoteObjectManagerSwingClientTest {

    /**
     * As a class rule, the folder is created before the BeforeClass method runs and is deleted
     * only after the AfterClass method, so the property never names a folder that does not exist.
     */
    @ClassRule
    public static TemporaryFolder hotDeploy = new TemporaryFolder();

    @BeforeClass
    public static void generateIntoTempHotDeploy() {
        System.setProperty(Environment.HOT_DEPLOY_KEY, hotDeploy.getRoot().getPath());
        // The class loader is reset as soon as the property changes, so it is rebuilt with the new
        // hot deploy setting before any proxy is generated.
        Environment.resetClassLoader();
    }

    @AfterClass
    public static void restoreHotDeploy() {
        System.clearProperty(Environment.HOT_DEPLOY_KEY);
        Environment.resetClassLoader();
    }

    /** The class's remote proxy in a dynamic object, as the object editor holds it. */
    private static RemoteProxyDynObject remoteClass(String typeName) throws Exception {
        RemoteObjectManagerSwingClient client = new RemoteObjectManagerSwingClient();
        RemoteObjectInvocationHandler handler = client.createRemoteProxyFromTypeName(typeName);
        // The client is attached before getValue is called, so calls made through the proxy have a
        // client to travel through.
        handler.setRemoteObjectClient(client);
        Object classProxy = handler.getValue();
        // The dynamic object is keyed on the proxy's own runtime class, not on the type name the
        // proxy was made from.
        return new RemoteProxyDynObject(classProxy.getClass(), classProxy);
    }

    private static Object call(Object proxy, String name, Class[] types, Object[] args) throws Throwable {
        try {
            // This relies on the generated proxy interface being the first interface of the proxy
            // class, which the first test checks by name.
            return proxy.getClass().getInterfaces()[0].getMethod(name, types).invoke(proxy, args);
        } catch (InvocationTargetException e) {
            // Reflection wraps whatever the proxy throws, so unwrapping it lets tests catch
            // RemoteProxyException directly.
            throw e.getCause();
        }
    }

    @Test
    public void createsByTypeNameAndCallsThroughGeneratedProxy() throws Throwable {
        Ctor ctor = remoteClass(CalculatorLocalPOJO.class.getName()).getAvailableConstructors()[0];
        // execute runs the first constructor the remote class offers, and getConception then
        // returns the object it made.
        ctor.execute(null);
        Object calculator = ctor.getConception();

        // The expected name is the autogen package prefix, then the class's full name, then
        // RemoteProxy.
        assertEquals("com.obvelor.lisa.autogen.com.obvelor.lisa.remoteproxy.ejb.CalculatorLocalPOJORemoteProxy",
                calculator.getClass().getInterfaces()[0].getName());
        call(calculator, "setOperand1", new Class[] { int.class }, new Object[] { 2 });
        call(calculator, "setOperand2", new Class[] { int.class }, new Object[] { 40 });
        assertEquals(42, call(calculator, "add", new Class[0], null));
        // Boxed parameter types select the two-argument add overload rather than the no-argument
        // one, so the result is 4 + 5 = 9.
        assertEquals(9, call(calculator, "add", new Class[] { Integer.class, Integer.class }, new Object[] { 4, 5 }));
        try {
            // A null Integer cannot be unboxed on the remote side, and the NullPointerException
            // comes back as the cause of the cause of a RemoteProxyException.
            call(calculator, "add", new Class[] { Integer.class, Integer.class }, new Object[] { null, 5 });
            fail("the remote NullPointerException comes back");
        } catch (RemoteProxyException e) {
            assertTrue(e.getCause().getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void remoteConstructorReadBackFromXmlMakesAnotherObject() throws Throwable {
        RemoteProxyDynObject remoteClass = remoteClass(CalculatorLocalPOJO.class.getName());
        StringWriter xml = new StringWriter();
        remoteClass.getAvailableConstructors()[0].writeXML(new PrintWriter(xml));
        // The written constructor is wrapped in a Ctor element so that readCtor receives a parent
        // element to read from.
        Element parent = XMLUtils.openXMLDocFromStrBuffer("<Ctor>" + xml + "</Ctor>", false).getDocumentElement();

        Ctor ctor = Ctor.readCtor(parent, remoteClass);
        assertTrue(ctor instanceof RemoteConstructor);
        ctor.execute(null);
        // A fresh calculator reports 0 for operand 1, unlike the 2 set in the other test, which
        // shows that the constructor read back from XML made a new object.
        assertEquals(0, call(ctor.getConception(), "getOperand1", new Class[0], null));
    }
}
