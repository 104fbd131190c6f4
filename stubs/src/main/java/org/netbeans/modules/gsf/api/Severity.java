/* Stand-in (old NetBeans gsf framework): how bad an Error is. */
package org.netbeans.modules.gsf.api;

public enum Severity { ERROR }
