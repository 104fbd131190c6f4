package com.obvelor.util.graph;

import com.obvelor.util.helpers.ToStringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph of vertices of type T, kept in insertion order. Adding an edge adds both of its
 * vertices.
 */
public class DirectedGraph<T> {
	private final Map<T, List<T>> edges = new LinkedHashMap<T, List<T>>();

	public void addVertex(T v) {
		if (!edges.containsKey(v))
			edges.put(v, new ArrayList<T>());
	}

	public void addEdge(T from, T to) {
		addVertex(from);
		addVertex(to);
		edges.get(from).add(to);
	}

	public Set<T> vertices() {
		return Collections.unmodifiableSet(edges.keySet());
	}

	/**
	 * @return the vertices that v has an edge to; empty for a vertex not in the graph
	 */
	public List<T> outboundEdges(T v) {
		List<T> l = edges.get(v);
		return l == null ? Collections.<T>emptyList() : Collections.unmodifiableList(l);
	}

	/**
	 * One line per vertex, <code>vertex -&gt; a, b</code>, each vertex written by the converter.
	 */
	public String toString(ToStringConverter conv) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<T, List<T>> e : edges.entrySet()) {
			sb.append(conv.toString(e.getKey())).append(" ->");
			String sep = " ";
			for (T to : e.getValue()) {
				sb.append(sep).append(conv.toString(to));
				sep = ", ";
			}
			sb.append('\n');
		}
		return sb.toString();
	}

}
