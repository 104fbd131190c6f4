package com.obvelor.util.tools;

import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Makes strings that are currently inlined into resource strings.
 */
public class MakeResStrings {
  /**
   * Output lines always end in "\n", whatever the platform.
   */
  private final static String NEWLINE = "\n";

  private static PrintStream out = System.out;
  private static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  private String        resClassCall; 
  private String        fileName;
  private String        sourceBuffer;
  private BufferedReader origSource;
  private BufferedWriter newSource;
  private BufferedWriter resources;

  private static String     globalPrefix = "";
  private static Properties allStrings   = new Properties();

  /**
   * Constructor which sets up the streams for input and output
   */
  public MakeResStrings(String fileName, String resFileName, String resClassCall) throws IOException {
    this.fileName     = fileName;
    this.resClassCall = resClassCall;

    // read the source and make a backup file
    sourceBuffer = StreamHelp.readFileIntoString(fileName);
    // The whole source is read into memory first, because the writer opened below truncates the
    // same file.
    origSource   = new BufferedReader(new CharArrayReader(sourceBuffer.toCharArray()));

    // The backup is written before the original file is truncated, so the source text exists on
    // disk throughout.
    makeBackup(fileName+".bak", sourceBuffer);

    // fire up the destination
    newSource = new BufferedWriter(new FileWriter                     (fileName,    false));
    resources = new BufferedWriter(new FileWriter                     (resFileName, true));
    //                           ==  true makes it always append
  }

  private static void makeBackup(String bakFile, String buffer) throws IOException {
    StreamHelp.FileWriter fw = new StreamHelp.FileWriter(bakFile);
    fw.getPW().write(buffer);
    fw.close();
  }

  /**
   * Processes the file line by line, asking for resource string values whenever
   * it find a quoted string
   */
  public void processFile() throws IOException {
    String l;

    out.print("Processing file: ");
    out.println(fileName);

    out.print("Need prefix: ");
    String prefix = in.readLine();
    if (prefix == null) {
      prefix = "";
    }
    // The prefix always ends in a dot: "ui" becomes "ui.", and an empty answer becomes ".".
    if (!prefix.endsWith(".")) {
      prefix += ".";
    }

    try {
      while ((l = origSource.readLine())!=null) {
        String nl = processLine(prefix, l);
        newSource.write(nl);
        newSource.write(NEWLINE);
      }

      out.println("Done");
    } finally {
      // Closing flushes the rewritten source and the appended resources; until then both sit in
      // buffers.
      try {
        newSource.close();
      } finally {
        resources.close();
      }
    }
  }

