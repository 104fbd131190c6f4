package com.ca.l2w.gui;

public class AppUtils {

    /**
     * If we're in Test or Real mode
     */
    private static boolean GUI = false;

    /**
     * Used when a GUI is present, this will determine whether it runs in Test mode rather than Real mode
     */
    private static boolean TEST = true;

    /**
     * Private constructor so this class can't be instantiated
     */
    private AppUtils() {
    }

    /**
     * @return {@code true} if this is being executed with a GUI, {@code false} otherwise
     */
    public static boolean isGUI() {
        return GUI;
    }

    /**
     * @return true if this instance is being called from a GUI and is in Test mode
     */
    public static boolean isIsTestGui() {
        return GUI && TEST;
    }

    /**
     * Until setIsGui is called, GUI is false, so neither this nor isIsTestGui is true.
     */
    public static boolean isIsRealGui() {
        return GUI && !TEST;
    }

    public static void setIsGui(boolean isGUI) {
        setIsGui(isGUI, true);
    }

    /**
     * Both flags are replaced together; the one-argument overload passes true, so turning the GUI
     * on without a mode selects Test mode.
     */
    public static void setIsGui(boolean isGUI, boolean test) {
        GUI = isGUI;
        TEST = test;
    }

}
