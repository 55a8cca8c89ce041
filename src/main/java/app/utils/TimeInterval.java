package app.utils;

// Times in milliseconds; the saved account is refreshed once a day.
public class TimeInterval {

    static final long REFRESH_WINDOW = 24 * 60 * 60 * 1000L;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getNextRefreshTime() {
        return getCurrentTime() + REFRESH_WINDOW;
    }
}
