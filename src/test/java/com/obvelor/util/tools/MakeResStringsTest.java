/*
 * Runs MakeResStrings.main with scripted console answers and checks both files it rewrites. The
 * test writes a properties file holding one key and a Java source with several string literals,
 * then feeds the answers through System.in. Afterwards it expects three things: a .bak copy of the
 * original source, the named literals replaced by Res.get calls with full keys, and the new keys
 * appended to the properties file.
 */
package com.obvelor.util.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakeResStringsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void replacesLiteralsWithResourceCallsAsAnswered() throws Exception {
        File res = tmp.newFile("strings.properties");
        Files.write(res.toPath(), "app.about.title=About\n".getBytes(StandardCharsets.UTF_8));
        String src = "class About {\n"
                + "  JButton ok = new JButton(\"Close it\");\n"
                + "  String t = \"About\" + \" Hello there \";\n"
                + "  // \"a comment\"\n"
                + "  String n = \"123\";\n"
                + "}\n";
        File java = tmp.newFile("About.java");
        Files.write(java.toPath(), src.getBytes(StandardCharsets.UTF_8));
        // global prefix, file prefix, key for "Close it", a dupe key then its new name, then skip " Hello there "
        String answers = "app\nabout\nclose\ntitle\napp.about.caption\n\n";

        // System.in is restored in the finally block, so it is back even when main throws.
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
        try {
            // The arguments are the properties file, the call to put in place of each literal, and
            // the source file.
            MakeResStrings.main(new String[] {res.getPath(), "Res.get", java.getPath()});
        } finally {
            System.setIn(stdin);
        }

        assertEquals(src, new String(Files.readAllBytes(new File(java.getPath() + ".bak").toPath()), StandardCharsets.UTF_8));
        String out = new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8);
        // With prefixes "app" and "about", the answer "close" yields the key app.about.closeB for
        // the JButton's literal. "title" clashes with the existing app.about.title, so the next
        // answer, app.about.caption, is used as given. The literal in the comment and "123" are
        // left as they are.
        assertEquals("class About {\n"
                + "  JButton ok = new JButton(Res.get(\"app.about.closeB\"));\n"
                + "  String t = Res.get(\"app.about.caption\") + \" Hello there \";\n"
                + "  // \"a comment\"\n"
                + "  String n = \"123\";\n"
                + "}\n", out);
        String props = new String(Files.readAllBytes(res.toPath()), StandardCharsets.UTF_8);
        // The new entries come after the existing line, in the order they were answered.
        // app.about.caption holds "About" even though app.about.title has the same value.
        assertTrue(props.endsWith("app.about.title=About\napp.about.closeB=Close it\napp.about.caption=About\n"));
    }
}
