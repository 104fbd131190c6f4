package com.obvelor.util.netbeans.protocols.nbresloc;

import com.obvelor.util.netbeans.protocols.NetBeansResourceURLStreamHandler;

/**
 * This class is discovered via java's url handling.
 * This line: {@code URL url = new URL("nbresloc:/com/obvelor/util/lisa/icons/NdLisa.png");}
 * will get translated to the <code>Handler</code>
 * class in the {@code com.obvelor.util.netbeans.protocols.nbresloc} package.
 */
public class Handler extends NetBeansResourceURLStreamHandler {

}
