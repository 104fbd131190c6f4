/*
 * Runs CompilerFE's main on a folder holding two sources, one in a nested package and one at the
 * top that uses the first. It then checks that a class file appears beside each source.
 */
package com.obvelor.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerFETest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compilesEveryJavaFileUnderAFolder() throws Exception {
        File dir = tmp.newFolder("src");
        new File(dir, "a/b").mkdirs();
        Files.write(new File(dir, "a/b/Hello.java").toPath(),
                "package a.b; public class Hello { public static String hi() { return \"hi\"; } }".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Top.java").toPath(),
                "public class Top { String s = a.b.Hello.hi(); }".getBytes(StandardCharsets.UTF_8));

        // Top.java needs a.b.Hello to compile, so finding Top.class shows the nested source was
        // found too.
        CompilerFE.main(new String[] {dir.getPath()});

        assertTrue(new File(dir, "a/b/Hello.class").isFile());
        assertTrue(new File(dir, "Top.class").isFile());
    }
}
