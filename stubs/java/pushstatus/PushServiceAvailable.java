// Stand-in for the RuStore push SDK (its availability answer), which no registry serves.
package pushstatus;

/** The answer of PushClient.availability() when pushes can be received. */
public final class PushServiceAvailable {
}
