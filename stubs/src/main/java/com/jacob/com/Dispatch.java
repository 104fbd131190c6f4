package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for JACOB's Dispatch (a COM IDispatch handle), which needs the JACOB DLL and Windows.
 * It holds the object that serves the COM calls and calls its method of the same name with the
 * same number of arguments (late binding by name, as IDispatch does).
 */
public class Dispatch {

    private Object server;

    protected Dispatch(Object server) {
        this.server = server;
    }

    public static Variant call(Dispatch d, String name, Object... args) {
        Method[] methods = d.server.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterCount() == args.length) {
                try {
                    return new Variant(methods[i].invoke(d.server, args));
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(name + " failed: " + e.getCause().getMessage(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("Unknown name: " + name);
    }
}
