/*
 * Connects JobScheduler to a JobIntentService. onStartJob keeps the job's parameters and calls
 * service.a(false), dequeueWorkItem pulls queued work items one at a time, and onStopJob cancels
 * the service's AsyncTask and drops the parameters. The lock guards params, so once the job has
 * stopped no more work is dequeued.
 */
package app.compat;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

public final class JobWorkEngine extends JobServiceEngine {
   public final Object lock;
   public JobParameters params;
   public final JobIntentService service;


   public JobWorkEngine(JobIntentService service) {
      super(service);
      this.lock = new Object();
      this.service = service;
   }

   public final WorkItemHandle dequeueWorkItem() {
      JobWorkItem workItem;
      synchronized (this.lock) {
         // A stopped job has no parameters, so this returns null, just as it does for an empty
         // queue.
         if(this.params == null) {
            return null;
         }
         workItem = this.params.dequeueWork();
      }

      if(workItem != null) {
         // Extras are unpacked with the service's class loader, so Parcelable classes of the app
         // itself can be read.
         workItem.getIntent().setExtrasClassLoader(this.service.getClassLoader());
         WorkItemHandle handle = new WorkItemHandle(this, workItem);
         return handle;
      } else {
         return null;
      }
   }

   @Override
   public final boolean onStartJob(JobParameters params) {
      this.params = params;
      this.service.a(false);
      // Returning true keeps the job running after this method returns.
      return true;
   }

   @Override
   public final boolean onStopJob(JobParameters params) {
      AsyncTask processor = this.service.c;
      if(processor != null) {
         // cancel(false) lets a task that has already started run on without being interrupted.
         processor.cancel(false);
      }

      synchronized (this.lock) {
         this.params = null;
         // Returning true asks the system to reschedule the job.
         return true;
      }
   }
}
