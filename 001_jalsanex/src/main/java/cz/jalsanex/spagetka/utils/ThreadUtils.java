package cz.jalsanex.spagetka.utils;

public class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * First live thread of this JVM with the given name, or null when there is none.
     */
    public static Thread getThreadByName(String threadName) {
        if (threadName == null) {
            return null;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) {
                return thread;
            }
        }
        return null;
    }
}
