package com.obvelor.util.javadoc;

import com.obvelor.util.Dependencies;
import com.obvelor.util.StrUtil;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.directorywalker.DirectoryScanner;
import com.thoughtworks.qdox.directorywalker.FileVisitor;
import com.thoughtworks.qdox.directorywalker.SuffixFilter;
import com.thoughtworks.qdox.model.AbstractInheritableJavaEntity;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;

/**
 * Holds javadoc information about a class.  You can get class and method javadoc and parameter information
 * through this class.
 */
public class ClassDoc {
	private static Category cat = Category.getInstance("com.obvelor.lisa.util.javadoc.ClassDoc");

	// QDox Javadoc database
	private static JavaDocBuilder builder = null;

	// Info about this class.
	private JavaClass classInfo;



	/**
	 * Initialize using this source tree or these File specs.
	 * Without calling this, only java class info will be supplied.  If you want to get the parameter
	 * names for a method or javadoc information for a method or class, you need to initialize it with
	 * either jar or zip files of source code or a directory with source folders/files.
	 *
	 * @param paths Paths to jar/zip files or root dirs of source listings.
	 */
	public static void initialize(String[] paths) {

		// Start a new Javadoc.
		builder = new JavaDocBuilder();
		// This runs before the empty-path return, so compiled classes from the Dependencies loader
		// can be resolved even without source paths.
		builder.getClassLibrary().addClassLoader(Dependencies.getClassLoader());

		// With null or no paths the builder has class-loader information only: no comments, tags
		// or source parameter names.
		if ((paths == null) || (paths.length == 0)) {
			return;
		}

    // Add a zip file or a directory.
    for (int i = 0; i < paths.length; i++) {
      String path = paths[i];
      File f = new File(path);
      // Anything that isn't a directory is opened as a zip or jar archive. A missing or unreadable
      // path only logs at debug level in addSourceFile.
      if (f.isDirectory()) {
        addSourceTree(f);
      } else {
        addSourceFile(f);
      }
    }
	}

