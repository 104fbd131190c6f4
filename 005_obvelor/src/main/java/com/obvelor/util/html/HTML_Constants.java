package com.obvelor.util.html;

/**
 * HTML Constants for use with the HTML tree node naming
 */
public class HTML_Constants {

	/**
	 * No instances are made; only the static names are used.
	 */
	private HTML_Constants() {}

	/**
	 * Values are upper-case, matching the upper-cased tag names in tree labels; the renderer
	 * compares a node name with "HTML" ignoring case.
	 */
	public static String html = "HTML";
	public static String comment = "COMMENT";

	//<FRAMESET>
	public static String frameset = "FRAMESET";
	public static String frame = "FRAME";

	//not displayed if browser supports frames
	public static String noframes = "NOFRAMES";

	//HEAD ELEMENTS
	public static String head = "HEAD";

	public static String base = "BASE";

	public static String basefont = "BASEFONT";

	public static String isindex = "ISINDEX";

	public static String link = "LINK";

	public static String meta = "META";

	public static String nextid = "NEXTID";
	public static String title = "TITLE";

	// (IN HTML DOCUMENTS)
	public static String a = "A";
	public static String address = "ADDRESS";
	public static String blockquote = "BLOCKQUOTE";
	public static String br = "BR";
	public static String center = "CENTER";
	public static String div = "DIV";
	public static String font = "FONT";
	public static String h = "H";  //h1,h2,h3,... etc
	public static String listing = "LISTING";
	public static String nobr = "NOBR";
	public static String p = "P";
	public static String plaintext = "PLAINTEXT";
	public static String pre = "PRE";
	public static String wbr = "WBR";
	public static String xmp = "XMP";


	//CHARACTER FORMATTING
	// (IN HTML DOCUMENTS)
	public static String b = "B";
	public static String big = "BIG";
	public static String blink = "BLINK";
	public static String i = "I";
	public static String small = "SMALL";
	public static String strike = "STRIKE";
	public static String sub = "SUB";
	public static String sup = "SUP";
	public static String tt = "TT";

	//PHYSICAL FORMATTING
	// (IN HTML DOCUMENTS)
	public static String cite = "CITE";
	public static String code = "CODE";
	public static String dfn = "DFN";
	public static String em = "EM";
	public static String kbd = "KBD";
	public static String samp = "SAMP";
	public static String strong = "STRONG";
	public static String vari = "VAR";

	//LISTS
	// (IN HTML DOCUMENTS)
	public static String dl = "DL";
	public static String dt = "DT";
	public static String dd = "DD";
	public static String dir = "DIR";
	public static String li = "LI";
	public static String menu = "MENU";
	public static String ol = "OL";
	public static String ul = "UL";

	//FORMS
	// (IN HTML DOCUMENTS)
	public static String form = "FORM";
	public static String input = "INPUT";
	// (IN FORM TAG)
	public static String select = "SELECT";
	/**
	 * SELECT, OPTION and TEXTAREA are separate elements nested in a form, not INPUT types.
	 */
	public static String option = "OPTION";
	public static String textarea = "TEXTAREA";
	//INPUT TAG TYPES
	public static String text = "TEXT";
	/**
	 * RADIO through IMAGE, together with TEXT before them, are values of an INPUT tag's TYPE
	 * attribute, not element names.
	 */
	public static String radio = "RADIO";
	public static String checkbox = "CHECKBOX";
	public static String hidden = "HIDDEN";
	public static String submit = "SUBMIT";
	public static String button = "BUTTON";
	public static String image = "IMAGE";

	//TABLES
	// (IN HTML DOCUMENTS)
	public static String table = "TABLE";
	// (IN TABLE TAG)
	public static String caption = "CAPTION";
	/**
	 * TR, TD and TH appear inside TABLE.
	 */
	public static String tr = "TR";
	public static String td = "TD";
	public static String th = "TH";


	//APPLET OBJECT
	// (IN HTML DOCUMENT)
	public static String applet = "APPLET";
	/**
	 * PARAM appears inside APPLET.
	 */
	public static String param = "PARAM";

	//BACKGROUND SOUND
	// (IN HTML DOCUMENTS)
	public static String bgsound = "BGSOUND";

	//HTML ELEMENTS
	// (IN HTML DOCUMENTS)
	public static String hr = "HR";
	public static String img = "IMG";
	public static String map = "MAP";
	/**
	 * AREA appears inside MAP.
	 */
	public static String area = "AREA";

	public static String marquee = "MARQUEE";

	//BODY TAG
	// (WITHIN HTML DOCUMENTS BODY TAG)
	public static String body = "BODY";
}
