/*
 * Gives each JUnit 4 test a fresh TestExec whose state holds the LISA home and project root paths.
 * setupLisaEnvironment creates the shared Environment only once, and the layout prefix is set on
 * every call. Before each test, setupTestExec creates the TestExec, resolves the relative project
 * root, then the project root, then loads the project's configuration properties into state, each
 * step reading what the step before it stored. ensureRegistry looks up a TestRegistry on a helper
 * thread, and assertAssumptionThat skips instead of failing when the AssumePrereqs property is
 * true.
 */
package com.obvelor.util;

import com.obvelor.lisa.coordinator.TestRegistry;
import com.obvelor.lisa.repo.ProjectManager;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.Project;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;

@Ignore
public abstract class LisaJunitBase
{
  private static final Log log = LogFactory.getLog(LisaJunitBase.class);
  /**
   * Static, so every subclass and test method shares one Environment; the static synchronized
   * setup creates it only when it is still null, even if classes start at the same time.
   */
  private static Environment environment;
  private TestExec testExec;
  private String lisaRelativeProjRoot;
  private String lisaProjRoot;
  /**
   * Written by the lookup thread in ensureRegistry and read by the test thread, so an
   * AtomicReference passes the value between them; it stays null until a lookup succeeds.
   */
  private final AtomicReference<TestRegistry> tr = new AtomicReference<TestRegistry>(null);

  public static final String NL = System.getProperty("line.separator");

  @BeforeClass
  public static synchronized void setupLisaEnvironment()
  {
    if (environment == null)
    {
      environment = new Environment("junit");
    }
    ExpressionLayout.setResourcePrefix("com/obvelor/lisa/resources/layouts");
  }

  @Before
  public void setupTestExec()
  {
    setTestExec(TestExec.makeSimpleTestExec());
    // The order matters: this step may store the relative root into state, setupLisaProjRoot falls
    // back to that state value, and setupLisaProjProps needs the resolved project root.
    setupLisaRelativeProjRoot();
    setupLisaProjRoot();
    setupLisaProjProps();
    if (log.isInfoEnabled())
    {
      log.info("LISA_HOME: " + getTestExec().parseInState("{{LISA_HOME}}"));
      log.info("LISA_RELATIVE_PROJ_ROOT: " + getLisaRelativeProjRoot());
      log.info("LISA_PROJ_ROOT: " + getLisaProjRoot());
    }
  }

  @After
  public void tearDownTestExec()
  {
    // Only the TestExec is dropped; the root fields are not cleared here.
    setTestExec(null);
  }

  protected void setupLisaProjProps()
  {
    String lpr = getLisaProjRoot();
    // Properties load only for a non-blank root, so when no project could be found the root is
    // null and this step is skipped.
    if (lpr != null && lpr.trim().length() > 0)
    {
      ParameterList pl = new ParameterList();
      Project.getProjectConfigProps(lpr, pl);
      getTestExec().setStateValues(pl, false);
    }
  }

  protected void setupLisaRelativeProjRoot()
  {
    setLisaRelativeProjRoot(getTestExec().parseInState("{{LISA_RELATIVE_PROJ_ROOT}}"));
    // The code treats getting the literal placeholder back from parseInState as the property being
    // unset, and then tries LISA_PROJ_ROOT, then the working directory.
    if ("{{LISA_RELATIVE_PROJ_ROOT}}".equals(getLisaRelativeProjRoot()))
    {
      String pr = getTestExec().parseInState("{{LISA_PROJ_ROOT}}");
      if (!"{{LISA_PROJ_ROOT}}".equals(pr))
      {
        setLisaRelativeProjRoot(pr);
      }
    }
    if ("{{LISA_RELATIVE_PROJ_ROOT}}".equals(getLisaRelativeProjRoot()))
    {
      // The working directory is used only when ProjectManager.isAProject returns a File for it;
      // that path is written into TestExec state so later placeholder expansions see it, and the
      // field is then read back through parseInState.
      String projRoot = System.getProperty("user.dir");
      File project = ProjectManager.isAProject(new File(projRoot));
      if (project != null)
      {
        log.info("{{LISA_RELATIVE_PROJ_ROOT}} was not set in the environment, so using the project at the current working directory:"
            + project.getAbsolutePath());
        try
        {
          getTestExec().setStateObject("LISA_RELATIVE_PROJ_ROOT", project.getCanonicalPath());
        }
        catch (IOException e)
        {
          log.error(e.getMessage(), e);
          log.warn("An exception was thrown while trying to get the canonical path to the project. Using the absolute path instead.");
          getTestExec().setStateObject("LISA_RELATIVE_PROJ_ROOT", project.getAbsolutePath());
        }
        setLisaRelativeProjRoot(getTestExec().parseInState("{{LISA_RELATIVE_PROJ_ROOT}}"));
      }
      else
      {
        setLisaRelativeProjRoot(null);
        log.error("Could not determine the proper value for {{LISA_RELATIVE_PROJ_ROOT}} so not setting it in state.  This will probably cause issues.");
      }
    }
  }

