/*
 * Implements Hamcrest matchers over java.nio Path values, with one static factory per check. Each
 * factory wraps an Operation constant that holds the check's description, its failure wording and
 * a Checker that runs the filesystem test, and matchesSafely passes the actual path and any
 * expected path to it. Checks that compare against an expected path name it in the mismatch text.
 * An IOException during a check is rethrown unchecked, so an unreadable path ends the assertion
 * with an error rather than a plain mismatch.
 */
package com.obvelor.util.test.matchers;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.obvelor.util.Base64;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Ignore;

@Ignore("This is a hamcrest matcher implementation, not a test")
public class PathMatchers extends TypeSafeMatcher<Path>
{
  /**
   * Only these operations use the expected path, so only they append it to the mismatch
   * description; the other factories leave expected null.
   */
  private static final Set<Operation> requiresExpected = Collections.unmodifiableSet(Sets.newHashSet(Operation.EQUAL,
      Operation.SAME, Operation.BYTES_EQUAL));
  private Operation operation;
  private Path expected;

  private PathMatchers(Operation operation)
  {
    this(operation, null);
  }

  private PathMatchers(Operation operation, Path expected)
  {
    this.operation = operation;
    this.expected = expected;
  }

  @Override
  protected boolean matchesSafely(Path actual)
  {
    try
    {
      return this.operation.check(actual, this.expected);
    }
    catch (IOException e)
    {
      // Matcher.matches cannot throw checked exceptions, so the IOException is wrapped and kept as
      // the cause.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  protected void describeMismatchSafely(Path actual, Description mismatchDescription)
  {
    // Yields text such as "<actual> does not exist", or for comparisons "<actual> is not equal to
    // <expected>".
    mismatchDescription.appendValue(actual).appendText(" " + this.operation.getFailureMsg());
    if (PathMatchers.requiresExpected.contains(this.operation))
    {
      mismatchDescription.appendText(" ").appendValue(this.expected);
    }
  }

  @Override
  public void describeTo(Description description)
  {
    description.appendText(this.operation.getDescription());
  }

  public static Matcher<Path> exists()
  {
    return new PathMatchers(Operation.EXISTS);
  }

  public static Matcher<Path> equalToPath(Path expected)
  {
    return new PathMatchers(Operation.EQUAL, expected);
  }

  public static Matcher<Path> sameAs(Path expected)
  {
    return new PathMatchers(Operation.SAME, expected);
  }

  public static Matcher<Path> sameBytesAs(Path expected)
  {
    return new PathMatchers(Operation.BYTES_EQUAL, expected);
  }

  public static Matcher<Path> file()
  {
    return new PathMatchers(Operation.IS_FILE);
  }

  public static Matcher<Path> directory()
  {
    return new PathMatchers(Operation.IS_DIR);
  }

  public static Matcher<Path> empty()
  {
    return new PathMatchers(Operation.EMPTY);
  }

  private static enum Operation
  {
    EXISTS("path exists", "does not exist", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected)
      {
        return Files.exists(actual);
      }
    }),
    EQUAL("paths are equal", "is not equal to", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected)
      {
        Preconditions.checkNotNull(expected, "expected should not be null");
        // Path.equals compares path text without touching the filesystem, so a/b and a/./b do not
        // match.
        return expected.equals(actual);
      }
    }),
    SAME("paths reference same file", "does not reference the same file as", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected) throws IOException
      {
        Preconditions.checkNotNull(expected, "expected should not be null");
        // isSameFile returns true for equal paths without filesystem access; otherwise both files
        // are checked, and a missing one raises IOException.
        return Files.isSameFile(expected, actual);
      }
    }),
    BYTES_EQUAL("files contain the same bytes", "does not contain the same bytes as", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected) throws IOException
      {
        Preconditions.checkNotNull(expected, "expected should not be null");
        // Both files are read fully into memory, and because Base64 encoding is one-to-one the
        // strings are equal exactly when the bytes are, so two files that differ only in their
        // last byte never match.
        byte[] expectedBytes = Files.readAllBytes(expected);
        byte[] actualBytes = Files.readAllBytes(actual);
        // compare the base64 forms of both files
        String b64Expected = Base64.encodeBytes(expectedBytes);
        String b64Actual = Base64.encodeBytes(actualBytes);
        return b64Expected.equals(b64Actual);
      }
    }),
    IS_FILE("path is a normal file", "is not a normal file", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected)
      {
        return Files.isRegularFile(actual);
      }
    }),
    IS_DIR("path is a directory", "is not a directory", new Checker()
    {
      @Override
      public boolean check(Path actual, Path expected)
      {
        return Files.isDirectory(actual);
      }
    }),
    EMPTY("file or directory pointed to by path is empty", "is not empty or is not a regular file or directory",
        new Checker()
        {
          @Override
          public boolean check(Path actual, Path expected) throws IOException
          {
            // A regular file matches only at size zero and a directory only with no entries; a
            // missing path or any other kind of file gives false rather than an error.
            if (Files.isRegularFile(actual))
            {
              return Files.size(actual) == 0l;
            }
            else if (Files.isDirectory(actual))
            {
              return checkDirForEmpty(actual);
            }
            else
            {
              return false;
            }
          }

          private boolean checkDirForEmpty(Path actual) throws IOException
          {
            boolean foundAnything = false;
            // Only the first entry is requested, so a large directory is not listed in full, and
            // try-with-resources closes the stream either way.
            try (DirectoryStream<Path> pathList = Files.newDirectoryStream(actual))
            {
              if (pathList.iterator().hasNext())
              {
                foundAnything = true;
              }
            }
            return !foundAnything;
          }
        });

    private String description;
    private String failureMsg;
    private Checker checker;

    private Operation(String description, String failureMsg, Checker checker)
    {
      this.description = description;
      this.failureMsg = failureMsg;
      this.checker = checker;
    }

    String getDescription()
    {
      return this.description;
    }

    String getFailureMsg()
    {
      return this.failureMsg;
    }

    boolean check(Path actual, Path expected) throws IOException
    {
      return this.checker.check(actual, expected);
    }
  }

  private static interface Checker
  {
    boolean check(Path actual, Path expected) throws IOException;
  }
}
