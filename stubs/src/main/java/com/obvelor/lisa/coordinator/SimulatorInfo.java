/*
 * Stand-in for the simulator information of the distributed test engine: only the name that means
 * "run the step here, not on a remote simulator".
 */
package com.obvelor.lisa.coordinator;

/**
 * Facts about simulators.
 */
public class SimulatorInfo {

    /**
     * Remote server name of a step that runs in the test's own process.
     */
    public static final String LOCAL_SIM = "local";
}
