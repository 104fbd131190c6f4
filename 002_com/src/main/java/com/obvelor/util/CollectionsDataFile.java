package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a facility for providing a backing storage for a Collection object.  The caller
 * may access the backing storage by marker. It is assumed the caller will manage the markers
 * as life the life-cycle is dependent on the calling class. Upon destruction, the caller
 * should call destroy.
 */
public final class CollectionsDataFile {
	private static final XStream XSTREAM = new XStream(new DomDriver("UTF-8"));

	private static final List<CollectionsDataFile> DATA_FILES = new ArrayList<CollectionsDataFile>();
	/**
	 * Used by Entry whenever it is given no data file.
	 */
	private static final CollectionsDataFile defaultInstance;
	static {
		SerialBox.ElementConverter.registerConverter(XSTREAM);

		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				// Each destroy call must remove its instance from DATA_FILES, or this loop never
				// ends.
				while (DATA_FILES.size() > 0) {
					DATA_FILES.get(0).destroy();
				}
			}
		}));

		defaultInstance = create();
	}

	private File file;
    private RandomAccessFile dataPool;

    /**
     * Create a data file to store items that is unique to the caller.
     * @return new data file
     */
    public static synchronized CollectionsDataFile create() {
    	CollectionsDataFile result = new CollectionsDataFile();
		DATA_FILES.add(result);
		return result;
	}

	private CollectionsDataFile() {
        try {
            // deleteOnExit removes the file even if destroy is never reached.
            file = File.createTempFile("lisa-huge-", ".data"); //$NON-NLS-1$ //$NON-NLS-2$
            file.deleteOnExit();
            dataPool = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
            dataPool.setLength(0L);
            // The first 8 bytes hold the head of the free list (0 means empty). Records therefore
            // start at offset 8 or later, so 0 can never be a marker.
            dataPool.writeLong(0L);
        }
        catch (IOException ioe) {
            String message = file == null ? ModuleITKOUtils.resources
					.get("autogen.util.CollectionsDataFile.str.3") : ModuleITKOUtils.resources
					.get("autogen.util.CollectionsDataFile.str.4", file); 
            throw new RuntimeException(message, ioe);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "RV", 
            justification = "We're shutting down and don't care about the return value")
    public synchronized void destroy() {
    	try {
    		dataPool.close();
    		file.delete();
    		synchronized (CollectionsDataFile.class) {
    			DATA_FILES.remove(this);
    		}
    	}
    	catch (IOException ioe) {
			// We'll just go with the flow
		}
    }

    /**
     * Return the length of the file
     * @return length of file
     */
    public long getFileSize() {
        // Returns -1 if the length cannot be read.
        long result = -1;
        try {
            result = dataPool.length();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    /**
     * Get the object from the data stream
     * 
     * @param marker file pointer to the data location
     * @return the data as an object
     */
    public Object getObject(long marker) {
        return fromByteArray(getArray(marker));
    }
    
    /**
     * Get the array from the data stream
     * 
     * @param marker file pointer to the data location
     * @return the data as an array
     */
    public byte[] getArray(long marker) {
        byte[] result;
        // All reads and writes share one file pointer, so each seek-and-access sequence must hold
        // this lock.
        synchronized (dataPool) {
            try {
                dataPool.seek(marker);
                int size = dataPool.readInt();
                result = new byte[size];
                dataPool.readFully(result);
            }
            catch (Throwable th) {
                throw new RuntimeException(ModuleITKOUtils.resources
						.get("autogen.util.CollectionsDataFile.str.5"), th); 
            }
        }
        return result;
    }

    /**
     * Store an object in the internal storage area.
     * 
     * @param object data to store
     * @return the marker to the data location
     */
    public long store(Object object) {
        return store(toByteArray(object));
    }
    
    /**
     * Store an array in the internal storage area.
     * 
     * @param array data to store
     * @return the marker to the data location
     */
    public long store(byte[] array) {
        long result;
        synchronized (dataPool) {
            try {
                // Each record is [int capacity][int length][payload], and the marker points at the
                // length. Example: the first 10-byte store into a new file writes the capacity at
                // 8, returns marker 12, and puts the payload at 16..25, leaving the file 26 bytes
                // long.
                findAvailablePlace(array.length);
                result = dataPool.getFilePointer();
                dataPool.writeInt(array.length);
                dataPool.write(array);
            }
            catch (Throwable th) {
                throw new RuntimeException(ModuleITKOUtils.resources
						.get("autogen.util.CollectionsDataFile.str.6"), th); 
            }
        }
        return result;
    }

    //
    // the first long in the file points to the first freed block
    //
    // freed block: size [next pointer]
    //
    private void findAvailablePlace(int required) throws IOException {
        dataPool.seek(0L);
        long lastPointerLocation = 0L;
        // First fit. lastPointerLocation is where the link to the current block lives: the header
        // at 0 at first, then the previous block's data offset.
        long pointer = dataPool.readLong();
        while (pointer > 0L) {
            dataPool.seek(pointer);
            int size = dataPool.readInt();
            long data = dataPool.getFilePointer();
            long nextBlock = dataPool.readLong();
            // A larger block is reused whole and keeps its original capacity header, so the unused
            // tail is never split off.
            if (size >= required) {
                dataPool.seek(lastPointerLocation);
                dataPool.writeLong(nextBlock);
                dataPool.seek(data);
                return;
            }
            pointer = nextBlock;
            lastPointerLocation = data;
        }
        // Appends a new capacity header. The caller then writes the length and payload right after
        // it.
        dataPool.seek(dataPool.length());
        dataPool.writeInt(required);
    }
    
    /**
     * Free space in storage internally at the marker given in the parameter.
     * 
     * @param marker storage identifier
     */
    public void free(long marker) {
        synchronized (dataPool) {
            try {
                dataPool.seek(0L);
                // Steps back from the marker to the capacity header.
                long pointer = marker - 4L;
                long nextRecord = dataPool.readLong();
                dataPool.seek(pointer);
                int size = dataPool.readInt();
                // The 8-byte link overwrites the length int plus the first 4 payload bytes. Blocks
                // with capacity under 4 are never put on the list.
                if (size >= 4) {
                    dataPool.writeLong(nextRecord);
                    dataPool.seek(0L);
                    dataPool.writeLong(pointer);
                }            
            }
            catch (Throwable th) {
                throw new RuntimeException(ModuleITKOUtils.resources
						.get("autogen.util.CollectionsDataFile.str.7"), th); 
            }
        }
    }
    
    public static byte[] objectToByteArray(Object obj) throws IOException {
        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray();
        } finally { 
            if (oos != null) {
                oos.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return bytes;
    }
    
    public static Object byteArraytoObject(byte[] bytes) 
        throws IOException, ClassNotFoundException {
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            obj = ois.readObject();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (ois != null) {
                ois.close();
            }
        } 
        return obj;
    }

    /**
     * Returns null if serialization fails, for example for an object that is not Serializable.
     */
    public static byte[] toByteArray(Object object) {
        try {
            byte[] byteArray = objectToByteArray(object);
            String encString = Base64.encodeBytes(byteArray, 2);
            byte[] encByteArray = encString.getBytes();
            return encByteArray;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null if decoding or deserialization fails.
     */
    public static Object fromByteArray(byte[] array) {
        try {
            String encString = new String(array);
            byte[] byteArray = Base64.decode(encString, 4);
            Object retObj = byteArraytoObject(byteArray);
            return retObj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Entry in object list.
     */
    static final class Entry {
    	private CollectionsDataFile dataFile;
    	private long marker;
    	private byte[] data;
    	private int size;
    
    	Entry(CollectionsDataFile dataFile, Object item) {
    		// A null data file means the shared default instance.
    		this.dataFile = dataFile == null ? defaultInstance : dataFile;
    		// marker 0 means the item is held in data (or is null); a positive marker means it
    		// lives in the file.
    		marker = 0L;
    		data = item == null ? null : toByteArray(item);
    		// The encoded length, kept unchanged after push.
    		size = data == null ? 0 : data.length;
    	}
    
    	boolean carries(Object object) {
    		if (object == null) {
    			return marker == 0 && data == null;
    		}
    		// Compares by deserializing a fresh copy, which means a file read when the item has
    		// been pushed.
    		return object.equals(get());
    	}
    
    	int size() {
    		return size;
    	}
    
    	Object get() {
    		Object result = null;
    		if (marker == 0) {
    			if (data != null) {
    				result = fromByteArray(data);
    			}
    		}
    		else {
    			result = dataFile.getObject(marker);
    		}
    		return result;
    	}
    
    	void push() {
    		if (marker == 0 && data != null) {
    			// The in-memory copy is dropped once the bytes are on disk.
    			marker = dataFile.store(data);
    			data = null;
    		}
    	}
    
    	void pull() {
    		if (marker > 0) {
    			data = dataFile.getArray(marker);
    			// The disk block is released once its bytes are back in memory.
    			dataFile.free(marker);
    			marker = 0L;
    		}
    	}
    
    	void free() {
    		if (marker > 0L) {
    			dataFile.free(marker);
    			marker = 0L;
    		}
    		data = null;
    	}
    
    	@Override
        protected void finalize() {
    		// Releases the disk block when the entry is collected without an explicit free.
    		free();
    	}
    }

}
