/*
 * Keeps a process-wide light/dark flag, switches the Swing look and feel to match it, and hands
 * out colors chosen by that flag. setDark and setLight set the flag first and only then try to
 * install a look and feel, so isDarkTheme and every color getter follow the last call even when
 * installing fails. getColors fills two key-to-color tables once, on its first call, and
 * afterwards returns whichever table the flag selects; getColor is a lookup in that table. Entries
 * read from UIManager are fixed at that first call, so the look and feel installed then decides
 * them for both tables.
 */
package com.ca.l2w;

import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.Utilities;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages the light/dark theme toggle. Also serves as common location to store common theme-based colors.
 * 
 */

public class LAFUtil {
	private static final Log log = LogFactory.getLog(LAFUtil.class);

	/**
	 * Returned by getActiveTextFg while the flag is dark, and by getActiveTextFgDark in either
	 * theme.
	 */
	private static final Color ACTIVE_TEXT_FG_DARK = new Color(244, 156, 59);
	private static final Color ACTIVE_TEXT_FG_LIGHT = new Color(236, 93, 66);

	public static final Color EDITOR_BG_DARK = new Color(27, 27, 27);
	public static final Color EDITOR_BG = Color.white;

	/**
	 * One-way flag: setL2W sets it and nothing here clears it.
	 */
	private static boolean l2w = false;

	/**
	 * Used for all four Darcula button gradient entries in setDark.
	 */
	public static final Color BUTTON_GRAY = new Color(90, 90, 90);


	public static final Color LIGHT_BACKGROUND = new Color(240, 240, 240);
	public static final Color LIGHT_FOREGROUND = new Color(224, 224, 224);

	/**
	 * Yeah, like 'active' is the color of hyperlinks and stuff that pop
	 */
	public static Color getActiveTextFg() {
		// Chosen on every call, so a caller that keeps the result keeps the old color after the
		// theme flips.
		return isDarkTheme() ? ACTIVE_TEXT_FG_DARK : ACTIVE_TEXT_FG_LIGHT;
	}
	
	public static Color getActiveTextFgDark() {
		return ACTIVE_TEXT_FG_DARK;
	}

	/**
	 * Reads Panel.background from the installed look and feel on each call and darkens it with
	 * Color.darker, which scales each channel by 0.7 and truncates: a 60,63,65 background gives
	 * 42,44,45. If the look and feel has no Panel.background, getColor returns null and darker()
	 * throws NullPointerException.
	 */
	public static Color getSeparatorColor() {
		//  Similar in Dark Mode & Light Mode
		return isDarkTheme() ? UIManager.getColor("Panel.background").darker() : UIManager.getColor("Panel.background").darker();		
	}
	
	public static Color getLightSeparatorColor() {
		// Dark theme uses the panel foreground unchanged; light theme brightens it, dividing each
		// nonzero channel by 0.7 and capping at 255.
		return isDarkTheme() ? UIManager.getColor("Panel.foreground") : UIManager.getColor("Panel.foreground").brighter();		
	}

	/**
	 * Starts false, so until setDark is called every getter returns the light values.
	 */
	private static boolean dark = false;

	/**
	 * The Metal theme as it was before setDark, which Darcula replaces with its own; setLight puts it back.
	 */
	private static final MetalTheme LIGHT_THEME = MetalLookAndFeel.getCurrentTheme();

	/**
	 * Constants used to lookup in getColor(String). (Those that aren't natively
	 * known to the UIManager).
	 */
	public static final String GENERAL_THEME_START = "generalThemeStart";
	public static final String GENERAL_THEME_END = "generalThemeEnd";
	public static final String GENERAL_THEME_STRIPE = "generalThemeStripe";
	
	public static final String TITLE_PANEL_TITLE = "TITLE_PANEL_TITLE";

