/*
 * Answers performance-counter queries from Linux /proc files. GetCategories and GetCounters build
 * XML listing the three fixed categories and, for one category, its counters; under each processor
 * counter go the instances "_Total" plus one per cpuN line of /proc/stat. ValidateCounter and
 * GetCounterValue first pass through checkMachine, category and counter, which throw for a machine
 * that is not accepted, an unknown name, or an instance the category lacks; ValidateCounter turns
 * any such failure into false. Processor shares are taken over two /proc/stat samples
 * SAMPLE_MILLIS apart. Memory values are /proc/meminfo kilobytes times 1024. System values come
 * from the numeric entries of /proc, /proc/loadavg and /proc/uptime.
 */
package com.obvelor.util.win32.wperfmon;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Windows COM server "*.wperfmon.Collector" that WPerfmon reaches through JACOB
 * (see the com.jacob stand-ins). It answers the server's four calls from this machine's own
 * counters in /proc, read at each call. Only the local machine (".", "localhost" or this host's
 * name) can be read.
 */
public class Collector {

    private static final String[][] PROCESSOR = {
        {"% Processor Time", "Share of time the processor was busy"},
        {"% User Time", "Share of time spent in user mode"},
        {"% Privileged Time", "Share of time spent in kernel mode"}};
    private static final String[][] MEMORY = {
        {"Available Bytes", "Physical memory available to processes, in bytes"},
        {"Committed Bytes", "Virtual memory committed, in bytes"}};
    private static final String[][] SYSTEM = {
        {"Processes", "Number of processes"},
        {"Threads", "Number of threads"},
        {"System Up Time", "Seconds since the system started"}};
    private static final String[][] CATEGORIES = {
        {"Processor", "Processor use, per processor and in total"},
        {"Memory", "Physical and virtual memory"},
        {"System", "Counts for the system as a whole"}};

    /** Milliseconds between the two samples that a processor time share is taken over. */
    private static final long SAMPLE_MILLIS = 200;

    public String GetCategories(String machine) throws IOException {
        checkMachine(machine);
        StringBuilder sb = open(machine);
        for (int i = 0; i < CATEGORIES.length; i++) {
            sb.append("<PerformanceCategory").append(attrs(CATEGORIES[i])).append("/>");
        }
        return close(sb);
    }

    public String GetCounters(String category, String machine) throws IOException {
        checkMachine(machine);
        int cat = category(category);
        StringBuilder sb = open(machine);
        sb.append("<PerformanceCategory").append(attrs(CATEGORIES[cat])).append("><Counters>");
        String[][] counters = counters(cat);
        List instances = instances(cat);
        for (int i = 0; i < counters.length; i++) {
            sb.append("<Counter").append(attrs(counters[i])).append(">");
            if (instances != null) {
                sb.append("<Instances>");
                for (int j = 0; j < instances.size(); j++) {
                    sb.append("<Instance name=\"").append(instances.get(j)).append("\"/>");
                }
                sb.append("</Instances>");
            }
            sb.append("</Counter>");
        }
        sb.append("</Counters></PerformanceCategory>");
        return close(sb);
    }

    public boolean ValidateCounter(String category, String instance, String counter, String machine) {
        try {
            checkMachine(machine);
            counter(category(category), instance, counter);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public float GetCounterValue(String category, String instance, String counter, String machine)
            throws IOException, InterruptedException {
        checkMachine(machine);
        int cat = category(category);
        int ctr = counter(cat, instance, counter);
        if (cat == 0) {
            String line = "_Total".equals(instance) ? "cpu" : "cpu" + instance;
            long[] a = cpuTimes(line);
            Thread.sleep(SAMPLE_MILLIS);
            long[] b = cpuTimes(line);
            long total = 0;
            for (int i = 0; i < a.length; i++) {
                total += b[i] - a[i];
            }
            // /proc/stat: user nice system idle iowait irq softirq steal
            long part;
            if (ctr == 0) {
                part = total - (b[3] - a[3]) - (b[4] - a[4]);
            } else if (ctr == 1) {
                part = (b[0] - a[0]) + (b[1] - a[1]);
            } else {
                part = (b[2] - a[2]) + (b[5] - a[5]) + (b[6] - a[6]);
            }
            return total == 0 ? 0f : 100f * part / total;
        }
        if (cat == 1) {
            return 1024f * meminfo(ctr == 0 ? "MemAvailable:" : "Committed_AS:");
        }
        if (ctr == 0) {
            String[] pids = new File("/proc").list((dir, name) -> name.matches("\\d+"));
            return pids.length;
        }
        if (ctr == 1) {
            String loadavg = read("/proc/loadavg").split("\\s+")[3];
            return Float.parseFloat(loadavg.substring(loadavg.indexOf('/') + 1));
        }
        return Float.parseFloat(read("/proc/uptime").split("\\s+")[0]);
    }

    private static void checkMachine(String machine) throws IOException {
        if (machine == null || machine.length() == 0 || ".".equals(machine) || "localhost".equalsIgnoreCase(machine)
                || machine.equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
            return;
        }
        throw new IOException("The network path was not found: " + machine);
    }

    private static int category(String name) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i][0].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Category does not exist: " + name);
    }

    private static String[][] counters(int cat) {
        return cat == 0 ? PROCESSOR : cat == 1 ? MEMORY : SYSTEM;
    }

    /** The processor category has one instance per processor plus "_Total"; the others have none. */
    private static List instances(int cat) throws IOException {
        if (cat != 0) {
            return null;
        }
        List l = new ArrayList();
        l.add("_Total");
        String[] lines = read("/proc/stat").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].matches("cpu\\d+ .*")) {
                l.add(lines[i].substring(3, lines[i].indexOf(' ')));
            }
        }
        return l;
    }

    private static int counter(int cat, String instance, String name) throws IOException {
        List instances = instances(cat);
        String inst = instance == null ? "" : instance;
        if (instances == null ? inst.length() > 0 : !instances.contains(inst)) {
            throw new IllegalArgumentException("Instance '" + inst + "' does not exist in category " + CATEGORIES[cat][0]);
        }
        String[][] counters = counters(cat);
        for (int i = 0; i < counters.length; i++) {
            if (counters[i][0].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Counter does not exist: " + name);
    }

    private static long[] cpuTimes(String cpu) throws IOException {
        String[] lines = read("/proc/stat").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split("\\s+");
            if (f[0].equals(cpu)) {
                long[] t = new long[Math.min(8, f.length - 1)];
                for (int j = 0; j < t.length; j++) {
                    t[j] = Long.parseLong(f[j + 1]);
                }
                return t;
            }
        }
        throw new IOException("No " + cpu + " in /proc/stat");
    }

    private static long meminfo(String key) throws IOException {
        String[] lines = read("/proc/meminfo").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(key)) {
                return Long.parseLong(lines[i].split("\\s+")[1]);
            }
        }
        throw new IOException("No " + key + " in /proc/meminfo");
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)));
    }

    private static StringBuilder open(String machine) {
        return new StringBuilder("<?xml version=\"1.0\"?><PerformanceCounters machineName=\"").append(machine)
                .append("\"><PerformanceCategories>");
    }

    private static String close(StringBuilder sb) {
        return sb.append("</PerformanceCategories></PerformanceCounters>").toString();
    }

    private static String attrs(String[] nameAndDescription) {
        return " name=\"" + nameAndDescription[0] + "\" description=\"" + nameAndDescription[1] + "\"";
    }
}
