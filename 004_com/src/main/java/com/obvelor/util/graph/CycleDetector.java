package com.obvelor.util.graph;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.helpers.ToStringConverter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;

/**
 * Given a graph, efficiently determines if it has any cycles.
 * 
 */
public class CycleDetector<T> {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";
	
	private static final Log LOG = LogFactory.getLog(CycleDetector.class.getName());
	
	private Map<T, Boolean> marked;
	private Map<T, Boolean> done;
	private boolean isAcyclic = true;
	private Stack<T> stack = new Stack<T>();
	private LinkedList<T> cyclePath = new LinkedList<T>();
	private DirectedGraph<T> graph;

	/**
	 * The search runs fully here. A null graph leaves the detector reporting acyclic, with an
	 * empty cycle path and no graph to log.
	 */
	public CycleDetector(DirectedGraph<T> g) {
		if (g == null) {
			return;
		}
		graph = g;
		marked = new HashMap<T, Boolean>();
		done = new HashMap<T, Boolean>();

		// Every vertex starts unvisited and unfinished. Edge targets must also appear in
		// vertices(), or the lookups during the search unbox null.
		for (T n : g.vertices()) {
			marked.put(n, Boolean.FALSE);
			done.put(n, Boolean.FALSE);
		}

		for (T n : g.vertices()) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("start: " + n);
			}
			// A vertex reached from an earlier start was fully explored without finding a cycle,
			// so it is not searched again.
			if (marked.get(n).booleanValue()) {
				continue;
			}
			isAcyclic = isCycleFree(g, n);
			if (!isAcyclic) {
				break;
			}
		}
	}

	/**
	 * Depth-first visit. marked means reached and done means all descendants are finished.
	 * Recursion depth equals the length of the current path.
	 */
	private boolean isCycleFree(DirectedGraph<T> g, T n) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("visit: " + n);
		}
		stack.push(n);
		marked.put(n, true);
		for (T vertex : g.outboundEdges(n)) {
			if (!marked.get(vertex).booleanValue()) {
				if (!isCycleFree(g, vertex)) {
					return false;
				}
			} else {
				// A vertex that is marked but not done is still on the current path, so this edge
				// closes a cycle. A self-loop counts too.
				if (!done.get(vertex).booleanValue()) {
					// Records the path from the start vertex to n, which may begin outside the
					// cycle: A->B->C->B gives [A, B, C]. The stack is left unpopped on failure so
					// logError can list it.
					cyclePath.addAll(stack);
					return false;
				}
			}
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("done: " + n);
		}
		done.put(n, true);
		stack.pop();
		return true;
	}

	/**
	 * The result of the search.
	 * 
	 * @return <tt>true</tt> if the graph has no cycles and <tt>false</tt> otherwise
	 */
	public boolean isAcyclic() {
		return isAcyclic;
	}

	/**
	 * The result of the search.
	 * 
	 * @return <tt>true</tt> if the graph has at least one cycle and <tt>false</tt> otherwise
	 */
	public boolean hasCycles() {
		return !isAcyclic;
	}

	/**
	 * The cycle path found.  If none are found, this is empty.
	 * 
	 * @return A list describing the cycle path found.  This list is empty if the
	 *         graph is acyclic.
	 */
	public List<T> getCyclePath() {
		return cyclePath;
	}

	/**
	 * Takes a normal log4j/commons logging log and a String converter and logs the error using a
	 * human readable string form.
	 * 
	 * @param cat The log object to write to
	 * @param conv A converter that gives each T a string representation
	 */
	@NonNls
	public void logError(Log cat, ToStringConverter conv) {
		StringBuilder msg = new StringBuilder();
		boolean bFirst = false;
		// After a cycle the stack still holds the path. After an acyclic run it is empty, so no
		// items are listed. The separator goes only between items.
		for (T n : stack) {
			if (bFirst) {
				msg.append(", ");
			}
			msg.append(conv.toString(n));
			bFirst = true;
		}
		cat.error("A circular dependency was detected between these items: " + msg.toString());
		cat.error("The following graph shows the dependency map of your items:");
		cat.error(graph.toString(conv));
	}
	
	/**
	 * Takes an slf4j logger and a String converter and logs the error using a
	 * human readable string form.
	 *
	 * @param cat The log object to write to
	 * @param conv A converter that gives each T a string representation
	 */
	@NonNls
	public void logError(Logger cat, ToStringConverter conv) {
		StringBuilder msg = new StringBuilder();
		boolean bFirst = false;
		for (T n : stack) {
			if (bFirst) {
				msg.append(", ");
			}
			msg.append(conv.toString(n));
			bFirst = true;
		}
		cat.error("A circular dependency was detected between these items: " + msg.toString());
		cat.error("The following graph shows the dependency map of your items:");
		cat.error(graph.toString(conv));
	}
}