	public static final String HTTP_VERB_GET = "HTTP_VERB_GET";
	public static final String HTTP_VERB_POST = "HTTP_VERB_POST";
	public static final String HTTP_VERB_PUT = "HTTP_VERB_PUT";
	public static final String HTTP_VERB_DEL = "HTTP_VERB_DEL";
	public static final String HTTP_VERB_HEAD = "HTTP_VERB_HEAD";
	public static final String HTTP_VERB_OPT = "HTTP_VERB_OPT";
	public static final String HTTP_VERB_TRACE = "HTTP_VERB_TRACE";
	public static final String HTTP_VERB_CONN = "HTTP_VERB_CONN";
	public static final String HTTP_VERB_PATCH = "HTTP_VERB_PATCH";
	public static final String HTTP_VERB_SOAP = "HTTP_VERB_SOAP";

	public static final String LABEL_FOREGROUND = "LABEL_FOREGROUND";
	public static final String PANEL_BACKGROUND = "PANEL_BACKGROUND";
	public static final String ACTIVE_BACKGROUND = "ACTIVE_BACKGROUND";

	public static final String PROJECT_LIST_BACKGROUND = "PROJECT_LIST_BACKGROUND";
	public static final String PROJECT_LIST_FOREGROUND = "PROJECT_LIST_FOREGROUND";
	public static final String PROJECT_LIST_FOREGROUND_HIGHLIGHT = "PROJECT_LIST_FOREGROUND_HIGHLIGHT";
	public static final String PROJECT_LIST_BACKGROUND_HIGHLIGHT = "PROJECT_LIST_BACKGROUND_HIGHLIGHT";
	public static final String PROJECT_LIST_CIRCLE_ICON = "PROJECT_LIST_CIRCLE_ICON";

	public static final String BUNDLE_LIST_BACKGROUND = "BUNDLE_LIST_BACKGROUND";
	public static final String BUNDLE_LIST_FOREGROUND = "BUNDLE_LIST_FOREGROUND";
	public static final String BUNDLE_LIST_FOREGROUND_HIGHLIGHT = "BUNDLE_LIST_FOREGROUND_HIGHLIGHT";
	public static final String BUNDLE_LIST_BACKGROUND_HIGHLIGHT = "BUNDLE_LIST_BACKGROUND_HIGHLIGHT";
	public static final String BUNDLE_LIST_CIRCLE_ICON = "BUNDLE_LIST_CIRCLE_ICON";

	public static final String BLUE_BUTTON_FOREGROUND = "BLUE_BUTTON_FOREGROUND";
	public static final String BLUE_BUTTON_BACKGROUND = "BLUE_BUTTON_BACKGROUND";

	//three-dee buttons
	public static final String PLAIN_BUTTON_FOREGROUND = "PLAIN_BUTTON_FOREGROUND";
	public static final String PLAIN_BUTTON_BACKGROUND = "PLAIN_BUTTON_BACKGROUND";

	public static final String GREY_BUTTON_FOREGROUND = "GREY_BUTTON_FOREGROUND";
	public static final String GREY_BUTTON_BACKGROUND = "GREY_BUTTON_BACKGROUND";

	public static final String TRANSACTIONS_TREE_FOREGROUND = "TRANSACTIONS_TREE_FOREGROUND";

	/**
	 * Only components created or updated after this call show the new look and feel, since
	 * setLookAndFeel does not repaint existing component trees.
	 */
	public static void setDark() {
		dark = true;
		log.debug("Setting Dark Theme");
		try {
			if (OSUtils.isUnix() && !OSUtils.isOSX()) {
				UIManager.getFont("Label.font");
			}
			// Loaded by class name, so a missing Darcula library shows up as
			// ClassNotFoundException in the catch below rather than at compile time.
			UIManager.setLookAndFeel("com.bulenkov.darcula.DarculaLaf");
			
			// Use plain gray for the Darcula button gradients
			UIManager.put("Button.darcula.color1", BUTTON_GRAY);
			UIManager.put("Button.darcula.color2", BUTTON_GRAY);
			
			UIManager.put("Button.darcula.selection.color2", BUTTON_GRAY);
			UIManager.put("Button.darcula.selection.color1", BUTTON_GRAY);
			

		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException e) {
			// The flag was already set to dark, so after this failure isDarkTheme reports dark
			// while the previous look and feel stays installed.
			System.err.println("Unable to load dark laf");
			e.printStackTrace();
		}
	}

