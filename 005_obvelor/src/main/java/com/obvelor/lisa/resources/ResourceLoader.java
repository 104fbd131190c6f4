package com.obvelor.lisa.resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple class to load resources from the jar.
 */
public class ResourceLoader {
	
	protected static Log cat = LogFactory.getLog("com.obvelor.lisa.resources.ResourceLoader");
	
	/**
	 * Load the specific image by its name.
	 * @param imgName Name of the image file.
	 * @return Image Java image for use
	 */
	public static Image loadImage(String imgName){
		Image img = null;
		try{
			URL imgURL = ((ResourceLoader.resourceLoaderClass == null) ? (ResourceLoader.resourceLoaderClass = ResourceLoader.loadClass("com.obvelor.lisa.resources.ResourceLoader")) : ResourceLoader.resourceLoaderClass).getResource(imgName);
			img = Toolkit.getDefaultToolkit().getImage(imgURL);
		}catch(Exception e){
			cat.error("Failed to load image [" + imgName + "]", e);
		}
		return img;
	}
	
	/**
	 * Look up the supplied image resource.
	 * @param imgName java.lang.String
	 * @return java.io.InputStream, or null if there is no such image
	 */
	public static InputStream getImageInputStream(String imgName) {
		InputStream img = null;
		try {
			img = ((ResourceLoader.resourceLoaderClass == null) ? (ResourceLoader.resourceLoaderClass = ResourceLoader.loadClass("com.obvelor.lisa.resources.ResourceLoader")) : ResourceLoader.resourceLoaderClass).getResourceAsStream(imgName);
		} catch (Exception e) {
			img = null;
		} catch (Throwable e) {
			img = null;
		}
		return img;
	}
	
	/**
	 * Load the specific image by its name.
	 * @param imgName Name of the image file.
	 * @return ImageIcon Java image for use
	 * @see #loadImage(String)
	 */
	public static ImageIcon loadImageIcon(String imgName){
		ImageIcon img = null;
		try {
			img = new ImageIcon();
			img.setImage(loadImage(imgName));
		}catch(Throwable e){
			String mess = "Failed to load image icon [" + imgName + "]";
			cat.fatal(mess,e);
		}
		return img;
	}
	
	static Class resourceLoaderClass;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
