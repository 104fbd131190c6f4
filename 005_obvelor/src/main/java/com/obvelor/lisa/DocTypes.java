package com.obvelor.lisa;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constant strings with mapping of xml document name to the displayed document type.
 */

public class DocTypes {
	public static final  String		TESTDOCTYPE = "Test Case";
	public static final  String		RUNDOCTYPE = "Run";
	public static final  String		SUITEDOCTYPE = "Suite";
	public static final  String		AUDITDOCTYPE = "Audit";
	//root (DOM document element node name tag) : display type name
	public static  			  String[][]		nodeNameTypeMap = {
											{"TestCase", "Test Case"},
											{"Run", "Run"},
											{"Suite", "Suite"},
											{"TestAudit", "Audit"}
											};
	public static final  String		UNKNOWN_TYPE_NAME = "Unknown";
	
	/**
	 * @return an error message saying the document is not of the expected type
	 * and naming the type it actually is.
	 * @param doc the document referenced
	 * @param expectedType the type of document the procedure wants.
	 */
	public static String getWrongTypeMsg(Document doc, String expectedType) {
		String		actType = getDocumentType(doc);
		StringBuffer	msg = new StringBuffer();
		// Example: expecting "Run" on an audit document gives "This is not a Run.  It is an Audit
		// document."
		msg.append("This is not ").append(getAnFor(expectedType)).append(" ").append(expectedType).append(".  ");
		msg.append("It is ").append(getAnFor(actType)).append(" ").append(actType).append(" document.");
		return msg.toString();
	}
	/**
	 * Picks the article from the first letter only, so the word must be non-empty; "Audit" gets
	 * "an", "Run" gets "a".
	 */
	private static String getAnFor(String word) {
		char	ch = Character.toUpperCase(word.charAt(0));
		if (ch == 'A' || ch == 'E' || ch == 'I' || ch == 'O' || ch == 'U') return "an";
		return "a";
	}
	
	/**
	 * @return the display string for the document type (i.e. Test Case, Run, Suite)
	 * based on the document root.  Returns "Unknown" if the root doesn't match.
	 */
	public static String getDocumentType(Document doc) {
		String		nn = doc.getDocumentElement().getNodeName();
		if (nn == null) return UNKNOWN_TYPE_NAME;
		
		// The first entry whose root name matches wins; the match is case-sensitive.
		for (int i = 0; i < nodeNameTypeMap.length; i++) {
			String[]	docname = nodeNameTypeMap[i];
			if (docname[0].equals(nn)) return docname[1];
		}
		return UNKNOWN_TYPE_NAME;
	}
	/**
	 * Any failure, such as a null document or a missing root element, yields false instead of an
	 * exception.
	 */
	public static boolean isValidTestCaseDoc(Document doc) {
		try{
			String s = doc.getDocumentElement().getNodeName();
			return s.equals("TestCase");
		}catch(Throwable tw){
			return false;
		}
	}
	public static boolean isValidRunDoc(Document doc){
		try{
			return doc.getDocumentElement().getNodeName().equals("Run");
		}catch(Throwable tw){
			return false;
		}
	}

	public static boolean isThisASuiteDoc(Document doc){
		try{
			Element docEl = doc.getDocumentElement();
			// Compares against the display constant, which here equals the "Suite" root name.
			return DocTypes.SUITEDOCTYPE.equals(docEl.getNodeName());
		}catch(Throwable tw){
			return false;
		}
	}

	public static boolean isValidAuditDoc(Document doc) {
		try{
			return doc.getDocumentElement().getNodeName().equals("TestAudit");
		}catch(Throwable tw){
			return false;
		}
	}

}
