package de.brariro.toolkits.pattern.pageable;

import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

/**
 * Paging mechanism to store large content on temporarily storage (currently disk) in order to prevent out of memory exceptions.
 * Holds the registry of pageables and the global paging limits and state.
 */

public final class PageTable {

	protected static double usageLimitFactor = 0.5D;
	protected static double freeLimitFactor = 0.2D;

	// variables in bytes

	protected static long usageLimit; // Usage limit as factor of max heap.
	protected static long freeLimit; // If freeMemory below limit any pageable shall be paged.
	protected static long usage; // Memory used by all pageables
	protected static long freeMemory; // bytefree + unallocated
	protected static long storage; // On temporarily storage

	protected static boolean boost;
	protected static boolean clearAll;

	// List of paged Objects
	protected static LinkedList<PageableHolder> paged = new LinkedList<PageableHolder>();
	protected static Thread thread;
	
//	 --------static init----------------------------------------------------

	static {
		// Half of the maximum heap, for example 512 MiB for a 1 GiB heap.
		usageLimit = (int) (Runtime.getRuntime().maxMemory() * usageLimitFactor);
		// Empties temporary storage area 2 when the class loads, before any pageable stores
		// fragments there.
		TemporaryStorage.clearAll(TemporaryStorage.PAGES, null);
	}

	public static void setBoost(boolean boost) {
		PageTable.boost = boost;
	}

	// Flag to clear all existing contents of temporarily store
	public static void setClearAll() {
		PageTable.clearAll = true;
	}

	public static long getUsageLimit() {
		return usageLimit;
	}

	public static long getFreeLimit() {
		return freeLimit;
	}

	public static long getUsage() {
		return usage;
	}

	public static long getFreeMemory() {
		return freeMemory;
	}

	public static boolean isBoost() {
		return boost;
	}

//	 --------pager----------------------------------------------------

	protected static void register(Pageable<?> pageable) {
		// Locked on the list itself so that concurrent registrations are applied one at a time.
		synchronized (paged) {
			paged.add(new PageableHolder(pageable));
		}

	}
	
	// Starts a thread that keeps allocating softly referenced 1 MiB blocks in a ring of 2048 slots
	protected static void startUnpager() {
		// After the first start, later calls do nothing.
		if (thread==null) {
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					SoftReference<byte[]>[] arrayOfRefs = new SoftReference[2048];
					int idx=0;
					while(true) {
						Actives.sleep(10);
						// Each block is held only through a soft reference. Slots are overwritten
						// after 2048 blocks, and allocation failures are ignored. The loop never
						// exits.
						try {arrayOfRefs[idx++%2048] = new SoftReference<byte[]>(new byte[1024*1024]);} catch (Throwable t) {}
					}
				}
			});
			
			thread.setDaemon(true);
			thread.start();
		}
	}
	

}
