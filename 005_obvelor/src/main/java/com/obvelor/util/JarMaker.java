/*
 * Collects files from one or more paths into a list of FileToJar pairs and writes them into a JAR
 * stream. Each pair holds a base directory and a path relative to it. The constructors
 * canonicalize each path and store it in baseDirs. getAllFiles walks those paths through addDir,
 * recursing into directories and keeping the files whose relative name matches an optional regex.
 * jar then writes one entry per pair, named by its relative path, under a manifest that carries
 * only Manifest-Version 1.0; jarToFile and jar(OutputStream) run both steps in turn.
 */
package com.obvelor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JarMaker
{
    /**
     * The logger key is this class. It is loaded by name through class$ on first use and cached in
     * the static field class$com$itko$util$JarMaker, so later reads skip the lookup.
     */
    private static final Log log = LogFactory.getLog(JarMaker.class$com$itko$util$JarMaker == null ? (class$com$itko$util$JarMaker = class$("com.obvelor.util.JarMaker")) : JarMaker.class$com$itko$util$JarMaker);
    /**
     * Canonical paths of the roots given to a constructor; getAllFiles() walks each of them in
     * list order.
     */
    private List baseDirs = new ArrayList();
    public static final int BUFFER_INIT_SIZE = 16384;

    public JarMaker(String baseDir)
            throws IOException
    {
        File f = new File(baseDir);
        // getCanonicalPath resolves relative paths and '..' against the working directory, so the
        // prefix that addDir later strips from canonical child paths lines up with this root.
        baseDirs.add(f.getCanonicalPath());
    }

    public JarMaker(String files[])
            throws IOException
    {
        for(int i = 0; i < files.length; i++)
        {
            String file = files[i];
            File f = new File(file);
            baseDirs.add(f.getCanonicalPath());
        }

    }

    public List getAllFiles()
            throws FileNotFoundException, IOException
    {
        return getAllFiles(baseDirs, null);
    }

    /**
     * Static, so a caller can list files without an instance. Each entry of files is canonicalized
     * again. When ifilter is not null it is a regex that must match the whole relative name:
     * ".*\\.java" matches "pkg/A.java". The filter applies only to files found inside directories.
     */
    public static List getAllFiles(List files, String ifilter)
            throws FileNotFoundException, IOException
    {
        List all = new ArrayList();

        for(int i = 0; i < files.size(); i++)
        {
            String baseDir = new File((String)files.get(i)).getCanonicalPath();
            File workDir = new File(baseDir);

            addDir(workDir, all, baseDir, ifilter);
        }
        return all;
    }

    private static void addDir(File d, List all, String base, String ifilter)
            throws FileNotFoundException, IOException
    {
        // For a directory, each child's canonical path is cut down to the part after base and its
        // separator, so base /src with child /src/a/B.java gives ("/src", "a/B.java").
        // Subdirectories recurse with the same base, so names stay relative to the root. A path
        // that is not a directory is added as itself, with its parent (ending in '/') as the base
        // and its bare name as the relative name, and the filter is not checked.
        if(d.isDirectory())
        {
            File mfs[] = d.listFiles();
            for(int i = 0; i < mfs.length; i++)
            {
                File f = mfs[i];
                String rname = f.getCanonicalPath();
                // Backslashes become '/' so entry names use the ZIP separator on Windows too.
                rname = rname.replace('\\', '/');
                rname = rname.substring(base.length() + 1);
                if(f.isDirectory())
                    addDir(f, all, base, ifilter);
                else
                if(ifilter == null || rname.matches(ifilter))
                    all.add(new FileToJar(base, rname));
            }

        } else
        {
            String dir = d.getParentFile().getCanonicalPath();
            dir = dir.replace('\\', '/');
            if(!dir.endsWith("/"))
                dir = (new StringBuffer()).append(dir).append("/").toString();
            all.add(new FileToJar(dir, d.getName()));
        }
    }

    /**
     * Turns dotted class names into entry paths in place, so "com.x.Foo" becomes
     * "com/x/Foo.class"; the list passed in must support set.
     */
    public void translateClasspathList(List files)
    {
        for(int i = 0; i < files.size(); i++)
        {
            String bfile = (String)files.get(i);
            bfile = bfile.replace('.', '/');
            files.set(i, (new StringBuffer()).append(bfile).append(".class").toString());
        }

    }

    /**
     * Lists the files under the constructor roots with no filter and writes them to os.
     */
    public void jar(OutputStream os)
            throws FileNotFoundException, IOException
    {
        List files = getAllFiles();
        jar(files, os);
        os.flush();
    }

    public void jarToFile(List files, String fileName)
            throws FileNotFoundException, IOException
    {
        // false opens the file for overwriting rather than appending.
        FileOutputStream f = new FileOutputStream(fileName, false);
        jar(files, f);
        f.close();
    }

    public void jarToFile(String fileName)
            throws FileNotFoundException, IOException
    {
        FileOutputStream f = new FileOutputStream(fileName, false);
        jar(f);
        f.close();
    }

    /**
     * Entries are written in list order. Each entry is named by the relative filename, while its
     * bytes are read from baseDir + "/" + filename. A path that is not a regular file still gets
     * an entry, left empty, because putNextEntry runs before the isFile check.
     */
    public static void jar(List files, OutputStream os)
            throws IOException
    {
        Manifest m = new Manifest();
        m.getMainAttributes().putValue("Manifest-Version", "1.0");

        JarOutputStream zOut = new JarOutputStream(os, m);
        try {
            for(int i = 0; i < files.size(); i++)
            {
                FileToJar ftj = (FileToJar)files.get(i);
                String bfile = ftj.getFilename();
                String file = (new StringBuffer()).append(ftj.getBaseDir()).append("/").append(ftj.getFilename()).toString();
                log.debug((new StringBuffer()).append("Jarring   ").append(file).toString());
                ZipEntry ze = new ZipEntry(bfile);
                zOut.putNextEntry(ze);
                if(!(new File(file)).isFile())
                {
                    continue;
                }
                FileInputStream fin = new FileInputStream(file);
                try {
                byte buffer[] = new byte[8192];
                int count = 0;
                // Each pass writes the bytes of the previous read before reading again. The first
                // pass, with count 0, writes nothing, and the loop ends when read returns -1 at
                // end of file.
                do
                {
                    if(count != 0)
                    {
                        zOut.write(buffer, 0, count);
                    }
                    count = fin.read(buffer, 0, buffer.length);
                } while(count != -1);
                }
                finally {
                    fin.close();
                }
            }

        }
        finally {
            // Closing zOut finishes the JAR's central directory and also closes os, even when an
            // entry fails.
            zOut.close();
        }
    }

    /**
     * Prints each .java file under the paths given as arguments, as its base directory and
     * relative name; an IOException is logged rather than ending the program with an error.
     */
    public static void main(String args[])
    {
        try
        {
            List files = Arrays.asList(args);
            List allFiles = getAllFiles(files, ".*\\.java");
            for(int i = 0; i < allFiles.size(); i++)
            {
                FileToJar s = (FileToJar)allFiles.get(i);
                System.out.println((new StringBuffer()).append(s.getBaseDir()).append(" == ").append(s.getFilename()).toString());
            }

        }
        catch (IOException e)
        {
            log.error("", e);
        }
    }

    /**
     * Loads className and turns a ClassNotFoundException into a NoClassDefFoundError that carries
     * it as the cause.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class class$com$itko$util$JarMaker;

    /**
     * Pairs a base directory with a file path relative to it; jar uses the relative part as the
     * entry name and joins both parts to read the file.
     */
    public static class FileToJar
    {

        public String getBaseDir()
        {
            return baseDir;
        }

        public String getFilename()
        {
            return filename;
        }

        private String baseDir;
        private String filename;

        public FileToJar(String baseDir, String filename)
        {
            this.baseDir = baseDir;
            this.filename = filename;
        }
    }

}
