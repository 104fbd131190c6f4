/*
 * Stand-in for the parser interface of the old NetBeans language framework (gsf), which current
 * NetBeans no longer serves. The framework (here SourceTaskFactoryManager) hands a Job to
 * parseFiles; the parser reads each file through the job's reader and reports to its listener.
 */
package org.netbeans.modules.gsf.api;

import java.util.Collection;

public interface Parser {

    void parseFiles(Job job);

    PositionManager getPositionManager();

    /** One parse request: the files, where to read their text and whom to tell. */
    public static final class Job {
        public final Collection<ParserFile> files;
        public final ParseListener listener;
        public final SourceFileReader reader;

        public Job(Collection<ParserFile> files, ParseListener listener, SourceFileReader reader) {
            this.files = files;
            this.listener = listener;
            this.reader = reader;
        }
    }
}
