// Stand-in for Huawei's HMF tasks library (com.huawei.hmf.tasks), which no registry serves; named as
// the program's geofence callbacks name it.
package com.huawei.hmf.tasks;

/** Hears a task once it is complete, whether it succeeded or failed. */
public interface TaskCompleteListener<TResult>
{
	void onComplete(Task<TResult> task);
}
