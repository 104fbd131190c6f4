package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for command-line arguments.  This class represents the arguments for a given
 * command-line instance. It is assumed that a new instance is created for each set of
 * command-line arguments.
 */
public final class CmdLineArgumentHandler
{
    /**
     * Kept in parse order. position indexes into it for the sequential getters.
     */
    private List<Argument> specified;
    private List<String> freeForm;
    private boolean allOk;
    private int position;
    private boolean m_showHelp;
    
    /**
     * Create the program argument handler.
     * @param args The command-line arguments
     * @param emptyShowsHelp If no args are specified, then show the usage.
     */
    public CmdLineArgumentHandler(CmdLineArgumentSet set, String[] args, boolean emptyShowsHelp) {
        defaultHandler(set, args, emptyShowsHelp, true);
    }

    /**
     * Create the program argument handler.
     * @param args The command-line arguments
     * @param emptyShowsHelp If no args are specified, then show the usage.
     * @param printHelp If help is needed, the print it out.
     */
    public CmdLineArgumentHandler(CmdLineArgumentSet set, String[] args, boolean emptyShowsHelp, boolean printHelp) {
        defaultHandler(set, args, emptyShowsHelp, printHelp);        
    }
    
    private void defaultHandler(CmdLineArgumentSet set, String[] args, boolean emptyShowsHelp, boolean printHelp) {
        specified = new ArrayList<Argument>();
        freeForm = new ArrayList<String>();
        // Becomes false only when parse throws. The parse error message is then printed instead of
        // the usage, and m_showHelp stays false.
        boolean usageOk = true;

        // allOk ends true only in two cases: args were parsed with no Help argument, or no args
        // were given and emptyShowsHelp is false.
        allOk = false;
        if (args.length > 0) {
            try {
                set.parse(args, specified, freeForm);
                allOk = true;

                // To double check, if the usage is explicitly specified then we'll go with that
                for (Iterator<Argument> iterator = specified.iterator(); iterator.hasNext(); ) {
                    Argument argument = iterator.next();
                    // A Help argument forces the usage even if every other argument parsed
                    // correctly.
                    if (argument.getArgument() instanceof CmdLineArgument.Help) {
                        allOk = false;
                        break;
                    }
                }
            }
            catch (IllegalArgumentException iae) {
                System.err.println(iae.getMessage());
                System.err.println();    
                System.err.println(ModuleITKOUtils.resources.get("autogen.util.CmdLineArgumentHandler.str.0"));
                usageOk = false;
            }
        }
        else if (!emptyShowsHelp) {
            allOk = true;
        }
        // Help is flagged only for an explicit Help argument or for empty args with emptyShowsHelp
        // set, never after a parse error.
        if (!allOk && usageOk) {
            m_showHelp = true;
            if (printHelp) {
                set.usage();
            }
        }
    }
    
    public boolean isShowHelp() {
        return m_showHelp;
    }

    /**
     * Provide the usage if errors are detected.
     */
    public void printUsage(CmdLineArgumentSet set) {
        set.usage();
    }

    /**
     * @return true if all arguments were acceptable.
     */
    public boolean isAllOk() {
        return allOk;
    }

    /**
     * @return true if there are no arguments.
     */
    public boolean isEmpty() {
        return specified.isEmpty() && freeForm.isEmpty();
    }
    
    /**
     * Find the argument mentioned.
     * @param argument The Cmd argument being looked for.
     * @return the argument, or null if not found.
     */
    public Argument getArgument(CmdLineArgument argument) {
        // If an argument was given more than once, the first occurrence wins.
        for (Argument arg : specified) {
            if (argument.equals(arg.getArgument())) {
                return arg;
            }
        }
        return null;
    }
    
    /**
     * Determine if an argument was specified.
     * @param argument The Cmd argument being looked for.
     * @return true if the argument was specified.
     */
    public boolean hasArgument(CmdLineArgument argument) {
        return getArgument(argument) != null;
    }

    /**
     * Get all arguments specified on the command-line.
     * @return all arguments.
     */
    public List<Argument> getArguments() {
        // Returns the internal list itself, so changes made by the caller affect later lookups and
        // positional reads.
        return specified;
    }
    
    /**
     * Get the next specified argument.  This is intended for order-dependency.
     * @return The argument, or null if all have been reviewed.
     */
    public Argument getNextArgument() {
        // Shares position with getOptionalArgument and getDependentArguments; reset() rewinds all
        // three.
        return (position < specified.size()) ? specified.get(position++) : null;
    }
    
    /**
     * Optionally get the next argument if specified to be something.  For cases of 
     * positional-dependency.
     * @param spec Argument to look for next.
     * @return The argument, or null if not the next one
     */
    public Argument getOptionalArgument(CmdLineArgument spec) {
        // position advances only on a match, so a miss leaves the next argument for other calls.
        if ((position < specified.size()) && specified.get(position).getArgument().equals(spec)) {
            return specified.get(position++);
        }            
        return null;
    }
    
    /**
     * From the current position, get the following arguments as long as they are one of the requested ones.
     * Each such arg is returned in a map keyed by the CmdArg.
     * @param requested The args to collect. If null then nothing is collected.
     * @return Argument map of CmdArg -> value (or null)
     */
    public Map<CmdLineArgument, Object> getDependentArguments(final CmdLineArgument... requested) {
        // Keeps the order in which arguments appeared. A repeated argument overwrites its value
        // but keeps its first slot.
        Map<CmdLineArgument, Object> result = new LinkedHashMap<CmdLineArgument, Object>();
        if (requested != null) {
            Argument argument;
            while ((argument=getNextArgument()) != null) {
                boolean found = false;
                for (CmdLineArgument spec : requested) {
                    if (argument.getArgument().equals(spec)) {
                        result.put(argument.getArgument(), argument.getValue());                    
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Steps back so the first non-matching argument is still returned by the next
                    // positional call.
                    --position;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Reset the internal position.
     */
    public void reset() {
        position = 0;
    }
    
    /**
     * Get arguments specified but in free-form
     * @return The arguments.
     */
    public List<String> getFreeFormArguments() {
        return freeForm;
    }

    /**
     * A specified argument. This is an argument that is specified and has the
     * parameter checked.
     */
    public static final class Argument
    {
        private CmdLineArgument argument;
        private Object value;
        
        Argument(CmdLineArgument argument, Object value) {
            this.argument = argument;
            this.value = value;
        }
        
        /**
         * The specified argument.
         * @return The Arg
         */
        public CmdLineArgument getArgument() {
            return argument;
        }
        
        /**
         * Get the value of the parameter.
         */
        public Object getValue() {
            return value;
        }
        
        /**
         * Get the string value of the arg value as a string.
         * @return The string value, or null if not set.
         */
        public String getValueAsString() {
            // Null when the argument carries no value.
            return (value == null) ? null : value.toString();
        }    
    }
}
