/* Stand-in (old NetBeans gsf framework): maps parsed elements to offsets. */
package org.netbeans.modules.gsf.api;

public interface PositionManager {

    OffsetRange getOffsetRange(CompilationInfo info, ElementHandle object);
}
