/*
 * Creates a temporary project whose config file sets greeting=hello, and points LISA_PROJ_ROOT and
 * the auto registry key at it before the base class is used. The test checks that the base class
 * reports the root, loads the setting into its TestExec, and reaches a registry.
 */
package com.obvelor.util;

import static com.obvelor.util.test.matchers.PathMatchers.directory;
import static com.obvelor.util.test.matchers.PathMatchers.exists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.obvelor.lisa.test.Project;
import com.obvelor.lisa.test.SiteProperties;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LisaJunitBaseTest extends LisaJunitBase {

    private static File proj;

    @BeforeClass
    public static void makeProject() throws Exception {
        proj = Files.createTempDirectory("proj").toFile();
        File cfg = new File(proj, Project.PROJECT_CONFIG);
        cfg.getParentFile().mkdirs();
        StreamHelp.writeFileOfString(cfg.getPath(), "greeting=hello\n");
        // The root is given with a trailing separator, while getLisaProjRoot is expected to return
        // it without one.
        System.setProperty("LISA_PROJ_ROOT", proj.getPath() + File.separator);
        System.setProperty(SiteProperties.AUTO_TR_KEY, "registry");
    }

    @AfterClass
    public static void clear() {
        // Cleared after the class so later tests do not see this project.
        System.clearProperty("LISA_PROJ_ROOT");
        System.clearProperty(SiteProperties.AUTO_TR_KEY);
    }

    @Test
    public void projectSettingsAreInStateAndRegistryIsReached() throws Exception {
        assertEquals(proj.getPath(), getLisaProjRoot());
        assertEquals("hello", getTestExec().getStateString("greeting", null));
        assertThat(new File(getLisaProjRoot(), "Configs").toPath(), exists());
        assertThat(new File(getLisaProjRoot(), "Configs").toPath(), directory());
        ensureRegistry();
    }
}
