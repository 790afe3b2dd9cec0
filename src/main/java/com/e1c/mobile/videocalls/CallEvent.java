package com.e1c.mobile.videocalls;

/**
 * Each constant carries the label toString returns, so any text built from it uses the label
 * rather than the enum name.
 */
public enum CallEvent {
    INCOMING_REPORTED("IncomingReported"),          /**< входящий звонок зарегистрирован */
    INCOMING_ANDROID_PUSH("IncomingAndroidPush"),   /**< пришел push */
    INCOMING_ANSWER_PRESSED("IncomingAnswerPressed"),   /**< на экране входящего звонка была нажата кнопка ответа */
    INCOMING_DECLINE_PRESSED("IncomingDeclinePressed"), /**< на экране входящего звонка была нажата кнопка отклонения */
    END_STARTED("EndStarted"),                      /**< начато завершение звонка */
    CALL_IN_PROGRESS("CallInProgress"),             /**< звонок идет */
    /**
     * Has no label comment and reports that no matching event was found.
     */
    NOT_FOUND("NotFound");

    public final String label;

    CallEvent(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
