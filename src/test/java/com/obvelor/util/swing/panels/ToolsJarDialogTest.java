/*
 * Checks that pressing OK in the tools.jar dialog copies the jar whose path is in the session
 * state into the given folder as toolsCopy.jar, and that the dialog closes. The test writes a
 * small jar file and stores its path under "lisa.tools.jar.loc". It then builds the dialog and
 * clicks its OK button on the event thread, and afterwards compares the copy with the source byte
 * for byte.
 */
package com.obvelor.util.swing.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obvelor.util.Dependencies;

public class ToolsJarDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okCopiesTheChosenJarToTheCopyPath() throws Exception {
        File jar = tmp.newFile("tools.jar");
        Files.write(jar.toPath(), new byte[] {'P', 'K', 3, 4, 1, 2});
        File dest = tmp.newFolder("lib");
        Dependencies.getSessionStateObj().putObjectInState("lisa.tools.jar.loc", jar.getPath());
        // A one-element array lets the lambda running on the event thread hand the dialog back to
        // the test thread.
        ToolsJarDialog[] dlg = new ToolsJarDialog[1];

        SwingUtilities.invokeAndWait(() -> {
            dlg[0] = new ToolsJarDialog(null, "The compiler needs tools.jar", dest.getPath(), false);
            button(dlg[0].getContentPane(), "OK").doClick();
        });

        assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(dest, "toolsCopy.jar").toPath()));
        // After OK the dialog must no longer be displayable.
        assertFalse(dlg[0].isDisplayable());
    }

    /**
     * Searches the component tree depth first for a JButton whose text equals text exactly, and
     * returns null if there is none. When a subtree holds a match, that subtree is searched a
     * second time to return it.
     */
    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }
}
