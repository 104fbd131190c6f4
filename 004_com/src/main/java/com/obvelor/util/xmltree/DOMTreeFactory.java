package com.obvelor.util.xmltree;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.obvelor.util.StrUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * A factory for generating and caching DOMTrees given DOM Documents. A cached tree
 * is returned again for the same Document. Cached trees are held by soft references,
 * so the GC may clean them up.
 * 
 * <p>
 * The default parameters of 15 minutes expiration and 12 elements max capacity may be
 * overridden via runtime property settings as follows:
 * <ul>
 * <li>{@code -Ddevtest.workstation.domtreefactory.timetolive=<int>}, where the int is
 * number of minutes before entry expiration. The default value is 15.</li>
 * <li>{@code -Ddevtest.workstation.domtreefactory.maxsize=<int>}, where the int is the
 * maximum number of elements to cache.</li>
 * </ul>
 * </p>
 * 
 */
public class DOMTreeFactory
{
    private static final Logger LOG = LoggerFactory.getLogger(DOMTreeFactory.class.getName());

    /**
     * Keys are held strongly and values softly, so the GC can clear a tree under memory pressure;
     * the next call then builds a new one.
     */
    private static Cache<Document, DOMTree> CACHE;

    // Default expiration in minutes
    private static final int DEFAULT_CACHE_EXPIRATION = 15;
    // Default max capacity
    private static final int DEFAULT_CACHE_CAPACITY = 12;

    /**
     * Read once when the class loads; changing the properties later has no effect.
     */
    static
    {
        // Get system properties for overriding cache behavior
        String sMaxSize = System.getProperty("devtest.workstation.domtreefactory.maxsize");;
        String sTTL = System.getProperty("devtest.workstation.domtreefactory.timetolive");
        
        // We will use default values where necessary
        int maxSize = StrUtil.safeIntValue(sMaxSize, DEFAULT_CACHE_CAPACITY);
        int expiration = StrUtil.safeIntValue(sTTL, DEFAULT_CACHE_EXPIRATION);
        
        // Zero or negative settings fall back to the defaults, for example maxsize=0 gives 12.
        if (expiration <= 0)
        {
            expiration = DEFAULT_CACHE_EXPIRATION;
        }   // end if expiration <= 0
        
        if (maxSize <= 0)
        {
            maxSize = DEFAULT_CACHE_CAPACITY;
        }   // end if maxSize <= 0
        
        // Setup cache
        CACHE = CacheBuilder.newBuilder().expireAfterAccess(expiration, TimeUnit.MINUTES)
                        .maximumSize(maxSize).softValues().build();
    }   // end static initialization block


    /**
     * Creates a DOMTree suitable for editing given a valid DOM Document. The resulting
     * DOMTree will be cached for re-use on a subsequent invocation of this
     * <code>createDOMTree</code> method.
     *
     * @param document the initialized document from which the tree is built. Must not be null.
     *
     * @return the newly created DOMTree, or the one that had been cached for the document
     * on subsequent invocations.
     *
     * @throws NullPointerException if document is null.
     */
    @Nonnull
    public static DOMTree createDOMTree(@Nonnull Document document)
    {
        // Checked first, because the debug block below reads from the document.
        Objects.requireNonNull(document, "A DOMTree cannot be created from a null Document");

        if (LOG.isDebugEnabled())
        {
            // The DOM returns null text content for a Document node, so this usually logs a length
            // of -1.
            String s = document.getTextContent();
            int length = -1;

            if (s != null)
            {
                length = s.length();
            }   // end if s not null

            LOG.debug("(createDOMTree) entered. document.text.length: {}", length);
        }   // end if debug enabled

        // Lookup and put are separate steps. Concurrent calls for the same document can each build
        // a tree; the later put replaces the entry, but each caller keeps the tree it built.
        DOMTree result = CACHE.getIfPresent(document);

        if (result == null)
        {
            long t0 = System.currentTimeMillis();
            result = new DOMTree(document);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("(createDOMTree) No cache entry found for document {}, so created one in {} ms",
                           document.hashCode(),
                           (System.currentTimeMillis() - t0));
            }   // end if debug enabled

            // Entries expire after access, so every hit restarts the expiry timer.
            CACHE.put(document, result);
        }   // end if no entry found
        else
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("(createDOMTree) Found a cache entry for {}, so returning it", document.hashCode());
            }   // end if debug enabled
        }   // end else found

        return result;
    }   // end createDOMTree()
}   // end class DOMTreeFactory
