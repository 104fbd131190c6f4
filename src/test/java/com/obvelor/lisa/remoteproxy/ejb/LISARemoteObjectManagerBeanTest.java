/*
 * Drives the remote object manager bean directly, first setting its context and calling ejbCreate,
 * then making objects by evaluating scripts. An object returned by a script comes back as an
 * invocation handler. clientOf wires that handler back to the same bean, so proxy calls reach
 * executeCall with no transport in between. The tests then call the object, remove it, and check
 * that the removed object can no longer be called. A second test checks that re-evaluating a
 * variable yields the same object id even after another equal object has been created.
 */
package com.obvelor.lisa.remoteproxy.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.lisa.remoteproxy.client.IRemoteObjectManagerClient;
import com.obvelor.lisa.remoteproxy.common.GUID;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;
import com.obvelor.lisa.test.Environment;

import java.lang.reflect.InvocationTargetException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote object manager bean, driven as its container would: context, create, then business
 * methods. Objects made by script are called through the generated proxy interface.
 */
public class LISARemoteObjectManagerBeanTest {

    /**
     * The folder and the two class methods set the hot deploy property for the whole class and
     * clear it afterwards, resetting the class loader each time.
     */
    @ClassRule
    public static TemporaryFolder hotDeploy = new TemporaryFolder();

    @BeforeClass
    public static void generateIntoTempHotDeploy() {
        System.setProperty(Environment.HOT_DEPLOY_KEY, hotDeploy.getRoot().getPath());
        Environment.resetClassLoader();
    }

    @AfterClass
    public static void restoreHotDeploy() {
        System.clearProperty(Environment.HOT_DEPLOY_KEY);
        Environment.resetClassLoader();
    }

    /** The container's part: the client side of the bean's business methods. */
    private static IRemoteObjectManagerClient clientOf(final LISARemoteObjectManagerBean bean) {
        // Each of the three client methods forwards unchanged to the matching business method of
        // the same bean instance.
        return new IRemoteObjectManagerClient() {
            public RemoteObjectExecuteCall executeRemoteProxyCall(RemoteObjectExecuteCall call, RemoteObjectInvocationHandler handler) {
                return bean.executeCall(call, handler);
            }

            public RemoteObjectInvocationHandler createRemoteProxyFromTypeName(String typeName) {
                return bean.createObjectFromTypeName(typeName);
            }

            public boolean removeObject(GUID guid) {
                return bean.removeObject(guid);
            }
        };
    }

    private static Object add(Object calculator) throws Throwable {
        try {
            // The no-argument add is looked up on the proxy's first interface, which is the
            // generated proxy interface.
            return calculator.getClass().getInterfaces()[0].getMethod("add").invoke(calculator);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void createsByScriptAndCallsThroughGeneratedProxy() throws Throwable {
        LISARemoteObjectManagerBean bean = new LISARemoteObjectManagerBean();
        // The order set context, then ejbCreate, then business methods follows the container's
        // lifecycle, and a null context is enough for these calls.
        bean.setSessionContext(null);
        bean.ejbCreate();

        // A script whose result is a plain value returns that value itself, here 1 + 2 = 3, while
        // an object result comes back as a handler.
        assertEquals(3, bean.createObjectFromScript("1 + 2"));
        // The last expression, c, is the script's result, so the bean registers the calculator
        // with operands 2 and 40 and returns its handler.
        RemoteObjectInvocationHandler handler = (RemoteObjectInvocationHandler) bean.createObjectFromScript(
                "import com.obvelor.lisa.remoteproxy.ejb.*; c = new CalculatorLocalPOJO(); c.setOperand1(2); c.setOperand2(40); c");
        // The handler needs a client before getValue can build a proxy whose calls reach the bean.
        handler.setRemoteObjectClient(clientOf(bean));
        Object calculator = handler.getValue();
        // The remote add uses the operands set in the script, 2 + 40 = 42.
        assertEquals(42, add(calculator));

        // removeObject returns true for the GUID of an object it holds.
        assertTrue(bean.removeObject(handler.getRemoteObjectGuid()));
        try {
            add(calculator);
            fail("a removed object can't be called");
        } catch (RemoteProxyException e) {
            // After removal, the bean answers a call on the old GUID with this exact message.
            assertEquals("Remote object instance doesn't exist.", e.getMessage());
        }
    }

    @Test
    public void equalObjectsKeepTheirOwnHandlers() {
        LISARemoteObjectManagerBean bean = new LISARemoteObjectManagerBean();
        bean.setSessionContext(null);
        bean.ejbCreate();

        // Both lists are empty and therefore equal under List.equals, so registering b must not
        // take over a's entry.
        RemoteObjectInvocationHandler first = (RemoteObjectInvocationHandler) bean.createObjectFromScript("a = new java.util.ArrayList(); a");
        bean.createObjectFromScript("b = new java.util.ArrayList(); b");
        // Evaluating a again must resolve to the GUID first received, not to b's GUID.
        RemoteObjectInvocationHandler again = (RemoteObjectInvocationHandler) bean.createObjectFromScript("a");
        assertEquals(first.getRemoteObjectGuid(), again.getRemoteObjectGuid());
    }
}