  protected void setupLisaProjRoot()
  {
    // Resolves only while the field is null, so a root already set on this instance is kept;
    // otherwise it mirrors setupLisaRelativeProjRoot and falls back to the relative root.
    if (getLisaProjRoot() == null)
    {
      setLisaProjRoot(getTestExec().parseInState("{{LISA_PROJ_ROOT}}"));
      if ("{{LISA_PROJ_ROOT}}".equals(getLisaProjRoot()))
      {
        String rpr = getTestExec().parseInState("{{LISA_RELATIVE_PROJ_ROOT}}");
        if (!"{{LISA_RELATIVE_PROJ_ROOT}}".equals(rpr))
        {
          setLisaProjRoot(rpr);
        }
      }
      if ("{{LISA_PROJ_ROOT}}".equals(getLisaProjRoot()))
      {
        String projRoot = System.getProperty("user.dir");
        File project = ProjectManager.isAProject(new File(projRoot));
        if (project != null)
        {
          log.info("{{LISA_PROJ_ROOT}} was not set in the environment, so using the project at the current working directory:"
              + project.getAbsolutePath());
          try
          {
            getTestExec().setStateObject("LISA_PROJ_ROOT", project.getCanonicalPath());
          }
          catch (IOException e)
          {
            log.error(e.getMessage(), e);
            log.warn("An exception was thrown while trying to get the canonical path to the project. Using the absolute path instead.");
            getTestExec().setStateObject("LISA_PROJ_ROOT", project.getAbsolutePath());
          }
          setLisaProjRoot(getTestExec().parseInState("{{LISA_PROJ_ROOT}}"));
        }
        else
        {
          setLisaProjRoot(null);
          log.error("Could not determine the proper value for {{LISA_PROJ_ROOT}} so not setting it in state.  This will probably cause issues.");
        }
      }
    }
  }

  protected TestExec getTestExec()
  {
    return testExec;
  }

  protected void setTestExec(TestExec testExec)
  {
    this.testExec = testExec;
  }

  protected String getLisaProjRoot()
  {
    // Every read passes the stored value through FileHelper.removeTrailingFileSeparator, and null
    // is returned as null without calling it.
    if (lisaProjRoot != null)
    {
      return FileHelper.removeTrailingFileSeparator(lisaProjRoot);
    }
    else
    {
      return null;
    }
  }

  protected void setLisaProjRoot(String lisaProjRoot)
  {
    this.lisaProjRoot = lisaProjRoot;
  }

  protected String getLisaRelativeProjRoot()
  {
    if (lisaRelativeProjRoot != null)
    {
      return FileHelper.removeTrailingFileSeparator(lisaRelativeProjRoot);
    }
    else
    {
      return null;
    }
  }

  protected void setLisaRelativeProjRoot(String lisaRelativeProjRoot)
  {
    this.lisaRelativeProjRoot = lisaRelativeProjRoot;
  }

  protected String getLisaHome()
  {
    return FileHelper.removeTrailingFileSeparator(getTestExec().parseInState("{{LISA_HOME}}"));
  }

  /**
   * Behaves the same as Assert.assertThat, but with one minor, flag-dependent difference. If the
   * JVM property "AssumePrereqs" is true, this method will call Assume.assumeThat() instead of
   * Assert.assertThat().
   */
  protected <T> void assertAssumptionThat(T expected, Matcher<T> matcher)
  {
    assertAssumptionThat("", expected, matcher);
  }

  /**
   * Behaves the same as Assert.assertThat, but with one minor, flag-dependent difference. If the
   * JVM property "AssumePrereqs" is true, this method will call Assume.assumeThat() instead of
   * Assert.assertThat().
   */
  protected <T> void assertAssumptionThat(String reason, T expected, Matcher<T> matcher)
  {
    // safeBooleanValue gets false as its default, so prerequisites fail the test unless the
    // property is set; the assume branch does not pass the reason text along.
    boolean assume = StrUtil.safeBooleanValue(System.getProperty("AssumePrereqs"), false);
    if (assume)
    {
      Assume.assumeThat(expected, matcher);
    }
    else
    {
      Assert.assertThat(reason, expected, matcher);
    }
  }

  /**
   * checks that we can connect to the LISA Registry; if we can't, the test fails, or is skipped
   * when "AssumePrereqs" is true
   */
  protected void ensureRegistry() throws InterruptedException
  {
    // see if we already have it
    if (getTestRegistry() != null)
    {
      return;
    }

    // look up the registry on a separate thread and give it a limited time to answer
    Thread regChecker = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // An IOException leaves the reference null, which the assertion below reports as a
          // missing registry.
          tr.set(Environment.setDefaultTestRegistry());
        }
        catch (IOException ignore)
        {}
      }
    });
    regChecker.start();
    // The test thread always waits the full five seconds, even when the lookup ends sooner; a
    // lookup still running is interrupted, and the assertion sees whatever the reference holds at
    // that moment.
    Thread.sleep(5000);
    if (regChecker.isAlive() && !regChecker.isInterrupted())
    {
      regChecker.interrupt();
    }
    assertAssumptionThat("Registry should be available", getTestRegistry(), Matchers.is(Matchers.notNullValue()));
  }

  protected TestRegistry getTestRegistry()
  {
    return tr.get();
  }
}
