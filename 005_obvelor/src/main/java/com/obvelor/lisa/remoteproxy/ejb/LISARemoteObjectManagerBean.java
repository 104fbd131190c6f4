/*
 * Exposes remote-proxy operations as a session bean: most methods hand their arguments straight to
 * the RemoteObjectManager held in a field, while the bean builds the remote-proxy script for a
 * JNDI local home lookup itself and walks the JNDI tree to find local EJB homes. The manager is
 * the only state the methods share. It is created with the bean and replaced by a fresh instance
 * on each activation, so proxy creation, call execution and removal all go through whichever
 * manager is current.
 */
package com.obvelor.lisa.remoteproxy.ejb;

import com.obvelor.lisa.remoteproxy.common.GUID;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectManager;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;
import com.obvelor.util.cpdlg.PackageBrowser;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * An EJB implementation of the factory and manager for remote proxies (Business Delegate). 
 */
public class LISARemoteObjectManagerBean implements SessionBean {

    private static final Logger logger = Logger.getLogger(LISARemoteObjectManagerBean.class);
    
    /**
     * Marked transient, so it is not kept when the bean is serialized; ejbActivate re-creates it
     * so calls after activation find a non-null manager.
     */
    private transient RemoteObjectManager remoteObjectManager = new RemoteObjectManager();

