package com.obvelor.lisa.repo;

import com.obvelor.lisa.test.Project;

import java.io.File;

/**
 * Finds projects on disk.
 */
public class ProjectManager {

    /**
     * @param f a folder or file
     * @return the project folder that is f or holds it, or null if f is in no project
     */
    public static File isAProject(File f) {
        for (File d = f.getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, Project.PROJECT_CONFIG).isFile())
                return d;
        }
        return null;
    }
}
