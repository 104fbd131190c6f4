package com.obvelor.lisa.test;

import com.obvelor.lisa.coordinator.NamingSupport;
import com.obvelor.lisa.coordinator.NodeExecResponse;
import com.obvelor.lisa.coordinator.SimulatorServer;
import com.obvelor.util.GUID;
import com.obvelor.util.StrUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Executes a step on a remote simulator server and brings back the
 * resulting state and events. After executing, it places itself in the
 * TestExec state so that destroy cleans up the remote side.
 */
public class NodeExecClient extends ManagedState {

    private TestNode n;
    private TestExec ts;
    /**
     * transient, so the server stub is not serialized. After deserialization sim is null and
     * destroy does nothing.
     */
    private transient SimulatorServer sim;
    
    /**
     * Construct the hook to track and execute a remote node
     * @param ts state
     * @param n node to execute
     */
    public NodeExecClient(TestExec ts, TestNode n) {
        this.ts=ts;
        this.n=n;
    }

    /**
     * Cause the remote node to transparently execute
     */
    public void execute() throws TestRunException {
        try {
            String server=ts.parseInState(n.getRemoteServer());
            sim=(SimulatorServer)NamingSupport.lookupRMIServerObj(server);
            // Only entries whose key and value both serialize are sent; see collectState.
            Map state=collectState();

            // Execute the node. When RMI call returns we'll have
            // got back the state and events...
            NodeExecResponse ner=sim.executeNode(
                ts.getTestCase(),
                state,
                n.getName());

            // Consume return values
            try {
                consumeResponse(ner);
            } finally {
                // Setup the hook so it gets destroyed
                ts.setStateValue(
                    "lisa."+GUID.newGUIDHex(),
                    this
                    );
            }
        }
        catch (TestRunException tre) { throw tre; }
        catch (Exception e) {
            // Non-TestRunException failures are wrapped with the step name. On failures before the
            // remote call returns, this object is never put into state, so the state cleanup never
            // calls destroy for it.
            throw new TestRunException(
                n.getName(),
                "Could not remotely execute due to error: "+e.getMessage(),
                e);
        }
    }

    /**
     * Make sure the remote execution was cleaned up. Failures are raised
     * as events.
     */
    public void destroy(TestExec ts) {
        // Remote cleanup is keyed by this state's unique id.
        String tid=ts.getUniqueId();
        // Nothing to clean up if never executed
        if (sim==null) return;

        // Any Throwable becomes event 21, so cleanup never throws.
        try { sim.remoteNodeExecCleanup(tid); }
        catch (Throwable tw) {
            ts.raiseEvent(
                21,
                "Remote Step Exec",
                "Could not clean up remote step execution: "+tw.getMessage());
        }
    }

    /**
     * Gets the state bag accumulated so far. Only entries whose key and
     * value can be serialized are passed on; the others are raised as
     * events and left out.
     */
    private Map collectState() {
        Map m=new HashMap(128);
        Iterator i=ts.getAllState().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me=(Map.Entry)i.next();
            try {
            	Object k = me.getKey();
            	Object v = me.getValue();
            	// Each key and value is serialized once as a trial and the encoded text is thrown
            	// away. A failure on either one drops the whole entry.
            	StrUtil.serializeToEncodedString((Serializable)k);
            	StrUtil.serializeToEncodedString((Serializable)v);
                m.put(me.getKey(),me.getValue());
            } catch (Throwable tw) {
                // Could not pass due to serialization problem
                // or that the entry was not serializable
                String msg="Remote step exec cannot send non-Serializable key ";
                // toString on the key can itself fail, so it is guarded too.
                try { msg+=me.getKey().toString(); } 
                catch (Throwable t) { msg+="(unknown key)"; }
                ts.raiseEvent(
                    21,
                    n.getName(), msg);
            }
        }
        return m;
    }

    /**
     * Pull the state and raise any events
     * @throws TestRunException indicates that the execution did not complete
     * successfully
     */
    private void consumeResponse(NodeExecResponse ner) throws TestRunException {
        // Take over the remote state and events, then the next node
        ts.setStateValues(ner.getState(), false);
        
        TestEvent event;
        Iterator i=ner.getEvents().iterator();
        while (i.hasNext()) {
            event = (TestEvent) i.next();

            ts.raiseEvent(
                event.getEventId(),
                event.getShortDesc(),
                event.getLongDesc(),
                false
                );
        }
        
        String s = ner.getNextNode();
        
        // The next node is set before the remote exception is rethrown, so state, events and next
        // node are applied even when the remote step failed.
        ts.setNextNode(s);

        if (ner.getException() != null) {
            throw ner.getException();
        }
    }
}
