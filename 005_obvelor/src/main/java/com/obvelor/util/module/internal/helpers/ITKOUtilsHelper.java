package com.obvelor.util.module.internal.helpers;

import javax.swing.JFrame;
import java.awt.Window;

/**
 * What the utilities need of the program's windows.
 */
public interface ITKOUtilsHelper {
  /** The program's main frame. */
  JFrame getLisaFrame();

  /** The splash window while it shows, else null. */
  Window getSplashWindow();

  /** Shows the dialog of the properties that values may refer to. */
  void showPropertyDialog(boolean modal);
}
