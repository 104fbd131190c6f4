/*
 * Runs dynamic-object steps, loaded from the greeting.xml resource or built in code. It checks
 * that their calls run, save results into state and follow assertions, and that a step's object
 * written to XML and read back still runs with new state. The remaining tests cover a step run on
 * a simulator, a class found through a companion's loader, null parameters and array elements, and
 * class-path parsing. One Environment is made before all tests.
 */
package com.obvelor.lisa.dynexec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.ClassLoaderSandbox;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestEventListener;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.XMLUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dynamic object steps in a test run, and the step's object written and read back.
 */
public class DynExecNodeTest {

	@BeforeClass
	public static void environment() {
		// loads the string bundles, as a program start does
		new Environment("DynExecNodeTest");
	}

	/**
	 * Loads a test case resource that sits next to the given class and prepares it before
	 * returning it, because every caller runs it or reads its steps next.
	 */
	static TestCase load(Class near, String name) throws Exception {
		// If the resource is missing, getResource returns null and this line throws.
		TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDoc(near.getResource(name).getPath()), null);
		tc.prepare();
		return tc;
	}

	/** Runs the test case and returns the ids of the events it raised. */
	static List<Integer> run(TestCase tc, TestExec ts) {
		final List<Integer> ids = new ArrayList<Integer>();
		// The listener is added before executeTest so events from the first step are caught, and
		// noFilter passes every event id.
		ts.getTestEventMgr().addListener(new TestEventListener() {
			public void testEvent(TestEvent ev) {
				ids.add(ev.getEventId());
			}
		}, TestEvent.noFilter);
		// The ids are collected in the order the events are raised during this run.
		tc.executeTest(ts);
		return ids;
	}

	@Test
	public void greetingRunsCallsSavesResultAndFollowsAssertion() throws Exception {
		TestCase tc = load(getClass(), "greeting.xml");
		TestExec ts = new TestExec(tc, "greeting", null, 0, 0);
		List<Integer> ids = run(tc, ts);

		// The build step's calls leave the built string in state under "greeting".
		assertEquals("Hello, World", ts.getStateObject("greeting"));
		// only reached through the toString call's assertion, and run with the saved greeting
		assertEquals(Integer.valueOf(1), ts.getStateObject("size"));
		// A CHECKRESULT event shows an assertion was evaluated, and the missing ABEND shows no
		// step ended abnormally.
		assertTrue(ids.contains(TestEvent.EVENT_CHECKRESULT));
		assertTrue(!ids.contains(TestEvent.EVENT_ABEND));
	}

	@Test
	public void writtenStepReadsBackAndRunsWithNewState() throws Exception {
		DynExecNode build = (DynExecNode) load(getClass(), "greeting.xml").getNode("build");
		StringWriter sw = new StringWriter();
		// Only the step's object is written; its XML root is what readDynObject reads.
		build.writeXML(new PrintWriter(sw));

		ComplexObj read = (ComplexObj) DynObject.readDynObject(XMLUtils.openXMLDocFromStrBuffer(sw.toString(), false).getDocumentElement());
		// Index 2 is the third call, which saves its return under "greeting" and names "count" as
		// its assertion's next step.
		Call last = (Call) read.getCalls().get(2);
		assertEquals("greeting", last.getReturnPropKey());
		assertEquals("count", last.getAssertThenNode());

		TestExec ts = TestExec.makeSimpleTestExec();
		// Setting who to "there" before reconstitute shows that the read-back calls take their
		// parameter from state at run time: the result is "Hello, there", not the test case's
		// value.
		ts.setStateValue("who", "there");
		read.reconstitute(ts);
		assertEquals("Hello, there", ts.getStateObject("greeting"));
	}

	@Test
	public void charArrayParameterGetsNewElementAndRunsWhenReadBack() throws Exception {
		ComplexObj sb = (ComplexObj) DynObject.makeDynObjectOf(StringBuilder.class);
		Call append = new Call(sb, StringBuilder.class.getMethod("append", char[].class));
		sb.addCall(append);
		// The parameter is marked non-null so the array can take elements; the editor then makes a
		// new element for it.
		append.getParameter(0).setNull(false);
		ArrayEditor editor = new ArrayEditor(false);
		// The editor is used without a window: setObject takes null as its first argument and the
		// parameter as its target.
		editor.setObject(null, append.getParameter(0));
		DynObject added = (DynObject) editor.newOne();
		// A new char element starts as the char zero value before it is set to '!'.
		assertEquals(Character.valueOf((char) 0), added.getValue());
		added.setValue('!');
		((ArrayObj) append.getParameter(0)).getArrayValues().add(added);

		StringWriter sw = new StringWriter();
		// The one-element char array goes through XML and back, so the reconstituted append call
		// gets {'!'}.
		sb.writeXML(new PrintWriter(sw));
		ComplexObj read = (ComplexObj) DynObject.readDynObject(XMLUtils.openXMLDocFromStrBuffer(sw.toString(), false).getDocumentElement());
		read.reconstitute(TestExec.makeSimpleTestExec());
		// append returns the builder itself, so the result's string is "!".
		assertEquals("!", ((Call) read.getCalls().get(0)).getResult().getValue().toString());
	}

	@Test
	public void callWithStringParameterRunsWithoutTestExec() throws Exception {
		// makeDynObjectFrom wraps an existing builder, so the call changes that instance and its
		// value shows "Hi".
		ComplexObj sb = (ComplexObj) DynObject.makeDynObjectFrom(StringBuilder.class, new StringBuilder());
		Call append = new Call(sb, StringBuilder.class.getMethod("append", String.class));
		sb.addCall(append);
		append.getParameter(0).setValue("Hi");
		// A null TestExec is accepted here, because the parameter holds a literal value.
		append.execute(null);
		assertEquals("Hi", sb.getValue().toString());
	}

	@Test
	public void findCallMatchesParameterTypes() throws Exception {
		ComplexObj sb = (ComplexObj) DynObject.makeDynObjectFrom(StringBuilder.class, new StringBuilder());
		// StringBuilder has many append overloads, and the parameter types choose the one that
		// takes a String.
		Callable c = sb.findCall("append", new Class[] { String.class });
		assertEquals(String.class, c.getParameterType(0));
	}

	@Test
	public void byteShownAsTextReadsBack() {
		// Byte 32 is turned into text and back into a Byte with the same value.
		assertEquals(Byte.valueOf((byte) 32), SimpleObj.makeTypedValueFrom(Byte.class, SimpleObj.makeString(Byte.valueOf((byte) 32))));
	}

	@Test
	public void stepOnSimulatorRebuildsItsObject() throws Exception {
		// the simulator runs the step on a serialized copy, which holds no value
		String xml = StreamHelp.readFileIntoString(getClass().getResourceAsStream("greeting.xml"))
				.replace("next=\"fail\">", "next=\"fail\"><remoteServer>sim1</remoteServer>");
		// The replace puts a remoteServer element naming sim1 right after each opening tag that
		// ends with next="fail", so that step runs on the simulator.
		TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(xml, false), null);
		tc.prepare();
		TestExec ts = new TestExec(tc, "greeting", null, 0, 0);
		List<Integer> ids = run(tc, ts);

		// The step's response is still the built string, although the simulator ran a copy.
		assertEquals("Hello, World", ts.getNodeResponse("build"));
		assertTrue(!ids.contains(TestEvent.EVENT_ABEND));
	}

	@Test
	public void stepBuildsObjectOfClassOnCompanionClassPath() throws Exception {
		// the class is found only once the companion has set the test's loader, after the test is read
		File dir = java.nio.file.Files.createTempDirectory("sandbox").toFile();
		File src = new File(dir, "Greeter.java");
		StreamHelp.writeFileOfString(src.getPath(), "public class Greeter { public String toString() { return \"Hello\"; } }");
		// javac with no options writes Greeter.class beside the source, and 0 means it compiled.
		// On a runtime without a compiler, ToolProvider returns null and this line throws.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		// The companion names the sandbox loader and the temporary directory; the one step builds
		// a Greeter and calls toString, whose result becomes the step's response.
		String xml = "<TestCase name=\"sandbox\" version=\"2\"><rootNode>greet</rootNode>"
				+ "<Companion type=\"com.obvelor.lisa.test.ClassLoaderSandbox\"><dir>" + dir + "</dir></Companion>"
				+ "<Node name=\"greet\" type=\"com.obvelor.lisa.dynexec.DynExecNode\"><DynObject>"
				+ "<type>com.obvelor.lisa.dynexec.ComplexObj</type><className>Greeter</className><complex>true</complex>"
				+ "<Call><methodName>toString</methodName><retClassName>java.lang.String</retClassName></Call>"
				+ "</DynObject></Node></TestCase>";
		TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(xml, false), null);
		tc.prepare();
		TestExec ts = new TestExec(tc, "sandbox", null, 0, 0);
		run(tc, ts);
		assertEquals("Hello", ts.getNodeResponse("greet"));
	}

	/** A constructor parameter left null is passed to the constructor as null. */
	@Test
	public void ctorRunsWithNullParameter() throws Exception {
		ComplexObj props = (ComplexObj) DynObject.makeDynObjectOf(Properties.class);
		Object before = props.getValue();
		// The Properties(Properties) constructor is chosen, and its one parameter is then set to
		// null.
		Ctor ctor = new Ctor(props, Properties.class.getConstructor(Properties.class));
		ctor.setParameter(0, null);
		ctor.execute(null);
		// The constructor ran, because the value is a Properties instance other than the one
		// present before.
		assertTrue(props.getValue() instanceof Properties && props.getValue() != before);
	}

	/** Null elements of an array, new or merged into old elements, keep their places. */
	@Test
	public void arrayKeepsNullElements() throws Exception {
		// The null at index 0 of the wrapped array survives the conversion back.
		ArrayObj arr = (ArrayObj) DynObject.makeDynObjectFrom(String[].class, new String[] { null, "b" });
		assertArrayEquals(new String[] { null, "b" }, (String[]) arr.getValue());
		// A longer array merged over two old elements keeps its length of 3 and its null at index
		// 1.
		arr.setValue(new String[] { "x", null, "z" });
		assertArrayEquals(new String[] { "x", null, "z" }, (String[]) arr.getValue());
	}

	/** URL and drive-letter entries of a companion's class path stay whole. */
	@Test
	public void classPathKeepsUrlsAndDrivesWhole() throws Exception {
		URL[] urls = ClassLoaderSandbox.parseClassPathEntries("http://h:8080/a.jar:/tmp/b.jar;C:\\lib\\c.jar");
		assertEquals(3, urls.length);
		assertEquals("http://h:8080/a.jar", urls[0].toString());
		// A plain path becomes a file URL.
		assertEquals("file:/tmp/b.jar", urls[1].toString());
		// Only the end of the drive-letter URL is checked.
		assertTrue(urls[2].toString().endsWith("C:\\lib\\c.jar"));
	}
}
