/*
 * Wraps a choice of IPC calls in a suspend function object: the cluster value fixed at
 * construction selects the branch on every invocation. Each branch reads shared state from
 * ContentChangeObserver or ActionModePreDrawListener at call time, so results follow whatever
 * those hold then.
 */
package app.ipc

import push.healthcheck.ClientHealthCheck
import push.response.FirstServiceResponse

/**
 * Suspend-действия над IPC-клиентом, выбираемые по [cluster]
 */
class ClientSunSubscriber (
    private val cluster:Int
) : suspend () -> Any? {
    /**
     * 0 — первое значение ответа IPC-клиента, 1 и 5 — ответ в виде [FirstServiceResponse],
     * 2 — проверка клиента, 3 и 4 — вызовы фабрики клиентов, иначе — ошибка после запроса
     */
    override suspend fun invoke(): Any? {
        return when (cluster) {
            0 -> {
                // The request returns a destructurable pair; only its first component is kept.
                val (value, _) = ContentChangeObserver.ipcClient().firstServiceRequest()
                value
            }

            1 -> {
                val (first, second) = ContentChangeObserver.ipcClient().firstServiceRequest()
                FirstServiceResponse(first, second)
            }

            2 -> {
                ClientHealthCheck(ActionModePreDrawListener.healthCheckSource(), ContentChangeObserver.logger).check(true)
                // Unit replaces whatever check returns, so this branch yields no value.
                Unit
            }

            3 -> {
                val factory = ActionModePreDrawListener.clientFactory.value
                factory.produce()
            }

            4 -> {
                val factory = ActionModePreDrawListener.clientFactory.value
                factory.prepare()
                Unit
            }

            5 -> {
                val (first, second) = ContentChangeObserver.ipcClient().firstServiceRequest()
                FirstServiceResponse(first, second)
            }


            else -> {
                // The request runs before the throw, so an unknown cluster such as 7 still
                // performs it.
                ContentChangeObserver.ipcClient().firstServiceRequest()
                throw IllegalArgumentException("TestPushIPCClient must be created at TestMasterHostIPCClientsFactory")
            }
        }

    }
}
