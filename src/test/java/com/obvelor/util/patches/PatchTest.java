/*
 * Writes a jar whose only content is a manifest from Patch.createManifest, reads it back through
 * Patch and checks status, name, iteration, version and issues. After the jar is deleted, the same
 * path gives NO_SUCH_FILE.
 */
package com.obvelor.util.patches;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class PatchTest {

    @Test
    public void readsThePatchJarItsManifestDescribes() throws Exception {
        // LinkedHashMap keeps insertion order, which makes the order of the issue ids read back
        // predictable.
        Map<String, String> issues = new LinkedHashMap<String, String>();
        issues.put("BUG-1", "fixes the thing");
        issues.put("BUG-2", "");
        // An id with a space comes back as two ids, "BUG" and "3": the first gets the description
        // and the second gets an empty text.
        issues.put("BUG 3", "ids with a space split");
        File jar = File.createTempFile("patch-", ".jar");
        try {
            // The empty body only creates the jar with its manifest and then closes it.
            try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar), Patch.createManifest("a.Main", 7, "9.1", issues))) {
            }
            Patch p = new Patch(jar.getPath());
            assertEquals(Patch.Status.GOOD, p.getStatus());
            assertEquals(jar.getName(), p.getName());
            assertEquals(7, p.getIteration());
            assertEquals("9.1", p.getVersion());
            assertEquals("[BUG-1, BUG-2, BUG, 3]", p.getIssues().keySet().toString());
            assertEquals("fixes the thing", p.getIssues().get("BUG-1"));
            assertEquals("ids with a space split", p.getIssues().get("BUG"));
            assertEquals("", p.getIssues().get("3"));
        } finally {
            jar.delete();
        }
        // Runs after the finally block has deleted the file.
        assertEquals(Patch.Status.NO_SUCH_FILE, new Patch(jar.getPath()).getStatus());
    }
}
