/*
 * Jars a small folder with JarMaker and checks the manifest, the entry names relative to the base,
 * and their contents. It then filters the same folder by a regular expression with getAllFiles.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarMakerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jarsEveryFileUnderTheBaseByRelativeName() throws Exception {
        File base = tmp.newFolder("src");
        new File(base, "a/b").mkdirs();
        Files.write(new File(base, "a/b/C.java").toPath(), "class C {}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(base, "top.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
        File jar = new File(tmp.getRoot(), "out.jar");

        new JarMaker(base.getPath()).jarToFile(jar.getPath());

        try (JarFile jf = new JarFile(jar)) {
            // Reading the jar back with JarFile also checks that it holds a manifest of version
            // 1.0.
            assertEquals("1.0", jf.getManifest().getMainAttributes().getValue("Manifest-Version"));
            JarEntry e = jf.getJarEntry("a/b/C.java");
            assertEquals("class C {}", new String(jf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("top", new String(jf.getInputStream(jf.getJarEntry("top.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
        List bases = new ArrayList();
        bases.add(base.getCanonicalPath());
        // Only C.java matches the pattern, so top.txt is left out, and the name comes back
        // relative to the base with forward slashes.
        List javaOnly = JarMaker.getAllFiles(bases, ".*\\.java");
        assertEquals(1, javaOnly.size());
        assertEquals("a/b/C.java", ((JarMaker.FileToJar) javaOnly.get(0)).getFilename());
    }
}
