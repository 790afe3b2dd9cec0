/*
 * Holds a shared IdleState in INSTANCE. The class adds no fields, so any two instances carry the
 * same data.
 */
package app.state2;

import app.basestate.StateBase;

public final class IdleState extends StateBase {
    public static final IdleState INSTANCE = new IdleState();
}
