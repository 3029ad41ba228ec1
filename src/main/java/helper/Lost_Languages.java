/*
 * Defines the fixed set of selectable languages, each pairing a display label, a language name and
 * an array of tokens. Lost_Util scans these entries, matching exactly on one name to return the
 * other name or a randomly picked token.
 */
package helper;

/**
 * All languages which can be selected, each with its display name, language name and tokens.
 */
public enum Lost_Languages {
    LANG_1("Albanian", "Albanian", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_2("Nederlands", "Nederlands", new String[]{"TOKEN_PLACEHOLDER"}),
    /**
     * Token counts differ per entry, from one here up to fourteen. A random pick uses the array
     * length as its bound, so every entry needs at least one token; an empty array would make that
     * bound zero and the pick would throw.
     */
    LANG_3("English", "English", new String[]{"TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER"}),
    LANG_4("Catalan", "Catalan", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_5("Deutsch", "Deutsch", new String[]{"TOKEN_PLACEHOLDER"}),
    /**
     * The display name starts lowercase but the language name is capitalized, so only the matching
     * form finds this entry in each lookup.
     */
    LANG_6("italiano", "Italiano", new String[]{"TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER"}),
    LANG_7("Bengali", "Bengali", new String[]{"TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER"}),
    LANG_8("Azerbaijani", "Azerbaijani", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_9("Danish", "Danish", new String[]{"TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER"}),
    LANG_10("Afrikaans", "Afrikaans", new String[]{"TOKEN_PLACEHOLDER"}),
    /**
     * Both names end in a non-breaking space, so an exact equals lookup matches only if the
     * caller's string ends with it too.
     */
    LANG_12("Dutch\u00a0", "Dutch\u00a0", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_13("Filipino", "Filipino", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_14("hrvatski", "Hrvatski", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_15("French", "French", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_16("German", "German", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_17("Hebrew", "Hebrew", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_18("Hungarian", "Hungarian", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_19("Icelandic", "Icelandic", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_20("Indonesian", "Indonesian", new String[]{"TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER", "TOKEN_PLACEHOLDER"}),
    LANG_21("Greek", "Greek", new String[]{"TOKEN_PLACEHOLDER"}),
    LANG_22("svenska", "Svenska", new String[]{"TOKEN_PLACEHOLDER"});

    private String displayLanguage;
    private String language;
    private String[] token;

    Lost_Languages(String displayLanguage, String language, String[] token) {
        this.displayLanguage = displayLanguage;
        this.language = language;
        this.token = token;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the stored array itself, so writing into it changes the tokens every later caller
     * sees.
     */
    public String[] getToken() {
        return token;
    }
}
