/*
 * A listener interface with a single method that takes no arguments and returns no value.
 */
package app.callbacks;

public interface ScriptLoadCallback {

    /**
     * 脚本拉取成功时回调
     */
    void onScriptLoaded();

}
