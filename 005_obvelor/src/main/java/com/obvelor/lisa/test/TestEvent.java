/*
 * Models one test event (test, run, simulator, instance, robot, numeric event id, time of
 * creation, short and long text) together with the static tables that name event ids and group
 * them into filters. Ids 0 to 36 map to the eventNames strings, and other ids resolve through
 * custom names read once from the lisa.test.custevents system property and cached in two static
 * maps. A filter array lists the ids to suppress: TestEventMgr.isEventFiltered reports a listed id
 * as filtered, and pushEvent then skips that listener. Events are written to XML by writeXML and
 * read back by the Element constructor, which share one static date format and the tag constants
 * at the end.
 */
package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Defines a test event.<p>
 *
 */
public class TestEvent implements Serializable {
	/**
	 * Changing this value makes previously serialized events fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6236683479912102926L;
	//private variables
	private String test;
	private String run;
	private String simName;
	private int instance;
	private int robot;
	/**
	 * Holds an id: 0 to 36 index eventNames and match the constants below, and any other value is
	 * looked up among the custom events.
	 */
	private int event;
	/**
	 * Set to the creation time by the field constructor, or parsed from the time child by the
	 * Element constructor.
	 */
	private Date timestamp;
	private String shortDesc;
	private String longDesc;

	/**
	 * Nine localized labels fetched by resource key when the class loads, so a missing key
	 * surfaces during class initialization.
	 */
	public static final String eventFields[] = {
		Strings.get(
			"test.te.testname"),
			Strings.get("test.te.run"),
			Strings.get(
			"test.te.sim"),
			Strings.get("test.te.instance"),
			Strings.get(
			"test.te.cycle"),
			Strings.get("test.te.eventid"),
			Strings.get(
			"test.te.ts"),
			Strings.get("test.te.short"),
			Strings.get(
			"test.te.long")};

	/**
	 * The position of each string is its event id (37 entries, ids 0 to 36), and getIDFromName and
	 * getNameFromID match on these strings.
	 */
	public static final String eventNames[] = {
		"EVENT_COORDSERVERCREATED",
		"EVENT_REMOVECOORDSERVER",
		"EVENT_NEWCOORDINATOR",
		"EVENT_REMOVECOORDINATOR",
		"EVENT_TESTSTARTED",
		"EVENT_TESTEND",
		"EVENT_VUSERSTART",
		"EVENT_VUSERSTOP",
		"EVENT_SIMSTARTED",
		"EVENT_SIMEND",
		"EVENT_INIT",
		"EVENT_START",
		"EVENT_NORMALEND",
		"EVENT_TESTFAILED",
		"EVENT_SETPROP",
		"EVENT_TRANSACTION",
		"EVENT_ASSERT",
		"EVENT_NODERESPONSE",
		"EVENT_RESPTIME",
		"EVENT_BANDWIDTH",
		"EVENT_TRANSFAILED",
		"EVENT_LOGMSG",
		"EVENT_NODEMSG",
		"EVENT_TESTDEFERROR",
		"EVENT_STOPTESTSIGNAL",
		"EVENT_TESTRUNERROR",
		"EVENT_REQUEST",
		"EVENT_CALL",
		"EVENT_CALLRESULT",
		"EVENT_SUITE_STARTING",
		"EVENT_SUITE_TESTSTAGED",
		"EVENT_SUITE_TESTPASSED",
		"EVENT_SUITE_TESTFAILED",
		"EVENT_SUITE_FINISHED",
		"EVENT_SUITE_SKIPPED",
		"EVENT_SUITE_SETUPTEARDOWN",
		"EVENT_METRICALERT",
		};
	/**
	 * These values mirror the positions in eventNames, but some identifiers differ from their
	 * string names: EVENT_TESTENDED is 5 and its name is "EVENT_TESTEND", so name lookups must use
	 * the strings.
	 */
	public static final int EVENT_COORDSERVERCREATED = 0;
	public static final int EVENT_REMOVECOORDSERVER = 1;
	public static final int EVENT_NEWCOORDINATOR = 2;
	public static final int EVENT_REMOVECOORDINATOR = 3;
	public static final int EVENT_TESTSTARTED = 4;
	public static final int EVENT_TESTENDED = 5;
	public static final int EVENT_INSTANCESTART = 6;
	public static final int EVENT_INSTANCEEND = 7;
	public static final int EVENT_SIMSTARTED = 8;
	public static final int EVENT_SIMENDED = 9;
	public static final int EVENT_INIT = 10;
	public static final int EVENT_START = 11;
	public static final int EVENT_NORMALEND = 12;
	public static final int EVENT_ABEND = 13;
	public static final int EVENT_SETPROP = 14;
	public static final int EVENT_NODEEXEC = 15;
	public static final int EVENT_CHECKRESULT = 16;
	public static final int EVENT_NODERESPONSE = 17;
	public static final int EVENT_EXECTIME = 18;
	public static final int EVENT_BANDWIDTH = 19;
	public static final int EVENT_NODEFAILED = 20;
	public static final int EVENT_LOGMSG = 21;
	public static final int EVENT_NODEMSG = 22;
	public static final int EVENT_TESTDEFERROR =                   23;
	public static final int EVENT_STOPTESTSIGNAL =                 24;
	public static final int EVENT_TESTRUNERROR = 25;
	public static final int EVENT_REQUEST = 26;
	public static final int EVENT_CALL = 27;
	public static final int EVENT_CALLRESULT = 28;
	public static final int EVENT_SUITE_STARTING = 29;
	public static final int EVENT_SUITE_TESTSTAGED = 30;
	public static final int EVENT_SUITE_TESTPASSED = 31;
	public static final int EVENT_SUITE_TESTFAILED = 32;
	public static final int EVENT_SUITE_FINISHED =               33;
	public static final int EVENT_SUITE_SKIPPED =               34;
	public static final int EVENT_SUITE_SETUPTEARDOWN =               35;
	public static final int EVENT_METRICALERT = 36;

