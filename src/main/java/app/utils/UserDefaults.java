package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

// The app's saved settings: the setters collect values, save() stores them.
public class UserDefaults {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public UserDefaults(Context context) {
        preferences = context.getSharedPreferences("velteria", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void save() {
        editor.commit();
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    public String getUserName() { return get("username"); }
    public void setUserName(String userName) { editor.putString("username", userName); }

    public String getPassword() { return get("password"); }
    public void setPassword(String password) { editor.putString("password", password); }

    public String getUdid() { return get("udid"); }
    public void setUdid(String udid) { editor.putString("udid", udid); }

    public String getEtisalatServerList() { return get("etisalat_servers"); }
    public void setEtisalatServerList(String list) { editor.putString("etisalat_servers", list); }

    public String getDUServerList() { return get("du_servers"); }
    public void setDuServerList(String list) { editor.putString("du_servers", list); }

    public void setServer(String server) { editor.putString("server", server); }

    public void setDuServer(String server) { editor.putString("du_server", server); }

    public void setRemainingDays(String days) { editor.putString("remaining_days", days); }

    public void setValidity(String validity) { editor.putString("validity", validity); }

    public boolean isLoggedIn() { return preferences.getBoolean("logged_in", false); }
    public void setLoggedIn(boolean loggedIn) { editor.putBoolean("logged_in", loggedIn); }

    public long getNextRefreshTime() { return preferences.getLong("next_refresh_time", 0); }
    public void setNextRefreshTime(long time) { editor.putLong("next_refresh_time", time); }

    public boolean isAutoConnect() { return preferences.getBoolean("auto_connect", false); }
    public void setAutoConnect(boolean autoConnect) { editor.putBoolean("auto_connect", autoConnect); }

    public String getConfigURL() { return get("config_url"); }
    public void setConfigURL(String url) { editor.putString("config_url", url); }

    public void setReseturl(String url) { editor.putString("reset_url", url); }

    public boolean isTos() { return preferences.getBoolean("tos", false); }
    public void setTos(boolean accepted) { editor.putBoolean("tos", accepted); }
}
