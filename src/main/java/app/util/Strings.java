package app.util;

public final class Strings {
    private Strings() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