	// upper bound (exclusive) of the event ids scanned by makeFilterGetOnly
	private static final int MAX_ACTUAL_EVENT = 35;

	public static final int MAX_KNOWN_EVENT = 100;


	/**
	 * Lists ids to suppress, not to deliver: these 21 ids are hidden, which leaves 16 of the 37
	 * built-in events, so "terse" means the most is filtered.
	 */
	public static int[] terseFilter = new int[] {
		TestEvent.EVENT_COORDSERVERCREATED,
		TestEvent.EVENT_REMOVECOORDSERVER,
		TestEvent.EVENT_NEWCOORDINATOR,
		TestEvent.EVENT_REMOVECOORDINATOR,
		TestEvent.EVENT_INSTANCESTART,
		TestEvent.EVENT_INSTANCEEND,
		TestEvent.EVENT_SIMSTARTED,
		TestEvent.EVENT_SIMENDED,
		TestEvent.EVENT_INIT,
		TestEvent.EVENT_NORMALEND,
		TestEvent.EVENT_SETPROP,
		TestEvent.EVENT_NODEEXEC,
		TestEvent.EVENT_NODERESPONSE,
		TestEvent.EVENT_EXECTIME,
		TestEvent.EVENT_BANDWIDTH,
		TestEvent.EVENT_LOGMSG,
		TestEvent.EVENT_NODEMSG,
		TestEvent.EVENT_REQUEST,
		TestEvent.EVENT_CALL,
		TestEvent.EVENT_CALLRESULT,
		TestEvent.EVENT_SUITE_TESTSTAGED
	};

	/**
	 * TestEventMgr substitutes this array whenever a listener filter is null or empty, so it
	 * suppresses 13 ids by default.
	 */
	public static int[] defaultFilter = new int[] {
		TestEvent.EVENT_COORDSERVERCREATED,
		TestEvent.EVENT_REMOVECOORDSERVER,
		TestEvent.EVENT_NEWCOORDINATOR,
		TestEvent.EVENT_REMOVECOORDINATOR,
		TestEvent.EVENT_INIT,
		TestEvent.EVENT_SETPROP,
		TestEvent.EVENT_NODEEXEC,
		TestEvent.EVENT_NODERESPONSE,
		TestEvent.EVENT_BANDWIDTH,
		TestEvent.EVENT_LOGMSG,
		TestEvent.EVENT_REQUEST,
		TestEvent.EVENT_CALL,
		TestEvent.EVENT_CALLRESULT,
	};