	// Add a source zip file.
	private static void addSourceFile(File file) {
		ZipFile zfile = null;
		ZipInputStream zis = null;
		try {
		    // The archive is opened twice. The ZipInputStream walks the entries, and the ZipFile
		    // supplies each entry's own stream.
		    zfile = new ZipFile(file);
			FileInputStream fis = new FileInputStream(file);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String fname = StrUtil.safeString(entry.getName());
				// Only .java entries are parsed. Other files in the archive are skipped.
				if (!fname.endsWith(".java")) {
					continue;
				}
				InputStream is = null;
				try {
					is = zfile.getInputStream(entry);
					InputStreamReader r = new InputStreamReader(is);
					builder.addSource(r);
				} catch (Throwable tw) {
					cat.debug("Couldn't parse: " + fname, tw);
				} finally {
          if (is != null) {
		    is.close();
          }
				}
			}

		} catch (Exception e) {
			cat.debug("Could not add: " + file.toString(), e);
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (zfile != null) {
					zfile.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private static void addSourceTree(File file) {
		long s = System.currentTimeMillis();
		DirectoryScanner scanner = new DirectoryScanner(file);
		scanner.addFilter(new SuffixFilter(".java"));
		// Each .java file under the tree is parsed on its own, so a parse failure skips just that
		// file.
		scanner.scan(new FileVisitor() { public void visitFile(File currentFile) {
			try {
				builder.addSource(currentFile);
			} catch (Throwable e) {
				cat.debug("Parse Error on : " + currentFile.getName(), e);
				System.out.println("Could not parse: " + currentFile.getName());
			}
		}});
		long e = System.currentTimeMillis() - s;
		cat.debug("Parse took " + e);
	}

	/**
	 * Initialization is lazy with no paths, so callers always get a builder, but it has
	 * class-loader information only.
	 */
	static JavaDocBuilder getBuilder() {
		if (builder == null) {
			initialize(null);
		}
		return builder;
	}

	/**
	 * Get an object that you can query for documentation for the specified class.
	 * If ClassDoc.initialize was not called, the only parts of the interface that will be useful
	 * are getFullName and getShortName.
	 *
	 * @param clazz Class to document.
	 * @see initialize
	 */
	public ClassDoc(Class clazz) {
		if (builder == null) {
			initialize(null);
		}

        // The builder is keyed by class name, so a generated proxy is swapped for one of its
        // interfaces before the lookup.
        clazz = JavaDocUtils.translateGeneratedProxy(clazz);
        classInfo = builder.getClassByName(clazz.getName());
	}

  /**
   * Get the short name of the class being documented.
   *
   * @return Short name of the class being documented.
   */
	public String getShortName() {return classInfo.getName();}

  /**
   * Get the full name of the class being documented.
   *
   * @return Full name of the class being documented.
   */
	public String getFullName() {return classInfo.getFullyQualifiedName();}


  /**
   * Get the methods for the class being documented.
   *
   * @return The methods for the class in a MethodDoc array.
   */
	public MethodDoc[] getMethods() {
		// Builds one MethodDoc per QDox method, in the same order.
		JavaMethod[] methods = classInfo.getMethods();
		MethodDoc[] mdocs = new MethodDoc[methods.length];

		for (int i = 0; i < methods.length; i++) {
			JavaMethod method = methods[i];
			mdocs[i] = new MethodDoc(method);
		}
		return mdocs;
	}

  /**
   * Get the short Java documentation for the class being documented.
   *
   * @return The first part of the javadoc for the class.
   */
	public String getShortDoc() {return classInfo.getComment();}


  /**
   * Get the complete class doc string in HTML
   *
   * @return HTML marked up documentation for the class (complete).
   */
	public String getFullJavaDocHTML() {
		return genFullJavaDocHTML(classInfo, classInfo.getFullyQualifiedName());
	}

	// QDox support method.
	JavaClass getJavaClass() {return classInfo;}




	// Generic util for generating html javadoc.
	static String genFullJavaDocHTML(AbstractInheritableJavaEntity info, String title) {
		// Output has the entity name, then the title, then the comment if present, then a
		// two-column tag table. The table is written only when there is at least one tag.
		StringBuffer jdoc = new StringBuffer(512);
		jdoc.append("<html><body><p><b>").append(info.getName()).append("</b></p>");
		jdoc.append("<p>").append(title).append("</p>");
		String comment = info.getComment();
		if (comment != null) {
			jdoc.append("<p>").append(comment).append("</p>");
		}

		DocletTag[] tags = info.getTags();
		if (tags != null) {
			if (tags.length > 0) {
				jdoc.append("<table cols=2>");
			}
			for (int i = 0; i < tags.length; i++) {
				DocletTag tag = tags[i];
				jdoc.append("<tr>");

				jdoc.append("<td>").append(tag.getName()).append("</td>");
				jdoc.append("<td>").append(tag.getValue()).append("</td>");
				jdoc.append("</tr>");
			}
			if (tags.length > 0) {
				jdoc.append("</table>");
			}
		}
		jdoc.append("</body></html>");
		String s = jdoc.toString();
		return s;
	}

  public static void main(String[] args) {
    initialize(new String[] {"/home/devuser/projects/misc/itko-util/src"});
    PrintStream ps = System.out;

    // Documents StrUtil unless exactly one class name is given and it loads.
    Class clazz = StrUtil.class;
    if (args.length == 1) {
      try {
        clazz = Class.forName(args[0]);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    ClassDoc cd = new ClassDoc(clazz);
    ps.println(cd.getFullJavaDocHTML());
    MethodDoc[] mdocs = cd.getMethods();
    for (int i = 0; i < mdocs.length; i++) {
      MethodDoc mdoc = mdocs[i];
      ps.println(mdoc.getFullJavaDocHTML());
      for (int index = 0; index < mdoc.getNumParams(); index++) {
        String pname = mdoc.getParamName(index);
        String type = mdoc.getParamType(index);
        String doc = mdoc.getParamDoc(pname);
        ps.println("Param " + type + " " + pname + " doc is " + doc);
      }
    }
  }
}
