/*
 * Gates how many transformation jobs may run at once across the process, with limits taken from
 * license data and the machine's processor count. A thread calls acquire, which records a
 * JobContext in a ThreadLocal and then runs the job, queues it and blocks, or rejects it. The same
 * thread later calls release, which drops its context and promotes queued jobs in arrival order.
 * The running map, the queue and the limits are guarded by lock. Each queued thread waits on its
 * own JobContext monitor. Both acquire and release call refreshLicense first, so changes to the
 * limits take effect on the next call.
 */
package com.selverix.transform.kernel;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.compliance.LicenseLoader;
import com.selverix.framework.exceptions.NoStackTraceException;

import java.util.ArrayList;
import java.util.HashMap;

public class JobThrottle {
	
	/**
	 * Milliseconds that release sleeps while the job still holds its running slot; the default of
	 * 0 disables the sleep.
	 */
	private static final String SLEEP_AFTER_JOB_PROPERTY = "qa.datatransform.sleeptime.after.job";
	
    
    /**
     * The value "*" means unbounded, and any other value is parsed as an int.
     */
    private static final String MAX_QUEUE_SIZE_PROPERTY = "datatransform.max.queue.size";
    
 	private static final DebugContext LOG = Debug.getDC("com.selverix.transform.kernel.h");
    
    private static final DebugContext checkForRunningDc = Debug.getDC(LOG, "checkForRunning");
    private static final DebugContext notifyFinishedDc = Debug.getDC(LOG, "notifyFinished");
    private static final DebugContext releaseDc = Debug.getDC(LOG, "release");
    private static final DebugContext setupDc = Debug.getDC(LOG, "setup");

    
 	/**
 	 * Holds the calling thread's JobContext between acquire and release, and is cleared when a job
 	 * is rejected or aborted.
 	 */
 	private final static ThreadLocal currentJob = new ThreadLocal();
	private final static JobThrottle INSTANCE = new JobThrottle();
	/**
	 * Only incremented under lock, so every JobContext gets a distinct id, which is what its
	 * equals compares.
	 */
	private int nextJobId = 0;
	
	/**
	 * -1 never equals a real processor count, so the next refreshLicense recomputes maxRunning.
	 */
	private int lastCores = -1;
	private int licensedCores;
	private int licensedMaxRunning;
	private int licensedMaxQueue;
    
	private final Object lock = new Object();

	/**
	 * Compared by reference, so only a different array from LicenseLoader makes refreshLicense
	 * re-read the licensed limits.
	 */
	private Object[] licenseState;

	/**
	 * Starts at 0, so nothing runs, and nothing queues either, until refreshLicense loads a
	 * license.
	 */
	private int maxRunning = 0;
	private int maxQueueSize = Integer.MAX_VALUE;
	
	private final ArrayList<JobContext> queuedJobs = new ArrayList<JobContext>();
	private final HashMap<JobContext, JobContext> runningJobs = new HashMap<JobContext, JobContext>();
	
	private int sleepAfterJobMs = 0;
	
	private JobThrottle() {
	    // A malformed queue size throws before the sleep property is read, leaving maxQueueSize
	    // unbounded and sleepAfterJobMs at 0.
	    try {
            String mq = System.getProperty(MAX_QUEUE_SIZE_PROPERTY);
            if(mq != null && mq.length() > 0) {
                if(mq.equals("*")) {
                    this.maxQueueSize = Integer.MAX_VALUE;
                }
                else {
                    this.maxQueueSize = Integer.parseInt(mq);
                }
                LOG.log(1, "max queue size=" + maxQueueSize);
            }
            
            
            sleepAfterJobMs = Integer.parseInt(System.getProperty(SLEEP_AFTER_JOB_PROPERTY, "0"));
        } catch (Exception ignored) {
        }
	}
	