	/**
	 * Suppresses only three ids, so almost every event is delivered.
	 */
	public static int[] almostNoFilter = new int[] {
		TestEvent.EVENT_SETPROP,
		TestEvent.EVENT_NODERESPONSE,
		TestEvent.EVENT_CALLRESULT,
	};

	/**
	 * No event id equals -1, so a filter holding only it suppresses nothing; a nonempty array is
	 * needed because an empty one would be replaced by defaultFilter in TestEventMgr.
	 */
	static final int NO_FILTER_EVENT_ID = -1;
	public static final int[] noFilter = {NO_FILTER_EVENT_ID};

	// flags of indexes into the filter array of array..
	public static final int NO_FILTER = 0;
	/**
	 * These indexes select a row of eventFilterSet and the label at the same position in
	 * eventFilterSetNames, so all three lists must keep the same order.
	 */
	public static final int TERSE = 1;
	public static final int COMMON = 2;
	public static final int VERBOSE = 3;

	// filter array: an array of array, don't confuse event array filter vs event filter!
	public static final int[][] eventFilterSet = {
		noFilter,
		terseFilter,
		defaultFilter,
		almostNoFilter
	};
	/**
	 * Parallel to eventFilterSet; entry 0 labels noFilter with a prompt text.
	 */
	public static final String eventFilterSetNames[] = {
		"Select an Event Filter",
		"Terse Event Set",
		"Common Event Set",
		"Verbose Event Set"
	};


	/**
	 * Both maps stay null until the first getCustomEvents call builds them together, and every
	 * custom lookup calls it first.
	 */
	private static Map _customEventsById;
	private static Map _customEventsByName;

	/**
	 * Parses the property only on the first call and returns the cached map afterwards, so later
	 * changes to the property are not seen.
	 */
	public static Map getCustomEvents() {
		if (_customEventsById != null) {
			return _customEventsById;
		}
		ParameterList pl = new ParameterList(System.getProperty("lisa.test.custevents", ""));
		_customEventsById = new HashMap();
		_customEventsByName = new HashMap();
		for (Enumeration enumeration = pl.terms(); enumeration.hasMoreElements();) {
			Parameter p = (Parameter)enumeration.nextElement();
			try {
				// A key that is not an integer throws here and that term is skipped; a repeated
				// key or name overwrites the earlier entry.
				Integer key = new Integer(p.getKey());
				_customEventsById.put(key, p.getValue());
				_customEventsByName.put(p.getValue(), key);
			}
			catch (Exception e) {
				// invalid input element: not a number
			}
		}
		return _customEventsById;
	}

	public static String[] getCustomEventNames() {
		Map custEvents = getCustomEvents();
		// The names come out in HashMap iteration order, not in id order.
		String[] names = (String[])custEvents.values().toArray(new String[custEvents.size() ]);
		return names;
	}

	private static int getCustomIDFromName(String eventName) {
		getCustomEvents();
		Integer i = (Integer)_customEventsByName.get(eventName);
		return i == null ? -1 : i.intValue();
	}

	private static String getCustomNameFromID(int evid) {
		getCustomEvents();
		String name = (String)_customEventsById.get(new Integer(evid));
		// An unnamed id still gets a name, e.g. 40 becomes "CUSTOM-40", so this never returns
		// null.
		return name == null ? "CUSTOM-" + evid : name;
	}

	/**
	 * Gets the Event ID from the name
	 *
	 * @param eventName name of the event
	 *
	 * @return int the event id
	 */
	public static int getIDFromName(String eventName) {
		// eventName must not be null because equals is called on it. A built-in name returns its
		// position, and an unknown name returns -1 from the custom lookup.
		for (int i = 0; i < eventNames.length; i++) {
			if (eventName.equals(eventNames[i])) {
				return i;
			}
		}
		return getCustomIDFromName(eventName);
	}