	/**
	 * Only Windows and Linux install a look and feel here; on any other platform this call changes
	 * just the flag and the log.
	 */
	public static void setLight() {
		dark = false;
		log.debug("Setting Light Theme");
		try {
			if (OSUtils.isUnix() && !OSUtils.isOSX()) {				
				UIManager.getFont("Label.font");
			}
			
			if (Utilities.isWindows()) {
				log.debug("Setting Light Theme - WindowsLookAndFeel");
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} else if (Utilities.isLinux()) {
				log.debug("Setting Light Theme - CrossPlatformLookAndFeelClassName");
				// Must come before setLookAndFeel, because Metal reads its current theme while
				// installing its defaults.
				MetalLookAndFeel.setCurrentTheme(LIGHT_THEME);
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}


		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException e) {
			System.err.println("Unable to load dark laf");
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-private and one-way; there is no call to reset the flag.
	 */
	static void setL2W() {
		l2w = true;
	}
	
	public static boolean isL2w() {
		return l2w;
	}

	public static boolean isDarkTheme() {
		return dark;
	}

	public static boolean isLightTheme() {
		return !dark;
	}

	/**
	 * Both tables start empty and are filled together by the first getColors call; they are then
	 * reused for the life of the process.
	 */
	private static Map<String, Color> darkThemeColors = new HashMap<String, Color>();
	private static Map<String, Color> lightThemeColors = new HashMap<String, Color>();

	public static Map<String, Color> getColors() {

		// An empty table is the only trigger for filling it. If a UIManager lookup below returns
		// null, darker() throws after earlier entries are in, and later calls see a non-empty
		// table and skip the rest.
		if (darkThemeColors.isEmpty()) {
			darkThemeColors.put(GENERAL_THEME_START, new Color(50, 53, 55));
			darkThemeColors.put(GENERAL_THEME_END, new Color(65, 68, 70));
			darkThemeColors.put(GENERAL_THEME_STRIPE, new Color(70, 73, 75));
			darkThemeColors.put(TITLE_PANEL_TITLE, Color.white);

			darkThemeColors.put(HTTP_VERB_GET, new Color(126, 211, 32));
			darkThemeColors.put(HTTP_VERB_POST, new Color(245, 166, 35));
			darkThemeColors.put(HTTP_VERB_PUT, new Color(74, 144, 225));
			darkThemeColors.put(HTTP_VERB_DEL, new Color(238, 75, 72));
			darkThemeColors.put(HTTP_VERB_HEAD, new Color(0,255,255));
			// The cast truncates: 255 * 0.675 = 172.125, so OPTIONS, TRACE, CONNECT and PATCH all
			// get gray 172,172,172.
			darkThemeColors.put(HTTP_VERB_OPT, new Color((int) (255 * 0.675), (int) (255 * 0.675), (int) (255 * 0.675)));
			darkThemeColors.put(HTTP_VERB_TRACE, new Color((int) (255 * 0.675), (int) (255 * 0.675), (int) (255 * 0.675)));
			darkThemeColors.put(HTTP_VERB_CONN, new Color((int) (255 * 0.675), (int) (255 * 0.675), (int) (255 * 0.675)));
			darkThemeColors.put(HTTP_VERB_PATCH, new Color((int) (255 * 0.675), (int) (255 * 0.675), (int) (255 * 0.675)));
			darkThemeColors.put(HTTP_VERB_SOAP, new Color(167, 167, 255));

			// Taken from the look and feel installed at the first getColors call, not when the
			// theme later changes.
			darkThemeColors.put(LABEL_FOREGROUND, UIManager.getColor("Label.foreground").darker());
			darkThemeColors.put(PANEL_BACKGROUND, UIManager.getColor("Panel.background").darker());
			
			
			darkThemeColors.put(PROJECT_LIST_BACKGROUND, new Color(49, 54, 58));
			darkThemeColors.put(PROJECT_LIST_FOREGROUND, new Color(187, 187, 187));
			darkThemeColors.put(PROJECT_LIST_FOREGROUND_HIGHLIGHT, Color.white);
			darkThemeColors.put(PROJECT_LIST_BACKGROUND_HIGHLIGHT, UIManager.getColor("Panel.background"));
			darkThemeColors.put(PROJECT_LIST_CIRCLE_ICON, new Color(252, 140, 141));

			darkThemeColors.put(BUNDLE_LIST_BACKGROUND, new Color(49, 54, 58));
			// darker() turns 187 into (int) 130.9 = 130 per channel.
			darkThemeColors.put(BUNDLE_LIST_FOREGROUND, new Color(187, 187, 187).darker());
			darkThemeColors.put(BUNDLE_LIST_FOREGROUND_HIGHLIGHT, Color.white);
			darkThemeColors.put(BUNDLE_LIST_BACKGROUND_HIGHLIGHT, new Color(60, 63, 65));
			darkThemeColors.put(BUNDLE_LIST_CIRCLE_ICON, new Color(252, 140, 141));


			// brighter() turns GRAY's 128 into (int) (128 / 0.7) = 182 per channel.
			darkThemeColors.put(BLUE_BUTTON_FOREGROUND, Color.GRAY.brighter());
			darkThemeColors.put(BLUE_BUTTON_BACKGROUND, new Color(11, 82, 154));

			darkThemeColors.put(TRANSACTIONS_TREE_FOREGROUND, new Color(187, 187, 187));
			
			//3D-ee buttons
			darkThemeColors.put(PLAIN_BUTTON_FOREGROUND, new Color(192, 192, 192));
			darkThemeColors.put(PLAIN_BUTTON_BACKGROUND, new Color(131, 131, 131));

			darkThemeColors.put(GREY_BUTTON_FOREGROUND, new Color(192, 192, 192));
			darkThemeColors.put(GREY_BUTTON_BACKGROUND, new Color(119, 119, 119));
	
	
			// These keys are declared further down, but as compile-time string constants they are
			// usable here regardless of order. Color.decode parses a hex string and throws
			// NumberFormatException on bad input.
			darkThemeColors.put(REGISTRY_DISCONNECTED_FOREGROUND, Color.decode("#66CCFF"));
			darkThemeColors.put(REGISTRY_CONNECTED_FOREGROUND, Color.green);
			
			darkThemeColors.put(ORANGE_BUTTON_BACKGROUND, new Color(181, 78, 9));
			darkThemeColors.put(ORANGE_BUTTON_FOREGROUND, new Color(247, 247, 247));
		}

		if (lightThemeColors.isEmpty()) {
			lightThemeColors.put(GENERAL_THEME_START, new Color(154, 154, 154));
			lightThemeColors.put(GENERAL_THEME_END, new Color(180, 180, 180));
			lightThemeColors.put(GENERAL_THEME_STRIPE, new Color(200, 200, 200));
			lightThemeColors.put(TITLE_PANEL_TITLE, Color.DARK_GRAY);

			lightThemeColors.put(HTTP_VERB_GET, new Color(108, 191, 32));
			lightThemeColors.put(HTTP_VERB_POST, new Color(234, 154, 35));
			lightThemeColors.put(HTTP_VERB_PUT, new Color(73, 132, 212));
			lightThemeColors.put(HTTP_VERB_DEL, new Color(226, 76, 73));
			lightThemeColors.put(HTTP_VERB_HEAD, new Color(0, 203, 203));
			// 255 * 0.573 = 146.115, truncated to 146 for each channel.
			lightThemeColors.put(HTTP_VERB_OPT, new Color((int) (255 * 0.573), (int) (255 * 0.573), (int) (255 * 0.573)));
			lightThemeColors.put(HTTP_VERB_TRACE, new Color((int) (255 * 0.573), (int) (255 * 0.573), (int) (255 * 0.573)));
			lightThemeColors.put(HTTP_VERB_CONN, new Color((int) (255 * 0.573), (int) (255 * 0.573), (int) (255 * 0.573)));
			lightThemeColors.put(HTTP_VERB_PATCH, new Color((int) (255 * 0.573), (int) (255 * 0.573), (int) (255 * 0.573)));
			// Gives 131,131,218: 255 * 0.514 = 131.07 and 255 * 0.855 = 218.025, both truncated.
			lightThemeColors.put(HTTP_VERB_SOAP, new Color((int) (255 * 0.514), (int) (255 * 0.514), (int) (255 * 0.855)));

			lightThemeColors.put(LABEL_FOREGROUND, UIManager.getColor("Label.foreground").darker());
			// Brightened here but darkened in the dark table, from the same UIManager value.
			lightThemeColors.put(PANEL_BACKGROUND, UIManager.getColor("Panel.background").brighter());
			
			lightThemeColors.put(PROJECT_LIST_BACKGROUND, new Color(49, 54, 58));
			lightThemeColors.put(PROJECT_LIST_FOREGROUND, new Color(187, 187, 187));
			lightThemeColors.put(PROJECT_LIST_FOREGROUND_HIGHLIGHT, Color.white);
			lightThemeColors.put(PROJECT_LIST_BACKGROUND_HIGHLIGHT, new Color(60, 63, 65));
			lightThemeColors.put(PROJECT_LIST_CIRCLE_ICON, new Color(252, 140, 141));

			lightThemeColors.put(BUNDLE_LIST_BACKGROUND, new Color(49, 54, 58));
			lightThemeColors.put(BUNDLE_LIST_FOREGROUND, new Color(154, 154, 154));
			lightThemeColors.put(BUNDLE_LIST_FOREGROUND_HIGHLIGHT, Color.white);
			lightThemeColors.put(BUNDLE_LIST_BACKGROUND_HIGHLIGHT, new Color(60, 63, 65));
			lightThemeColors.put(BUNDLE_LIST_CIRCLE_ICON, new Color(252, 140, 141));

			lightThemeColors.put(BLUE_BUTTON_FOREGROUND, new Color(192, 192, 192));
			lightThemeColors.put(BLUE_BUTTON_BACKGROUND, new Color(0,98,204));

			lightThemeColors.put(TRANSACTIONS_TREE_FOREGROUND, new Color(55, 55, 55));


			//3D-ee buttons
			lightThemeColors.put(PLAIN_BUTTON_FOREGROUND, new Color(192, 192, 192));
			lightThemeColors.put(PLAIN_BUTTON_BACKGROUND, new Color(131, 131, 131));

			lightThemeColors.put(GREY_BUTTON_FOREGROUND, new Color(220, 220, 220));
			lightThemeColors.put(GREY_BUTTON_BACKGROUND, new Color(164, 164, 164));

			lightThemeColors.put(REGISTRY_DISCONNECTED_FOREGROUND, Color.decode("#0C789B"));
			lightThemeColors.put(REGISTRY_CONNECTED_FOREGROUND, Color.decode("#1B9D2C"));

			lightThemeColors.put(ORANGE_BUTTON_BACKGROUND, Color.decode("#F47023"));
			lightThemeColors.put(ORANGE_BUTTON_FOREGROUND, new Color(247, 247, 247));
			
		}

		// Returns the live table, not a copy, so a caller's put or remove changes what every later
		// getColor sees for that theme.
		return isDarkTheme() ? darkThemeColors : lightThemeColors;

	}

	public static Color getColor(String key) {
		// Returns null for any key not put in getColors above, including UIManager names such as
		// "Panel.background".
		return getColors().get(key);
	}

	public static final String REGISTRY_DISCONNECTED_FOREGROUND = "REGISTRY_DISCONNECTED_FOREGROUND";
	public static final String REGISTRY_CONNECTED_FOREGROUND = "REGISTRY_CONNECTED_FOREGROUND";

	public static final String ORANGE_BUTTON_BACKGROUND = "ORANGE_BUTTON_BACKGROUND";
	public static final String ORANGE_BUTTON_FOREGROUND = "ORANGE_BUTTON_FOREGROUND";

	/**
	 * Name of the NetBeans editor font/color profile matching the current theme.
	 */
	public static String getNetBeanEditorCurrentFontColorProfile() {
		// Follows only the flag, so after a failed setDark it still names the dark profile.
		return isDarkTheme() ? "Darcula" : "Nimbus";
	}

}
