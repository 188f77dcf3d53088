// Part of the stand-in back end (stubs/java/standin): login, registration, profile, passwords, version check and
// download, branch shops, notices, feedback, image upload.
package standin;

public class CoreRoutes {
    static void register(StandInServer s) {
    }
}