	/**
	 * Gets the name from the Event ID
	 *
	 * @param id the int event id
	 *
	 * @return String the name
	 */
	public static String getNameFromID(int id) {
		// Built-in names are checked first, so a custom entry whose id is 0 to 36 is never
		// returned here.
		if (id >= 0 && id < eventNames.length) {
			return eventNames[id];
		} else {
			//handle custom events
			return getCustomNameFromID(id);
		}
	}

	/**
	 * Inverts a suppression list into the ids 0 to 34 that it does not suppress, using a dummy
	 * event whose id is changed on each pass. The size assumes distinct entries below 35, e.g.
	 * terseFilter's 21 ids give 14 results; a repeated entry or one at 35 or above leaves too few
	 * slots and the store throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] makeFilterGetOnly(int[] theseEvents) {
		int[] f = new int[MAX_ACTUAL_EVENT - theseEvents.length];
		int index = 0;
		TestEvent ev = new TestEvent("", "", "", 0, 0, 0, "", "");
		for (int i = 0; i < MAX_ACTUAL_EVENT; i++) {
			ev.event = i;
			boolean b = TestEventMgr.isEventFiltered(ev, theseEvents);
			if (!b) {
				f[index++] = i;
			}
		}
		return f;
	}

	/**
	 * Shared by writeXML and the Element constructor so that written timestamps parse back with
	 * the same pattern.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(Strings.get("test.te.dateformat"));

	/**
	 * TestEvent
	 *
	 * @param test description of test
	 * @param run description of run
	 * @param simName description of simName
	 * @param instance description of instance
	 * @param robot description of robot
	 * @param event description of event
	 * @param shortDesc description of short
	 * @param longDesc description of long
	 */
	public TestEvent(String test, String run, String simName, int instance, int robot, int event, String shortDesc, String longDesc) {
		this.test = test;
		this.run = run;
		this.simName = simName;
		this.instance = instance;
		this.robot = robot;
		this.event = event;
		// The timestamp is always the creation time; use setTimestamp to carry a different time.
		this.timestamp = new Date(System.currentTimeMillis());
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		// Null text arguments are replaced by the localized "test.te.na" string, so events built
		// here have no null text fields.
		if (this.test == null) {
			this.test = Strings.get("test.te.na");
		}
		if (this.run == null) {
			this.run = Strings.get("test.te.na");
		}
		if (this.simName == null) {
			this.simName = Strings.get("test.te.na");
		}
		if (this.shortDesc == null) {
			this.shortDesc = Strings.get("test.te.na");
		}
		if (this.longDesc == null) {
			this.longDesc = Strings.get("test.te.na");
		}
	}

	/**
	 * writeXML
	 *
	 * @param ps printwriter
	 */
	public void writeXML(PrintWriter ps) {
		// Writes the children in a fixed order; simName is not written, so an event read back
		// through the Element constructor has a null simName.
		XMLUtils.streamOpenTag(ps, EVENT_TAG);
		XMLUtils.streamTagAndChild(ps, TC_TAG, test);
		XMLUtils.streamTagAndChild(ps, RUN_TAG, run);
		XMLUtils.streamTagAndChild(ps, INSTANCE_TAG, String.valueOf(instance));
		XMLUtils.streamTagAndChild(ps, ROBOT_TAG, String.valueOf(robot));
		XMLUtils.streamTagAndChild(ps, ID_TAG, String.valueOf(event));
		XMLUtils.streamTagAndChild(ps, TIMESTAMP_TAG, sdf.format(timestamp));
		XMLUtils.streamTagAndChild(ps, SHORT_TAG, shortDesc);
		XMLUtils.streamTagAndChild(ps, LONG_TAG, longDesc);
		XMLUtils.streamCloseTag(ps, EVENT_TAG);
	}

