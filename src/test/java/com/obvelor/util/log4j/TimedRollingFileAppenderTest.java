/*
 * Configures log4j from properties with TimedRollingFileAppender as the only root appender, capped
 * at 1KB with two backups. It logs 100 lines that alternate between two loggers, then shuts down.
 * It expects a first backup to exist, the last line to be in the current file and exactly three
 * files in the folder.
 */
package com.obvelor.util.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Test;

public class TimedRollingFileAppenderTest {
    private File dir;

    @After
    public void reset() {
        // Resetting first stops log4j from writing into the folder that is being deleted.
        LogManager.resetConfiguration();
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    @Test
    public void writesAndRollsTheFileConfiguredForIt() throws Exception {
        dir = Files.createTempDirectory("log").toFile();
        File log = new File(dir, "app.log");
        Properties p = new Properties();
        p.setProperty("log4j.rootLogger", "INFO, R");
        p.setProperty("log4j.appender.R", TimedRollingFileAppender.class.getName());
        p.setProperty("log4j.appender.R.File", log.getPath());
        p.setProperty("log4j.appender.R.MaxFileSize", "1KB");
        p.setProperty("log4j.appender.R.MaxBackupIndex", "2");
        p.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
        p.setProperty("log4j.appender.R.layout.ConversionPattern", "%c %m%n");
        PropertyConfigurator.configure(p);

        for (int i = 0; i < 100; i++)
            Logger.getLogger(i % 2 == 0 ? "VSE.match" : "app.core").info("line " + i + " of the timed appender test");

        // Shutdown flushes and closes the appender before the files are read.
        LogManager.shutdown();
        assertTrue(new File(dir, "app.log.1").isFile());
        String last = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(last, last.endsWith("app.core line 99 of the timed appender test\n"));
        // The three files are app.log, app.log.1 and app.log.2.
        assertEquals(3, dir.listFiles().length);
    }
}
