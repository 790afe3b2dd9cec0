/*
 * Produces the log text for opening the web payment screen, for example "pushWebPaymentScreen
 * isCardShouldBeSaved(true) isBackEnabled(false)".
 */
package app.welritec.navigation

class WebPaymentScreenLog(
    private val saveCard: Boolean,
    private val backEnabled: Boolean
) : Function0<String> {

    override fun invoke(): String {
        return "pushWebPaymentScreen isCardShouldBeSaved(" + this.saveCard + ") isBackEnabled(" + this.backEnabled + ')'
    }
}