	/**
	 * constructor for testevent object
	 *
	 * @param eventEl element from which create object
	 */
	public TestEvent(Element eventEl) {
		test = XMLUtils.findChildGetItsText(eventEl, TC_TAG);
		run = XMLUtils.findChildGetItsText(eventEl, RUN_TAG);
		// Passes 0 as the default value for instance, robot and id.
		instance = TestExec.convertStateInt(XMLUtils.findChildGetItsText(eventEl, INSTANCE_TAG), 0);
		robot = TestExec.convertStateInt(XMLUtils.findChildGetItsText(eventEl, ROBOT_TAG), 0);
		event = TestExec.convertStateInt(XMLUtils.findChildGetItsText(eventEl, ID_TAG), 0);
		try {
			// A missing or unparsable time falls back to the current time instead of failing the
			// read.
			timestamp = sdf.parse(XMLUtils.findChildGetItsText(eventEl, TIMESTAMP_TAG));
		} catch (Exception ex) {
			timestamp = new Date();
		}
		// No null substitution happens here, unlike the field constructor.
		shortDesc = XMLUtils.findChildGetItsText(eventEl, SHORT_TAG);
		longDesc = XMLUtils.findChildGetItsText(eventEl, LONG_TAG);
	}

	/**
	 * getTestName
	 *
	 * @return String
	 */
	public String getTestName() {
		return test;
	}

	/**
	 * getTestRun
	 *
	 * @return String
	 */
	public String getTestRun() {
		return run;
	}

	/**
	 * getSimulator
	 *
	 * @return String
	 */
	public String getSimulator() {
		return simName;
	}

	/**
	 * getInstance
	 *
	 * @return int
	 */
	public int getInstance() {
		return instance;
	}

	/**
	 * getRobot
	 *
	 * @return int
	 */
	public int getRobot() {
		return robot;
	}

	/**
	 * getEventId
	 *
	 * @return int
	 */
	public int getEventId() {
		return event;
	}

	/**
	 * getEvent
	 *
	 * @return String
	 */
	public String getEvent() {
		// getNameFromID always yields a string, either a built-in name or a custom or "CUSTOM-"
		// fallback.
		String s = getNameFromID(event);
		if (s != null) {
			return s;
		} else {
			//never get here
			return String.valueOf(event);
		}
	}

	/**
	 * getTimestamp
	 *
	 * @return Date
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * getShortDesc
	 *
	 * @return String
	 */
	public String getShortDesc() {
		return shortDesc;
	}

	/**
	 * getLongDesc
	 *
	 * @return String
	 */
	public String getLongDesc() {
		return longDesc;
	}

	/**
	 * getTestKey
	 *
	 * @return String
	 */
	public String getTestKey() {
		// Builds run-sim-instance-robot with a trailing dash, e.g. "r1-s-2-3-"; the test name and
		// event id are left out, so every event of one run, simulator, instance and robot shares a
		// key.
		StringBuffer sb = new StringBuffer(128);
		sb.append(StrUtil.safeString(run)).append("-");
		sb.append(StrUtil.safeString(simName)).append("-");
		sb.append(String.valueOf(instance)).append("-");
		sb.append(String.valueOf(robot)).append("-");
		String key = sb.toString();
		return key;
	}

	/**
	 * setTest
	 *
	 * @param test desc
	 */
	public void setTest(String test) {
		// Unlike the constructor, the setters store null as given; toString then prints "null" for
		// test or run.
		this.test = test;
	}

	/**
	 * setRun
	 *
	 * @param run desc
	 */
	public void setRun(String run) {
		this.run = run;
	}

