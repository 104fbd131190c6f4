/* Stand-in (old NetBeans gsf framework): a parsed element, passed to a PositionManager. */
package org.netbeans.modules.gsf.api;

public interface ElementHandle {
}
