/*
 * Compiles a small class p.Greeter at run time with the system Java compiler, jars it with
 * JarMaker and loads it through each loader. The text its toString returns tells which jar the
 * class came from. Each test has its own TemporaryFolder, so deployed files never carry over
 * between tests.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The hot-deploy, auto-reload and in-memory jar class loaders, each loading a class built here. */
public class ClassLoadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles class p.Greeter returning the given text, and jars it with a resource beside it. */
    private File greeterJar(String name, String text) throws Exception {
        // A fresh folder on each call lets one test build several jars with different texts
        // without mixing their sources.
        File src = tmp.newFolder();
        new File(src, "p").mkdirs();
        File java = new File(src, "p/Greeter.java");
        Files.write(java.toPath(), ("package p; public class Greeter { public String toString() { return \"" + text + "\"; } }")
                .getBytes(StandardCharsets.UTF_8));
        // Exit code 0 means the source compiled; with no output folder given, the class file lands
        // beside the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, java.getPath()));
        // The source is removed so the jar holds only the class and the resource.
        java.delete();
        Files.write(new File(src, "p/greeting.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        File jar = new File(tmp.getRoot(), name);
        new JarMaker(src.getPath()).jarToFile(jar.getPath());
        return jar;
    }

    private static String greet(ClassLoader cl) throws Exception {
        // Loads through the given loader, builds an instance with the no-argument constructor and
        // calls toString on it.
        return cl.loadClass("p.Greeter").getDeclaredConstructor().newInstance().toString();
    }

    @Test
    public void hotDeployLoadsJarsPutThereAndInsideEars() throws Exception {
        File jar = greeterJar("greeter.jar", "from jar");
        File deploy = tmp.newFolder("deploy");
        // The parent is the test's own loader, which cannot see a class compiled into a temporary
        // folder, so p.Greeter can only come from the deploy folder.
        HotDeployClassLoader hot = new HotDeployClassLoader(getClass().getClassLoader(), deploy.getPath());
        try {
            hot.loadClass("p.Greeter");
            fail("class found before deploying it");
        } catch (ClassNotFoundException expected) {
        }
        try (FileInputStream in = new FileInputStream(jar)) {
            // The jar is copied into the deploy folder through the loader itself, and after that
            // the same loader instance finds the class.
            hot.putInHotDeployPath("greeter.jar", in);
        }
        assertEquals("from jar", greet(hot));

        File earDeploy = tmp.newFolder("eardeploy");
        // The ear is a zip whose only entry holds the whole inner jar's bytes, so the new loader
        // over this folder has to look inside it.
        try (ZipOutputStream ear = new ZipOutputStream(new FileOutputStream(new File(earDeploy, "app.ear")))) {
            ear.putNextEntry(new ZipEntry("greeter.jar"));
            ear.write(Files.readAllBytes(greeterJar("inner.jar", "from ear").toPath()));
        }
        assertEquals("from ear", greet(new HotDeployClassLoader(getClass().getClassLoader(), earDeploy.getPath())));
    }

    @Test
    public void autoReloadBuildsANewLoaderWhenTheFolderChanges() throws Exception {
        File deploy = tmp.newFolder("deploy");
        HotDeployAutoReloadClassLoader auto = new HotDeployAutoReloadClassLoader(getClass().getClassLoader(), deploy.getPath(), 1);
        try {
            HotDeployClassLoader first = auto.getCL();
            // the watcher takes its first look at the folder within a pulse or two
            Thread.sleep(2500);
            Files.copy(greeterJar("greeter.jar", "reloaded").toPath(), new File(deploy, "greeter.jar").toPath());
            // Polls for up to ten seconds instead of one fixed sleep, and stops as soon as getCL
            // returns a different loader.
            long end = System.currentTimeMillis() + 10000;
            while (auto.getCL() == first && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertNotSame(first, auto.getCL());
            assertEquals("reloaded", greet(auto.getCL()));
        } finally {
            // destroy in finally stops the watcher even when an assert fails.
            auto.destroy();
        }
    }

    @Test
    public void dynamicJarLoaderServesClassesAndResourcesFromMemory() throws Exception {
        File jar = greeterJar("greeter.jar", "in memory");
        DynamicJarClassLoader dyn = new DynamicJarClassLoader(getClass().getClassLoader(), jar.getPath());
        assertEquals("in memory", greet(dyn));
        assertEquals("in memory", new String(dyn.getResourceAsStream("p/greeting.txt").readAllBytes(), StandardCharsets.UTF_8));
        // After removeJar the resource lookup returns null.
        dyn.removeJar(jar.getPath());
        assertNull(dyn.getResourceAsStream("p/greeting.txt"));
    }
}
