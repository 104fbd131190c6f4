package com.obvelor.lisa.test;

import com.obvelor.util.HotDeployClassLoader;

import java.net.URL;

/**
 * Hot deploy class loader for test executions, parented by the loader of this
 * class.
 */
public class TestExecClassLoader extends HotDeployClassLoader {
  
  /**
   * 
   * @param urls the URLs to load classes from
   * @param hotDeployPath the hot deploy directory
   */
  public TestExecClassLoader(URL[] urls, String hotDeployPath) {
    // The parent is the loader that loaded this class, not the thread's context loader.
    super(TestExecClassLoader.class.getClassLoader(), urls, hotDeployPath);
  }

}
