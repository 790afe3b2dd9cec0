package app.callbacks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.task.CompletableTask;
import app.task.DeferredResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A value handed to the resolver as the task's result or error, by kind. */
@RunWith(RobolectricTestRunner.class)
public class ResultConsumerTest
{
	@Test
	public void kindsZeroAndTwoFailTheTaskOthersCompleteIt()
	{
		IllegalStateException error = new IllegalStateException("refused");
		for (int kind : new int[] {0, 2})
		{
			CompletableTask task = new CompletableTask();
			new ResultConsumer(new DeferredResolver(task), kind).invoke(error);
			assertSame(error, assertThrows(IllegalStateException.class, task::awaitResult));
		}
		for (int kind : new int[] {1, 5})
		{
			CompletableTask task = new CompletableTask();
			new ResultConsumer(new DeferredResolver(task), kind).invoke("token");
			assertEquals("token", task.awaitResult());
		}
		assertThrows(ClassCastException.class, () -> new ResultConsumer(new DeferredResolver(new CompletableTask()), 0).invoke("no error"));
	}
}
