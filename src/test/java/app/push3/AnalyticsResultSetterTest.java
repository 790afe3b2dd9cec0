package app.push3;

import static org.junit.Assert.assertEquals;

import app.push.RegisterResult;

import com.vk.push.common.AppInfo;
import com.vk.push.core.push.RegisterForPushesResult;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The parameters that a registration's outcome writes into its analytics event. */
public class AnalyticsResultSetterTest
{
	@Test
	public void theHostAndTheOutcomeAreReported()
	{
		Map<String, Object> params = new HashMap<>();
		AnalyticsResultSetterKt.getREGISTRATION_SETTER().invoke(params,
				new RegisterResult(RegisterForPushesResult.OK, new AppInfo("ru.host.app")));
		assertEquals("ru.host.app", params.get("master_package_name"));
		assertEquals("registered", params.get("reason"));

		AnalyticsResultSetterKt.getREGISTRATION_SETTER().invoke(params,
				new RegisterResult(RegisterForPushesResult.ALREADY_REGISTERED, new AppInfo("ru.other.app")));
		assertEquals("ru.other.app", params.get("master_package_name"));
		assertEquals("already_registered", params.get("reason"));
	}
}
