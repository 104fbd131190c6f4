package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.obvelor.util.win32.wperfmon.Collector;

/**
 * Stand-in for JACOB's ActiveXComponent, which creates a registered COM server by its ProgID.
 * The one server known here is the performance counter collector (ProgID ending
 * ".wperfmon.Collector"), served by the stand-in {@link Collector}.
 */
public class ActiveXComponent extends Dispatch {

    public ActiveXComponent(String progId) {
        super(server(progId));
    }

    private static Object server(String progId) {
        if (progId.endsWith(".wperfmon.Collector")) {
            return new Collector();
        }
        throw new RuntimeException("Can't get object clsid from progid: " + progId);
    }

    public Dispatch getObject() {
        return this;
    }
}
