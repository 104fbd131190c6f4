/* Stand-in (old NetBeans gsf framework): the parsed state of a file, passed to a PositionManager. */
package org.netbeans.modules.gsf.api;

public interface CompilationInfo {
}
