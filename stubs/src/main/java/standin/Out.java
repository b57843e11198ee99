package standin;

/**
 * Stand-in server: the one printed output. Every line a player gets, the console's answers and the
 * plugins' logs go through here, one line each.
 */
public final class Out {

    private static java.util.function.Consumer<String> tap;

    private Out() {
    }

    /**
     * Hands every printed line to a listener instead of standard output (tests read the output this
     * way); null prints again.
     *
     * @param listener the listener
     */
    public static synchronized void setTap(java.util.function.Consumer<String> listener) {
        tap = listener;
    }

    /**
     * Prints one line.
     *
     * @param line the line
     */
    public static synchronized void println(String line) {
        if (tap != null) {
            tap.accept(line);
            return;
        }
        System.out.println(line);
        System.out.flush();
    }

    /**
     * Prints what a player gets, as "[name] kind: text".
     *
     * @param player the player's name
     * @param kind what it is (message, actionbar, title, sound, form, ...)
     * @param text the text, legacy &amp; codes for components
     */
    public static void toPlayer(String player, String kind, String text) {
        println("[" + player + "] " + kind + ": " + text);
    }
}
