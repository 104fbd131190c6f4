package com.obvelor.lisa.test;

import com.obvelor.util.StrUtil;

/**
 * Code run at the start and end of a test case. Hook classes are named,
 * comma separated, in the lisa.hooks state value.
 */
public abstract class Hook {
    private static final String HOOKS_KEY = "lisa.hooks";

    /**
     * Execute all the start hooks installed for this given state
     */
    static void executeStartHooks(TestExec ts) throws TestRunException {
        executeHooks(ts,true);
    }

    /**
     * Execute all the end hooks installed for this given state
     */
    static void executeEndHooks(TestExec ts) throws TestRunException {
        executeHooks(ts,false);
    }

    /**
     * Execute the hooks of a given type
     * @param ts state to get hook names from
     * @param start true=startup hooks, false=endhooks
     * @throws TestRunException if a hook throws one; other failures
     * are raised as events
     */
    private static void executeHooks(TestExec ts, boolean start) throws TestRunException {
        // Hook class names are read comma separated from lisa.hooks. An unset value is read as the
        // empty string.
        String hooks[]=StrUtil.makeArrayFromCommas(ts.getStateString(HOOKS_KEY,""));
        for(int i=0;i<hooks.length;i++) {
            String hook=StrUtil.trimBoth(hooks[i]);
            try {
                // A new instance is created on every call, so no hook object is shared between the
                // start and end runs.
                Class cls=Environment.getClassLoader().loadClass(hook);
                Hook hk=(Hook)cls.newInstance();
                if (start) hk.startupHook(ts); else hk.endHook(ts);
            }
            catch (TestRunException tre) { throw tre; }
            catch (Throwable tw) {
                // A TestRunException stops the remaining hooks. Any other Throwable, Errors
                // included, is raised as event 25 and the loop goes on to the next hook.
                ts.raiseEvent(25,hook,
                    "Exception executing hook <"+hook+"> with message: "+tw.getMessage(),tw);
            }
        }
    }

    /**
     * Executed when the test case starts
     */
    public abstract void startupHook(TestExec ts) throws TestRunException;

    /**
     * Execute when the test case is complete
     */
    public abstract void endHook(TestExec ts);
}
