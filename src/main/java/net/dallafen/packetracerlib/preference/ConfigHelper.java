/*
 * Wraps each read or write of the stored app configuration in a short-lived ConfigDbAdapter: every
 * method opens an adapter, makes one call on it, and closes it in a finally block. Most setters
 * first copy the new values into the shared Config.getInstance() object and only then persist
 * them, so the in-memory state changes even when the database write fails. Failures are caught,
 * logged under TAG and shown to the user as a long toast. Setters then return false, while
 * getConfig returns a newly constructed Config.
 */
package net.dallafen.packetracerlib.preference;

import android.content.Context;
import android.util.Log;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.db.ConfigDbAdapter;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.CommonFunc;

public class ConfigHelper {

    /**
     * Log tag; each error message is also prefixed with the name of the method that raised it.
     */
    public static final String TAG = ConfigHelper.class.getSimpleName();

    /**
     * Reads the stored configuration through fetchData. If creating the adapter or reading throws,
     * the exception does not reach the caller; a newly constructed Config is returned instead.
     */
    public static Config getConfig(Context ctx) {
        Config config = null;

        ConfigDbAdapter dbAdapter = null;

        try {

            dbAdapter = new ConfigDbAdapter(ctx);

            config = dbAdapter.fetchData();

        } catch (Exception e) {

            Log.e(TAG, "getConfig: " + e.toString());

            // The raw exception text goes to the user as a toast as well as to the log, so ctx
            // must be usable for showing a toast.
            AlertFactory.ToastLong(ctx, "getConfig: " + e.toString());

            config = new Config();

        } finally {
            // dbAdapter is still null when the constructor itself threw, so close is only tried on
            // an adapter that was created. An exception from close is swallowed so it cannot
            // replace the result being returned.
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return config;
    }

    /**
     * Save APP global data to database.
     * 
     * @param ctx
     * @return bool - true for succ, false for error.
     */
    public static boolean setConfig(Config config, Context ctx) {
        // Unlike the single-field setters below, this one writes the passed Config as a whole via
        // updateData and does not touch Config.getInstance(). bRet stays false if any step throws.
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.updateData(config);

        } catch (Exception e) {

            Log.e(TAG, "setConfig: " + e.toString());

            AlertFactory.ToastLong(ctx, "setConfig: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * Persists only the version-check timestamp; this method leaves the shared Config instance
     * unchanged.
     */
    public static boolean setLastCheckVersionDate(Context ctx,
            long LastCheckVersion) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setLastCheckVersionDate(LastCheckVersion);

        } catch (Exception e) {

            Log.e(TAG, "setLastCheckVersionDate: " + e.toString());

            AlertFactory.ToastLong(ctx, "setLastCheckVersionDate: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * The in-memory timestamp is taken from System.currentTimeMillis at call time, whereas the
     * value sent to the adapter is the LastCheckReg argument.
     */
    public static boolean setLastCheckRegDate(Context ctx,
            long LastCheckReg) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setLastCheckReg(System.currentTimeMillis());

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setLastCheckRegDate(LastCheckReg);

        } catch (Exception e) {

            Log.e(TAG, "setLastCheckRegDate: " + e.toString());

            AlertFactory.ToastLong(ctx, "setLastCheckRegDate: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * Marks the shared Config as the registered edition in five steps. It sets the edition
     * constant, flags the registration as validated, stores the value from
     * CommonFunc.getRegValidation and the code, and stamps the last registration check with the
     * current time. Only regCode is passed to the adapter.
     */
    public static boolean setEditionRegistered(Context ctx, String regCode) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setEdition(Const.EDITION_REGISTERED);
            Config.getInstance().setRegValidate(true);
            Config.getInstance().setRegValidation(CommonFunc.getRegValidation(ctx));
            Config.getInstance().setRegCode(regCode);
            Config.getInstance().setLastCheckReg(System.currentTimeMillis());

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setEditionRegistered(regCode);

        } catch (Exception e) {

            Log.e(TAG, "setEditionRegistered: " + e.toString());

            AlertFactory.ToastLong(ctx, "setEditionRegistered: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * In memory only the validation flag is cleared; edition, code and timestamps on the shared
     * Config keep their current values. The adapter's setEditionUnregistered decides what changes
     * in storage.
     */
    public static boolean setEditionUnregistered(Context ctx) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setRegValidate(false);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setEditionUnregistered();

        } catch (Exception e) {

            Log.e(TAG, "setEditionUnregistered: " + e.toString());

            AlertFactory.ToastLong(ctx, "setEditionUnregistered: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    public static boolean setPreferArea(Context ctx,
            int preferArea) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            // Memory is updated before storage. If the adapter throws, the shared Config already
            // holds the new area while the method returns false.
            Config.getInstance().setPreferArea(preferArea);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setPreferArea(preferArea);

        } catch (Exception e) {

            Log.e(TAG, "setPreferArea: " + e.toString());

            AlertFactory.ToastLong(ctx, "setPreferArea: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    public static boolean setFirstTime(Context ctx,
            boolean FirstTime) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            // Same order as setPreferArea: the in-memory flag changes even if persisting it fails.
            Config.getInstance().setFirstTime(FirstTime);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setFirstTime(FirstTime);

        } catch (Exception e) {

            Log.e(TAG, "setFirstTime: " + e.toString());

            AlertFactory.ToastLong(ctx, "setFirstTime: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    public static boolean setSortType(Context ctx, int sortType) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            // The sort type is stored as given; no range check is made here.
            Config.getInstance().setSortType(sortType);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setSortType(sortType);

        } catch (Exception e) {

            Log.e(TAG, "setSortType: " + e.toString());

            AlertFactory.ToastLong(ctx, "setSortType: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * Copies all four login fields into the shared Config, then hands the same four values to the
     * adapter in the same order. Username and password are passed on unchanged.
     */
    public static boolean setLogin(Context ctx, boolean issave, String username, String password,
            boolean isuid) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setIssave(issave);
            Config.getInstance().setUsername(username);
            Config.getInstance().setPassword(password);
            Config.getInstance().setIsuid(isuid);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setLogin(issave, username, password, isuid);

        } catch (Exception e) {

            Log.e(TAG, "setLogin: " + e.toString());

            AlertFactory.ToastLong(ctx, "setLogin: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * Records a successful login: the login flag becomes true, and the display name and uid are
     * set in memory and passed to storage.
     */
    public static boolean setLoginSucc(Context ctx, String usernameDisplay,
            int uid) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setIsLogin(true);
            Config.getInstance().setUsernameDisplay(usernameDisplay);
            Config.getInstance().setUid(uid);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setLoginSucc(usernameDisplay, uid);

        } catch (Exception e) {

            Log.e(TAG, "setLoginSucc: " + e.toString());

            AlertFactory.ToastLong(ctx, "setLoginSucc: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

    /**
     * Undoes what setLoginSucc sets: the flag becomes false, the display name becomes an empty
     * string and the uid becomes 0. The adapter's setLoginFail handles the stored side without
     * arguments.
     */
    public static boolean setLoginFail(Context ctx) {
        boolean bRet = false;

        ConfigDbAdapter dbAdapter = null;

        try {

            Config.getInstance().setIsLogin(false);
            Config.getInstance().setUsernameDisplay("");
            Config.getInstance().setUid(0);

            dbAdapter = new ConfigDbAdapter(ctx);

            bRet = dbAdapter.setLoginFail();

        } catch (Exception e) {

            Log.e(TAG, "setLoginFail: " + e.toString());

            AlertFactory.ToastLong(ctx, "setLoginFail: " + e.toString());

        } finally {
            if (dbAdapter != null) {
                try {
                    dbAdapter.close();
                } catch (Exception ePppp) {

                }

            }
        }

        return bRet;
    }

}
