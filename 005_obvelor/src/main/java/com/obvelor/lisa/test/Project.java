package com.obvelor.lisa.test;

import com.obvelor.util.ParameterList;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A project: a folder of tests whose settings are in the properties file Configs/project.config.
 */
public class Project {

    private static Log cat = LogFactory.getLog(Project.class.getName());

    /**
     * The project's settings file, relative to the project folder; its presence marks a project.
     */
    public static final String PROJECT_CONFIG = "Configs" + File.separator + "project.config";

    /**
     * Adds the project's settings to the list. A project without a settings file adds nothing.
     * @param projRoot the project folder
     * @param pl the list to fill
     */
    public static void getProjectConfigProps(String projRoot, ParameterList pl) {
        File f = new File(projRoot, PROJECT_CONFIG);
        if (!f.isFile())
            return;
        try {
            pl.readPropertyFile(f.getPath());
        } catch (Exception ex) {
            cat.warn("Could not read the project settings " + f + ": " + ex.getMessage(), ex);
        }
    }
}
