/*
 * Holds one static Logger, created once when the class loads.
 */
package app.ipc;

public abstract class VerificationUtils {
    public static final Logger verifier = new Logger("PhoneskyVerificationUtils", 0);
}
