/* Stand-in (old NetBeans gsf framework): receives the events and errors of one parse Job. */
package org.netbeans.modules.gsf.api;

public interface ParseListener {

    void started(ParseEvent event);

    void finished(ParseEvent event);

    void error(Error error);

    void exception(Exception exception);
}
