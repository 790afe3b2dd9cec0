package welritec.payment.fragment

/**
 * Запускает оплату без проверки device-auth.
 */
internal class DeviceAuthRunner(
    private val viewModel: PaymentViewModel,
) {

    suspend fun run() {
        // Same path as a passed or disabled device auth: payment starts straight away.
        viewModel.loadPaymentState()
    }
}