	/**
	 * setTimestamp
	 *
	 * @param timestamp desc
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * setShortDesc
	 *
	 * @param shortDesc desc
	 */
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	/**
	 * setLongDesc
	 *
	 * @param longDesc desc
	 */
	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}

	/**
	 * setEvent
	 *
	 * @param event desc
	 */
	public void setEvent(int event) {
		this.event = event;
	}

	/**
	 * setRobot
	 *
	 * @param robot desc
	 */
	public void setRobot(int robot) {
		this.robot = robot;
	}

	/**
	 * setInstance
	 *
	 * @param instance description
	 */
	public void setInstance(int instance) {
		this.instance = instance;
	}

	/**
	 * setSimName
	 *
	 * @param simName description
	 */
	public void setSimName(String simName) {
		this.simName = simName;
	}

	/**
	 *  is the event pre-filtered (will not be generated)
	 *
	 * @param ts
	 *            description
	 * @param event
	 *            description
	 * @return whether is filtered
	 */
	public static boolean isEventFiltered(TestExec ts, int event) {
		// A negative id passes this guard and indexes eventNames out of range.
		if (event >= eventNames.length) {
			// user defined events: never filtered
			return false;
		}
		// Unlike the array filters, this reads a boolean flag of the test state named after the
		// event, e.g. id 21 reads "EVENT_LOGMSG", and the default is false.
		return ts.getStateBoolean(TestEvent.eventNames[event], false);
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	public String toString() {
		return toString(false);
	}

	/**
	 * toString
	 *
	 * @param full
	 * @return String
	 */
	public String toString(boolean full) {
		// Joins the fields with commas and no escaping, omits simName, and prints the timestamp
		// with Date.toString rather than the shared date format.
		StringBuffer sb = new StringBuffer(512);
		sb.append(test).append(",");
		sb.append(run).append(",");
		sb.append(instance).append(",");
		sb.append(robot).append(",");
		// Full output shows the name ("EVENT_LOGMSG") where the short form shows the number (21).
		if (full) {
			sb.append(getNameFromID(event));
		} else {
			sb.append(event);
		}
		sb.append(",");
		sb.append(timestamp).append(",");
		if (shortDesc != null) {
			sb.append(shortDesc);
		}
		sb.append(",");
		if (longDesc != null) {
			sb.append(longDesc);
		}
		return sb.toString();
	}

	/**
	 * toString, nice (multiline) representation of the short and long desc
	 *
	 * @return String
	 */
	public String toNiceShortLongString() {
		// With id 21, short text "hi" and an empty long text, the result is "EVENT_LOGMSG: hi"; a
		// nonempty long text follows on its own line and ends with a line break.
		StreamHelp.BufferWriter bw = new StreamHelp.BufferWriter(512);
		PrintWriter pw = bw.getPW();
		pw.print(getNameFromID(event));
		if (!StrUtil.isEmpty(shortDesc)) {
			pw.print(": "); // long desc is on the next line: put a colon to let know
			pw.print(shortDesc);
		}
		if (!StrUtil.isEmpty(longDesc)) {
			pw.println();
			pw.println(longDesc);
		}
		String s = bw.close();
		return s;
	}

    /**
	 * @return whether this is a stop test signal event
	 */
	public boolean isTestOverEvent() {
		// Only the stop signal (24) counts here; the end of a whole test is id 5, checked by
		// isWholeTestOverEvent.
		return event == TestEvent.EVENT_STOPTESTSIGNAL;
	}

	public boolean isWholeTestOverEvent() {
		return event == TestEvent.EVENT_TESTENDED;
	}

	public boolean isFailureEvent() {
    	// Node failures (20) and metric alerts (36) count as failures but not as whole-test
    	// failures, which are limited to ids 23, 25 and 13.
    	return event == EVENT_NODEFAILED || event == EVENT_TESTDEFERROR || event == EVENT_TESTRUNERROR || event == EVENT_ABEND || event == EVENT_METRICALERT;
    }

	public boolean isWholeTestFailureEvent() {
    	return event == EVENT_TESTDEFERROR || event == EVENT_TESTRUNERROR || event == EVENT_ABEND;
    }


	// XML persistence tags and their descriptions
	public static final String EVENT_TAG = "Event";
	/**
	 * The Element constructor looks children up by these tag names, so renaming one stops XML
	 * written with the old name from being read back.
	 */
	public static final String TC_TAG = "tc";
	public static final String TC_DESC = "Test Name";
	public static final String RUN_TAG = "run";
	public static final String RUN_DESC = "Run Name";
	public static final String INSTANCE_TAG = "instance";
	public static final String INSTANCE_DESC = "Instance";
	public static final String ROBOT_TAG = "robot";
	public static final String ROBOT_DESC = "Robot";
	public static final String ID_TAG = "id";
	public static final String ID_DESC = "Event ID";
	public static final String TIMESTAMP_TAG = "time";
	public static final String TIMESTAMP_DESC = "Timestamp";
	public static final String SHORT_TAG = "short";
	public static final String SHORT_DESC = "Short Msg";
	public static final String LONG_TAG = "long";
	public static final String LONG_DESC = "Long Msg";
}
