/*
 * Gives OK label 1 and ALREADY_REGISTERED label 2, indexed by ordinal. Any other result keeps 0
 * and so matches neither label.
 */
package app.push2;

import com.vk.push.core.push.RegisterForPushesResult;

// Maps RegisterForPushesResult ordinals to the case labels of a switch.
public abstract class PushResultMap {
    public static final int[] $SwitchMap$com$vk$push$core$push$RegisterForPushesResult;

    static {
        int[] cases = new int[RegisterForPushesResult.values().length];
        // A constant missing at run time throws NoSuchFieldError, which is caught so the table
        // still builds with that slot left at 0.
        try {
            cases[RegisterForPushesResult.OK.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            cases[RegisterForPushesResult.ALREADY_REGISTERED.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$vk$push$core$push$RegisterForPushesResult = cases;
    }
}