	public static JobThrottle getInstance() {
	    return INSTANCE;
	}

    
    
    
	/**
	 * A negative size means unbounded; for example, -1 becomes Integer.MAX_VALUE.
	 */
	public void setMaxQueueSize(int size) {
	    if(size < 0) {
	        size = Integer.MAX_VALUE;
	    }
	    this.maxQueueSize = size;
	    if(LOG.isEnabled(1)) {
	        LOG.log(1, "Max Queue being set to " + maxQueueSize);
	    }
	}

    public void acquire(Object token) {
		final DebugContext dc = checkForRunningDc;
    	
    	// If this thread already holds a job, only its token is replaced and no new slot is taken.
    	JobContext qc = (JobContext) currentJob.get();
    	if (qc != null) {
    		//check to make sure a qc isn't floating around from a different thread, so that it can be set on the current thread.
    		if (qc.thread != Thread.currentThread()) {
    			if (dc.isEnabled(1)) {
    				dc.log(1, "QC has different thread assignment, '" + qc.thread.getName() + "', than current thread '" + Thread.currentThread().getName() + "'");
    			}
    			throw new IllegalStateException();
    		}
    		qc.token = token;
    		return;
    	}
        
    	refreshLicense();
    	synchronized (lock) {
			qc =  new JobContext(token, nextJobId++);
			currentJob.set(qc);
			
			//determine if we can run the job
			if (maxRunning > runningJobs.size()) {
				runningJobs.put(qc, qc);
				if (dc.isEnabled(1)) {
					dc.log(1, "Allowing job to run.  RunCount is " + runningJobs.size());
				}
				return;
			}
			else if (maxQueueSize > queuedJobs.size() && maxRunning > 0) {
				qc.queued = true;
				queuedJobs.add(qc);
				if (dc.isEnabled(1)) {
					dc.log(1, "Job is queuing.  QueueCount is " + queuedJobs.size());
				}
			}
			else {
				if (dc.isEnabled(1)) {
					dc.log(1, "Not allowing job to queue or run.");
				}
				currentJob.remove();
				throw new NoStackTraceException("Not allowed to run or queue");
			}
		}

    	// The loop re-checks the flags after every wake-up, and an interrupt is turned into an
    	// abort.
    	synchronized (qc) {
    		while (qc.queued && !qc.aborted) {
				try {
					if (dc.isEnabled(1)) {
						dc.log(1, "waiting..." + runningJobs.size());
					}
					qc.wait();
				} catch (InterruptedException ex) {
					dc.exception(ex);
					qc.aborted = true;
				}
				if (dc.isEnabled(1)) {
					dc.log(1, "waking up with abort=" + qc.aborted);
				}
			}
    	}
    	if (qc.aborted) {
    		synchronized (lock) {
    			// The job may already have been promoted to running, so it is removed from both
    			// collections and its slot is handed to the next queued job.
    			queuedJobs.remove(qc);
    			runningJobs.remove(qc);
    			releaseQueued();
    		}
    		currentJob.remove();
    		throw new NoStackTraceException("Not allowed to run");
    	}
    }


    public void release() {
    	final DebugContext dc = notifyFinishedDc;

    	// The job still counts as running during this sleep.
    	if (sleepAfterJobMs > 0) {
    		dc.log(1, "Sleeping after job for " + sleepAfterJobMs + " ms.");
    		try {
    			Thread.sleep(sleepAfterJobMs);
    		} catch (InterruptedException ex) {
    			dc.exception(ex);
    		}
    	}
		refreshLicense();
		

		JobContext qc = (JobContext) currentJob.get();
		synchronized (lock) {
			if (qc != null) {
				currentJob.remove();
				runningJobs.remove(qc);
				
				if (dc.isEnabled(1)) {
					dc.log(1, "job has finished");
				}
			}
			else {
				if (dc.isEnabled(1)) {
					dc.log(1, "QC context not found in ThreadLocal for thread '" + Thread.currentThread().getName() + "'");
				}
			}
			// This runs even when no context was found, so queued jobs are promoted after a limit
			// increase.
			releaseQueued();
		}
    }

