package harness;

import java.security.Permission;

/**
 * Blocks System.exit (the update installs and the store opening end the process) so a test can run
 * the app's code up to the exit: while installed, exit throws SecurityException and is counted.
 * Java 17 allows a SecurityManager set at run time, with a warning.
 */
public class BlockExit extends SecurityManager {
    public static volatile int exits;

    public static void install() {
        exits = 0;
        System.setSecurityManager(new BlockExit());
    }

    public static void remove() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        exits++;
        throw new SecurityException("System.exit(" + status + ") blocked by the test");
    }
}
