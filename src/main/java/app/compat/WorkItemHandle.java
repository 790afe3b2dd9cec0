/*
 * Wraps one dequeued JobWorkItem so its intent can be read and the item completed later.
 * Completion is guarded by the engine's lock.
 */
package app.compat;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

public final class WorkItemHandle implements WorkItemCompleter {
   public final JobWorkEngine engine;
   public final JobWorkItem workItem;

   public WorkItemHandle(JobWorkEngine engine, JobWorkItem workItem) {
      this.engine = engine;
      this.workItem = workItem;
   }

   @Override
   public final void complete() {
      // Holding the engine's lock keeps this from racing onStopJob. After the job has stopped,
      // params is null and the item is not completed.
      synchronized (engine.lock) {
         JobParameters params = engine.params;
         if(params != null) {
            params.completeWork(this.workItem);
         }
      }
   }

   @Override
   public final Intent getIntent() {
      return this.workItem.getIntent();
   }
}
