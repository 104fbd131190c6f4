package com.obvelor.util.javadoc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

public class MethodDocTest {
  @After public void noSources() {
    ClassDoc.initialize(null);
  }

  @Test public void documentsAMethodFromItsSource() throws Exception {
    ClassDoc.initialize(new String[] {new File(System.getProperty("basedir", "."), "src/test/java/com/obvelor/util/javadoc").getPath()});
    assertEquals("A small class whose source MethodDocTest reads.", new ClassDoc(Calc.class).getShortDoc());
    MethodDoc add = new MethodDoc(Calc.class.getMethod("add", int.class, int.class));
    assertEquals("int add( int first, int second )", add.getFullSignature());
    assertEquals(" the left operand", add.getParamDoc(0));
    assertEquals("the sum", add.getReturnDoc());
    // a two-level array parameter is found by its signature too
    MethodDoc cells = new MethodDoc(Calc.class.getMethod("cells", String[][].class));
    assertEquals("rows", cells.getParamName(0));
  }

  /** Without sources the parameter names come from the class file's local variable table. */
  @Test public void namesParametersFromTheByteCodes() throws Exception {
    ClassDoc.initialize(null);
    Method m = Calc.class.getMethod("add", int.class, int.class);
    MethodDoc add = new MethodDoc(m);
    assertEquals("first", add.getParamName(0));
    assertEquals("second", add.getParamName(1));
    assertEquals("int add( int 1, int 2 )", add.makeCallString(new String[] {"1", "2"}));
  }

  /** Of two overloads, the one taking an array gets its own parameter name. */
  @Test public void namesTheParameterOfTheRightOverload() throws Exception {
    ClassDoc.initialize(null);
    assertEquals("many", new MethodDoc(Pick.class.getMethod("pick", String[].class)).getParamName(0));
  }

  public static class Pick {
    public void pick(String one) {
    }

    public void pick(String[] many) {
    }
  }
}
