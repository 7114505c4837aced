package com.hp.symphony.rest.l10n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message of the framework bundle <code>com.hp.symphony.rest.l10n.messages</code>,
 * formatted with <code>java.text.MessageFormat</code> and positional arguments.
 * A missing key gives the key followed by the arguments.
 */
public class L10nRest implements L10n {

    private static final long serialVersionUID = 2609386264950271513L;

    private static final String BUNDLE_NAME = "com.hp.symphony.rest.l10n.messages";

    private final String key;

    private final String text;

    private final ArrayList<Object> args = new ArrayList<Object>();

    public L10nRest(String key, Object... args) {
        this(key, null, args);
    }

    private L10nRest(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
    }

    /**
     * Wraps a literal, non-localized text.
     * @param text the text
     * @return a message returning <code>text</code> as is
     */
    public static L10nRest general(String text) {
        return new L10nRest(null, text, null);
    }

    /**
     * Appends the next positional argument.
     * @param value the argument
     * @return this message
     */
    public L10nRest arg(Object value) {
        args.add(value);
        return this;
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] values = args.toArray();
        try {
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key), values);
        } catch (MissingResourceException e) {
            return values.length == 0 ? key : key + " " + args;
        } catch (IllegalArgumentException e) {
            return key + " " + args;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
