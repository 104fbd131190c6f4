/*
 * Checks CycleDetector on DirectedGraph. A graph in which b and c point at each other must be
 * reported cyclic, with a path that leads from a into the loop. logError must write a summary line
 * and an adjacency listing, formatting each vertex through a converter that upper-cases it. A
 * diamond must count as acyclic until a self-loop is added.
 */
package com.obvelor.util.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.helpers.ToStringConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

public class CycleDetectorTest {

  /**
   * Applied to every vertex in the logged text, so "a" prints as "A".
   */
  private static final ToStringConverter UPPER = new ToStringConverter() {
    public String toString(Object o) {
      return o.toString().toUpperCase();
    }
  };

  @Test
  public void findsAndReportsACycle() {
    DirectedGraph<String> g = new DirectedGraph<String>();
    g.addEdge("a", "b");
    g.addEdge("b", "c");
    g.addEdge("c", "b");
    g.addEdge("a", "d");
    CycleDetector<String> cd = new CycleDetector<String>(g);
    assertTrue(cd.hasCycles());
    // The path enters the b-c loop from a; d is on no cycle and is left out.
    assertEquals(Arrays.asList("a", "b", "c"), cd.getCyclePath());

    final List<String> lines = new ArrayList<String>();
    cd.logError(new SimpleLog("test") {
      protected void log(int type, Object message, Throwable t) {
        lines.add(String.valueOf(message));
      }
    }, UPPER);
    assertEquals("A circular dependency was detected between these items: A, B, C", lines.get(0));
    // The third logged message lists each vertex with its targets in order. D has no outgoing
    // edges, so its line reads "D ->". The second message is not checked.
    assertEquals("A -> B, D\nB -> C\nC -> B\nD ->\n", lines.get(2));
  }

  @Test
  public void aDiamondIsNoCycle() {
    DirectedGraph<Integer> g = new DirectedGraph<Integer>();
    g.addEdge(1, 2);
    g.addEdge(1, 3);
    g.addEdge(2, 4);
    g.addEdge(3, 4);
    CycleDetector<Integer> cd = new CycleDetector<Integer>(g);
    assertTrue(cd.isAcyclic());
    assertTrue(cd.getCyclePath().isEmpty());

    // A self-loop alone makes the graph cyclic; a new detector is built after the edge is added.
    g.addEdge(4, 4);
    assertFalse(new CycleDetector<Integer>(g).isAcyclic());
  }
}