    /**
     * Constructor.
     */
    public LISARemoteObjectManagerBean() {
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#createObjectFromScript(java.lang.String)
     */
    public Object createObjectFromScript(String script) {
        return remoteObjectManager.createRemoteProxyFromScript(script);
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#createEJBLocalHomeObject(java.lang.String)
     */
    public Object createEJBLocalHomeObject(String jndiContextName) {
        // Builds the source of a script whose last statement returns the looked-up home. The
        // script text is then turned into a proxy the same way as createObjectFromScript.
        StringBuffer buf = new StringBuffer();
        buf.append("import javax.ejb.*;\n");
        // "import *" maps no JDK classes since Java 9
        buf.append("import javax.naming.*;\n");
        buf.append("import com.obvelor.lisa.remoteproxy.common.*;\n");
        buf.append("InitialContext initialContext = new InitialContext();\n");
        // The JNDI name is escaped so that quotes or backslashes in it stay inside the string
        // literal. For example, a\b"c is written as a\\b\"c.
        buf.append("Object object = initialContext.lookup(\"").append(escapeScriptString(jndiContextName)).append("\");\n");
        buf.append("if (!(object instanceof EJBLocalHome)) {\n");
        buf.append("throw new IllegalArgumentException(\"Object is not an instance of javax.ejb.EJBLocalHome.\");\n");
        buf.append("}\n");
        buf.append("EJBLocalHome localHome = (EJBLocalHome)object;\n");
        buf.append("return localHome;\n");
        
        return remoteObjectManager.createRemoteProxyFromScript(buf.toString());
    }

    /**
     * Escape a value so it can be placed inside a double-quoted script string literal.
     * @param value java.lang.String
     * @return java.lang.String
     */
    private static String escapeScriptString(String value) {
        // A null name yields null, which StringBuffer.append writes as the four characters null.
        // The script then looks up that name.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped. In the other order, the backslash
        // added before a quote would itself be doubled: a lone " would become \\" and end the
        // literal early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#listEJBLocalInterfaces()
     */
    public NameClassPair[] listEJBLocalInterfaces() {
        // A failure to create the context is logged and rethrown as RemoteProxyException, so no
        // listing is attempted.
        InitialContext initialContext = null;
        try {
            initialContext = new InitialContext();
        } catch (NamingException e) {
            logger.error("An unexpected exception occurred creating a JNDI initial context.", e);
            throw new RemoteProxyException(e);
        }
        
        List nameClassPairList = new ArrayList();
        try {
            // Both the default root ("") and java:comp are searched into the same list. A home
            // reachable under both appears twice, since duplicates are not removed.
            populateEJBLocalInterfaces(initialContext, "", nameClassPairList);
            populateEJBLocalInterfaces(initialContext, "java:comp", nameClassPairList);
        } finally {
            // Closing in finally releases the context even when traversal throws; a close failure
            // is only logged.
            try {
                initialContext.close();
            } catch (NamingException e) {
                logger.debug("An unexpected exception occurred closing the JNDI initial context.", e);
            }
        }
        
        // The list is copied into an array of its exact size, so an empty search returns a
        // zero-length array, not null.
        NameClassPair[] nameClassPairs = new NameClassPair[nameClassPairList.size()];
        return (NameClassPair[]) nameClassPairList.toArray(nameClassPairs);
    }
    
    /**
     * Recursively look for naming contexts from within the resource path (contextName) and
     * obtain the EJB Local Home interfaces.
     * @param context javax.naming.Context
     * @param contextName java.lang.String
     * @param nameClassPairList java.util.List
     */
    private void populateEJBLocalInterfaces(Context context, String contextName, List nameClassPairList) {
        NamingEnumeration enumeration = null;
        try {
            // Listing fails for names that are not contexts. The failure is logged at debug level
            // and this branch ends, which is what stops the recursion at leaf bindings.
            enumeration = context.list(contextName);
        } catch (NamingException e) {
            logger.debug(new StringBuffer()
                    .append("An unexpected exception occurred populating JNDI name-class pairs, contextName=")
                    .append(contextName).toString(), e);
            return;
        }
        
        try {
        while (enumeration.hasMoreElements()) {
            Object object = enumeration.nextElement();
            
            if (object instanceof NameClassPair) {
                NameClassPair nameClassPair = (NameClassPair) object;
                
                // Child names are joined to the parent with a slash, except under the root "". For
                // example, java:comp plus env gives java:comp/env, and env plus ejb gives
                // java:comp/env/ejb.
                String absoluteJNDIName = contextName;
                if (!"".equals(absoluteJNDIName)) {
                    absoluteJNDIName = new StringBuffer().append(absoluteJNDIName).append("/").toString();
                }
                absoluteJNDIName = new StringBuffer().append(absoluteJNDIName).append(nameClassPair.getName())
                        .toString();
                
                Object boundObject = null;
                try {                    
                    // A failed lookup leaves boundObject null, so the entry is skipped, but the
                    // recursion below still runs.
                    boundObject = context.lookup(absoluteJNDIName);
                } catch (NamingException e) {
                    logger
                            .debug(new StringBuffer().append(
                                    "An unexpected exception occurred during JNDI lookup, absoluteJNDIName=")
                                    .append(absoluteJNDIName).toString());
                }
                
                if (boundObject != null && boundObject instanceof EJBLocalHome) {
                    // The stored pair carries the absolute name built above and the class name
                    // reported by the listing.
                    NameClassPair ejbLocalInterface = new NameClassPair(absoluteJNDIName, nameClassPair.getClassName());
                    nameClassPairList.add(ejbLocalInterface);
                }
                
                // Every entry is searched in turn, not only entries that are EJB homes. Entries
                // that are not contexts end at the failed list call above.
                populateEJBLocalInterfaces(context, absoluteJNDIName, nameClassPairList);
            }
        }
        } finally {
            try {
                // The enumeration is closed in finally even if a nested search throws.
                enumeration.close();
            } catch (NamingException e) {
                logger.debug(new StringBuffer()
                        .append("An unexpected exception occurred closing the JNDI enumeration, contextName=")
                        .append(contextName).toString(), e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#createObjectFromTypeName(java.lang.String)
     */
    public RemoteObjectInvocationHandler createObjectFromTypeName(String typeName) {
        return remoteObjectManager.createRemoteProxyFromTypeName(typeName);
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#executeCall(com.obvelor.lisa.remoteproxy.common.RemoteObjectExecuteCall, com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler)
     */
    public RemoteObjectExecuteCall executeCall(RemoteObjectExecuteCall executableCall,
            RemoteObjectInvocationHandler invocationHandler) {
        // Returns the call object from the manager; per the interface it carries the return value
        // or the error.
        return remoteObjectManager.executeRemoteProxyCall(executableCall, invocationHandler);
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#removeObject(com.obvelor.lisa.remoteproxy.common.GUID)
     */
    public boolean removeObject(GUID objectGUID) {
        // The result is whatever the manager reports for the given GUID.
        return remoteObjectManager.removeObject(objectGUID);
    }

    /* (non-Javadoc)
     * @see com.obvelor.lisa.remoteproxy.ejb.LISARemoteObjectManagerEJB#getClasspath()
     */
    public PackageBrowser getClasspath() {
        return remoteObjectManager.getClasspath();
    }
    
    public void ejbCreate() {
        logger.info("ejbCreate()");
    }
    
    public void ejbActivate() throws EJBException {
        logger.info("ejbActivate()");
        // Replaces the transient manager, which is not restored when the bean is deserialized.
        this.remoteObjectManager = new RemoteObjectManager();
    }
    
    public void ejbPassivate() throws EJBException {
        logger.info("ejbPassivate()");
    }
    
    public void ejbRemove() throws EJBException {
        logger.info("ejbRemove()");
    }

    /**
     * The session context is not stored; no method here uses it.
     */
    public void setSessionContext(SessionContext sessionContext) throws EJBException {
    }
}
