/*
 * Checks that constructing an Environment loads three property files into system properties, with
 * local values winning over site values and site values winning over lisa values. It also checks
 * that {{key}} references in the temp dir setting are expanded, that the resulting folder is
 * created, that a TestExecClassLoader is installed, and that the default test registry sees the
 * site properties. Every property the test sets is cleared at the end.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.coordinator.TestRegistry;
import com.obvelor.util.StreamHelp;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvironmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        StreamHelp.writeFileOfString(f.getPath(), text);
        return f.getPath();
    }

    @Test
    public void localThenSiteThenLisaPropertiesAndClassLoader() throws Exception {
        // A unique prefix keeps these keys clear of values left in this JVM's system properties by
        // earlier runs.
        String k = "envtest" + System.nanoTime();
        System.setProperty(SiteProperties.LOCAL_PROPS_KEY, write("local.properties",
                k + ".a=local\n" + SiteProperties.AUTO_TR_KEY + "=reg1\n"));
        System.setProperty(SiteProperties.SITE_PROPS_KEY, write("site.properties", k + ".a=site\n" + k + ".b=site\n"));
        System.setProperty(SiteProperties.LISA_PROPS_KEY, write("lisa.properties",
                k + ".a=lisa\n" + k + ".b=lisa\n" + k + ".c=lisa\n"));
        // The reference {{k.c}} resolves to lisa, so the temp dir becomes tmp/lisa, as the
        // assertions then expect.
        System.setProperty("lisa.tmpdir", tmp.getRoot().getPath() + "/{{" + k + ".c}}");
        try {
            new Environment("junit", Environment.APP_JUNIT);
            // Key a is defined in all three files, b in site and lisa, and c only in lisa, so each
            // key shows one step of the precedence.
            assertEquals("local", System.getProperty(k + ".a"));
            assertEquals("site", System.getProperty(k + ".b"));
            assertEquals("lisa", System.getProperty(k + ".c"));
            assertEquals(new File(tmp.getRoot(), "lisa"), Environment.getTempDir());
            assertTrue(Environment.getTempDir().isDirectory());
            assertTrue(Environment.getClassLoader() instanceof TestExecClassLoader);

            TestRegistry tr = Environment.setDefaultTestRegistry();
            assertEquals("site", tr.getSiteProperties().getProperty(k + ".b"));
        } finally {
            System.clearProperty(SiteProperties.LOCAL_PROPS_KEY);
            System.clearProperty(SiteProperties.SITE_PROPS_KEY);
            System.clearProperty(SiteProperties.LISA_PROPS_KEY);
            // This key is cleared as well because loading the local file copies it into system
            // properties.
            System.clearProperty(SiteProperties.AUTO_TR_KEY);
            System.clearProperty("lisa.tmpdir");
        }
    }
}