  /**
   * processes each line looking for quotes 
   */
  private String processLine(String prefix, String l) throws IOException {
    out.println(l);
    out.println();

    String cleanLine = StrUtil.trimLeading(l);

    // Blank lines, comment lines, debug and logger calls and lines with block comment markers pass
    // through unchanged. Apart from the trimmed comment checks, a marker at column 0 does not
    // count.
    if (StrUtil.isEmpty(l)          ) return l;
    if (l.indexOf(".debug(") > 0    ) return l;
    if (cleanLine.startsWith("*")   ) return l;
    if (cleanLine.startsWith("//")  ) return l;
    if (l.indexOf(".getLog")     > 0) return l;
    if (l.indexOf("/*")          > 0) return l;
    if (l.indexOf("*/" )         > 0) return l;

    StringBuffer sb = new StringBuffer(l.length()+100);
    boolean      hit = false;
    int          s, e, sofar=0;

    while (true) {
      // Each quote is paired with the next one; sofar is the first character not yet copied to sb.
      s=l.indexOf('\"', sofar);
      if (s<0) {
        sb.append(l.substring(sofar));
        break;
      }

      e=l.indexOf('\"', s+1);
      // An unmatched quote copies the rest of the line unchanged.
      if (e<0) {
        sb.append(l.substring(sofar));
        break;
      }
      // e moves past the closing quote so that substring(s, e) includes both quotes.
      e++;

      sb.append(l.substring(sofar, s));

      String string = l.substring(s, e);

      boolean skipMe = false;

      // skip empty strings
      if (string.equals("\"\"")) {
        skipMe = true;
      }

      // skip strings already preceded by the resource call
      if (!skipMe) {
        // Only the text between the previous literal and this one is searched for the resource
        // call.
        int c = l.indexOf(resClassCall, sofar);
        if (c>-1 && c<s) skipMe = true;
      }
      
      // skip strings without any letters
      if (!skipMe) {
        boolean alpha = false;
        for (int x=s; !alpha && x<e; x++) {
          alpha = Character.isLetter(l.charAt(x));
        }
        if (!alpha) skipMe = true;
      }

      // if this is a CDATA opener
      if (!skipMe && string.equals("\"<![CDATA[\"")) {
        skipMe = true;
      }

      // ask for the key
      String key = "";
      if (!skipMe) {
        out.println("Replace "+string+" with: ");
        key = in.readLine();
        if (StrUtil.isEmpty(key)) {
          skipMe = true;
        } else if (key.equalsIgnoreCase("todo")) {
          sb.append("/*todo*/");
          skipMe = true;
        }
      }

      // if we are going to skip it then output as is and continue
      if (skipMe) {
        sb.append(l.substring(s, e));
        sofar = e;
        continue;
      }

      // if I'm still alive, then I should be resourced for sure
      hit   = true;
      // For example, global "app.", prefix "about." and key "title" give "app.about.title".
      key   = globalPrefix+prefix+key;

      // keep a leading space as a separate concatenated string
      if (string.startsWith("\" ")) {
        // The stored value is trimmed below, so an edge space is kept as a separate literal: "\"
        // OK\"" becomes "\" \" + call(key)".
        sb.append("\" \" + ");
      }

      // ok, begin gyrations to fully qualify key
      String justBefore = l.substring(sofar, s);
      // The first match in the text before the literal picks the suffix, e.g. "new JButton(" turns
      // "app.about.ok" into "app.about.okB".
      if (justBefore.indexOf    ("JRadioButton") > -1) {
        key += "RB";
      } else if (justBefore.indexOf("JButton") > -1) {
        key += "B";
      } else if (justBefore.indexOf(".errorMsg") > -1 || justBefore.indexOf(".infoMsg") > -1) {
        key += "Msg";
      } else if (justBefore.indexOf("createGroupBox") > -1 || justBefore.indexOf("stylePanel") > -1) {
        key += "T";
      } else if (justBefore.indexOf("TooltipText") > -1) {
        key += "TT";
      } else if (justBefore.indexOf("JLabel") > -1) {
        key += "L";
      } else if (justBefore.indexOf("return") > -1) {
        key += "Msg";
      }

      // look if this key already exists for another string
      boolean write2res = true;
      // Duplicates are checked against the loaded file and keys added earlier in this run. Enter
      // reuses the key without writing a line; a typed key replaces the whole key, prefixes
      // included, and is not checked again.
      if (allStrings.getProperty(key) != null) {
        out.println("That key ("+key+") is a dupe with this string: "+allStrings.getProperty(key));
        out.print  ("Type a new key or press [ENTER] and we'll use the old key.");
        String k = in.readLine();
        if (StrUtil.isEmpty(k)) {
          write2res = false;
        } else {
          key = k;
        }
      }
      
      sb.append(resClassCall+"(\""+key+"\")");
      sofar = e;

      if (write2res) {
        // Strips the quotes and surrounding spaces; escape sequences are written to the properties
        // file as they appear in source.
        String nqstring = string.substring(1, string.length()-1);
               nqstring = StrUtil.trimBoth(nqstring);
        resources.write(key+"="+nqstring);
        resources.write(NEWLINE);
        allStrings.put(key, nqstring);
      }

      // did we need to add a concat space on the other side?
      if (string.endsWith(" \"")) {
        sb.append(" + \" \"");
      }
    } // while (true)

    // Only changed lines are echoed a second time.
    if (hit) {
      out.println(sb.toString());
    }
    return sb.toString();
  }


  /**
   * Command line entry point
   */
  public final static void main(String args[]) {
    if (args.length<3) {
      out.println("Parameters: <resourcefile> <resClassCallMethod> <javasource1>[<javasourcen>]");
      out.println("        ex: resources/strings.properties Strings.get About.java");
      return;
    }

    String resFile = args[0];
    String resClassCall = args[1];

    try {
      // Existing entries are loaded first so that new keys can be checked against them; a missing
      // file exits with status 1.
      InputStream resIn = StreamHelp.fileOpener(resFile);
      try {
        allStrings.load(resIn);
      } finally {
        resIn.close();
      }
    } catch (Exception ex) {
      out.println("Could not open resource file, if you don't have one yet, just touch it");
      System.exit(1);
    }

    try {
      out.print("Global prefix for all files (or empty): ");
      globalPrefix = in.readLine();
      if ((!StrUtil.isEmpty(globalPrefix)) && !globalPrefix.endsWith(".")) {
        globalPrefix += ".";
      }
    }
    catch (Exception ex) {
      // A failed read leaves no global prefix.
      globalPrefix = "";
    }
    try {
      // Files share allStrings in argument order, so keys from earlier files count as dupes later;
      // an exception stops the remaining files.
      for (int i = 2; i < args.length; i++) {
        String f = args[i];
        MakeResStrings mrs = new MakeResStrings(f, resFile, resClassCall);
        mrs.processFile();
      }
    } catch (Exception ex) {
      ex.printStackTrace(out);
    }
  }
}
