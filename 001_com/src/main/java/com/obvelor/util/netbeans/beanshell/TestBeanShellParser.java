/*
 * Checks convertLineNumberToStartIndex by hand. Each line prints the expected start index, then a
 * colon, then the actual result, so a mismatch shows up when the two numbers differ. No assertion
 * fails the run.
 */
package com.obvelor.util.netbeans.beanshell;

public class TestBeanShellParser {

    public void testConvertLineNumberToStartIndex()
	throws Exception {
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, ""));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(2, ""));
        // Case where new lines are just new feed.
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\n"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\n"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\n"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\nT"));
        System.out.println("5: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\nT"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\nT"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\nTest"));
        System.out.println("5: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\nTest"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\nTest"));

        // Case where new lines are carriage return with new feed.
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\r\n"));
        // A trailing "\r\n" starts no new line, because the converter only counts it when a
        // character exists at index 6.
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\r\n"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\r\n"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\r\nT"));
        System.out.println("6: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\r\nT"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\r\nT"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(1, "Test\r\nTest"));
        System.out.println("6: " + BeanShellParser.convertLineNumberToStartIndex(2, "Test\r\nTest"));
        System.out.println("0: " + BeanShellParser.convertLineNumberToStartIndex(3, "Test\r\nTest"));
	}
	
	/**
	 * Runs the checks from the command line without a test framework.
	 */
	public static void main(String[] args)
	throws Exception {
		TestBeanShellParser test = new TestBeanShellParser();
		test.testConvertLineNumberToStartIndex();
	}
}
