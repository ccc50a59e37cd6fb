package net.dallefen.auth;

import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stand-in for the maker's licence library. The trial is real: the install date is kept in the
 * system Preferences node of the class given (-Djava.util.prefs.systemRoot=DIR moves that store).
 * There is no licence server here, so a licence key is never accepted.
 */
public class AuthenticationImpl {

    public enum Auth { TRIAL, NG, NEED_INSTALL }

    private static final String INSTALLED = "installed";
    private static final String LICENCE = "licence";

    private final Preferences prefs;

    public AuthenticationImpl(Class<?> cls) {
        prefs = Preferences.systemNodeForPackage(cls);
    }

    /**
     * Starts the trial.
     * @param prefix the product's key prefix, which only the licence server would check
     * @return false when it was already installed
     */
    public boolean install(String prefix) throws BackingStoreException {
        if (prefs.get(INSTALLED, null) != null) {
            return false;
        }
        prefs.putLong(INSTALLED, System.currentTimeMillis());
        prefs.flush();
        return true;
    }

    /**
     * @param days the trial's length
     * @param version the InDesign version a licence would be checked for
     */
    public Auth check(int days, String version) {
        long installed = prefs.getLong(INSTALLED, -1);
        if (installed < 0) {
            return Auth.NEED_INSTALL;
        }
        // A registered licence would be verified by the licence server, which always refuses here.
        if (prefs.get(LICENCE, null) != null) {
            return Auth.NG;
        }
        return System.currentTimeMillis() - installed > TimeUnit.DAYS.toMillis(days) ? Auth.NG : Auth.TRIAL;
    }

    /**
     * Refuses every key, as the licence server that would verify it is not here; nothing is stored.
     */
    public boolean regist(String key) throws BackingStoreException {
        return false;
    }

    public void unregist() throws BackingStoreException {
        prefs.remove(LICENCE);
        prefs.flush();
    }
}
