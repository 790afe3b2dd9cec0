package recognition;

import android.os.Handler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the activity-recognition client of Huawei's location kit (not served, and the
 * device service behind it can't be had): the requests of each calling package, activity updates
 * and activity transitions, the packages registered, and the handler thread of the client.
 */
public final class PayLibRepository
{
	public final Client client;

	public PayLibRepository(Client client)
	{
		this.client = client;
	}

	public static final class Client
	{
		public final RequestManager manager = new RequestManager();

		public final Set<String> registeredPackages = ConcurrentHashMap.newKeySet();

		public final Handler handler;

		public Client(Handler handler)
		{
			this.handler = handler;
		}
	}

	public static final class RequestManager
	{
		private final UpdatesMapping updates = new UpdatesMapping();

		private final TransitionsMapping transitions = new TransitionsMapping();

		// Whether the detection timer runs: only while some package still has a request.
		private boolean timerScheduled;

		public UpdatesMapping getRecognitionRequestMapping()
		{
			return updates;
		}

		public TransitionsMapping getTransitionMappingManager()
		{
			return transitions;
		}

		public void scheduleTimer()
		{
			timerScheduled = !updates.requests.isEmpty() || !transitions.requests.isEmpty();
		}
	}

	/** Activity-update requests by package name. */
	public static final class UpdatesMapping
	{
		final Map<String, Object> requests = new ConcurrentHashMap<>();

		public void removeActivityUpdatesMappingInfoByPackageName(String packageName)
		{
			requests.remove(packageName);
		}
	}

	/** Activity-transition requests by package name. */
	public static final class TransitionsMapping
	{
		final Map<String, Object> requests = new ConcurrentHashMap<>();

		public void removeActivityTransitionMappingInfoByPackageName(String packageName)
		{
			requests.remove(packageName);
		}
	}
}