	/**
	 * Promotes jobs in arrival order while there is capacity; clearing queued under the job's
	 * monitor and notifying wakes its waiting thread in acquire. The lock is taken before the
	 * job's monitor.
	 */
	private void releaseQueued() {
		final DebugContext dc = releaseDc;
		synchronized (lock) {
			while (queuedJobs.size() > 0 && maxRunning > runningJobs.size()) {
				JobContext qc = queuedJobs.remove(0);
				runningJobs.put(qc, qc);
				
				if (dc.isEnabled(1)) {
					dc.log(1, "Releasing job to run");
				}
				synchronized (qc) {
					qc.queued = false;
					qc.notify();
				}
			}
		}
	}
    
	/**
	 * Every queued job is marked aborted and woken, so its acquire throws; running jobs are not
	 * touched.
	 */
	public void flushQueue() {
		synchronized (lock) {
			if (JobThrottle.LOG.isEnabled(1)) {
				JobThrottle.LOG.log(1, "Flushing all queued job with abort, queue size=" + queuedJobs.size());
			}
			while (queuedJobs.size() > 0) {
				JobContext qc = queuedJobs.remove(0);
				synchronized (qc) {
					qc.queued = false;
					qc.aborted = true;
					qc.notify();
				}
			}
		}
	}

    /**
     * Missing license data sets both limits to 0 and flushes the queue. Otherwise maxRunning is
     * licensedMaxRunning when the processor count is within licensedCores, else licensedMaxQueue;
     * for example, 4 licensed cores on an 8-core machine select licensedMaxQueue. A result of -1
     * means unlimited.
     */
    private void refreshLicense() {
		final DebugContext dc = setupDc;
		
    	Object[] objs = LicenseLoader.getLicenseData();
    	
    	synchronized (lock) {
	    	if (objs != licenseState) {
	    		this.licenseState = objs;
	    		if (objs == null) {
	    			dc.log(1, "There is no license, no jobs may run or queue");
	    			this.maxRunning = 0;
	    			this.maxQueueSize = 0;
	    			flushQueue();
	    			return;
	    		}
	    		
	    		licensedCores = LicenseLoader.getLicensedCores();
	    		
	    		dc.log(1, "New license found allowing cores=" + licensedCores);
	    		// A negative licensed core count means any number of processors is within the
	    		// license.
	    		if (licensedCores < 0) licensedCores = Integer.MAX_VALUE;
	    		licensedMaxRunning = LicenseLoader.getMaxRunningJobs();
	    		licensedMaxQueue = LicenseLoader.getMaxRunningJobsOverCores();
	    		
	    		lastCores = -1;
	    	}
	    	
	    	int cores = Runtime.getRuntime().availableProcessors();
	    	if (cores != lastCores) {
	    		this.lastCores = cores;
	    		if(cores <= licensedCores) {
	    			maxRunning = licensedMaxRunning;
	    		}
	    		else {
	    			maxRunning = licensedMaxQueue;
	    		}
	    		
	    		if (maxRunning == -1) {
	    			maxRunning = Integer.MAX_VALUE;
	    		}
	    		
	    		if (dc.isEnabled(1)) {
	    			dc.log(1, "Max running=" + maxRunning);
	    		}
	    		
	    		// Zero capacity also aborts any queued jobs, since they could never be released.
	    		if (maxRunning == 0) {
	    			flushQueue();
	    		}
	    	}
    	}
    }

	/**
	 * Per-job record: the owning thread, a caller token, and the queued and aborted flags, which
	 * acquire reads under this object's monitor.
	 */
	public static class JobContext {
		private final int jobId;		
		private Object token;
		private final Thread thread;
		boolean aborted = false;
		boolean queued = false;
		
		
		private JobContext(Object token, int jobId) {
			this.thread = Thread.currentThread();
			this.token = token;
			this.jobId = jobId;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof JobContext)) {
				return false;
			}
			JobContext other = (JobContext) o;
			return (other.jobId == this.jobId);
		}
		
		
	}
	
}
