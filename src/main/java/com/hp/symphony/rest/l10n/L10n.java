package com.hp.symphony.rest.l10n;

import java.io.Serializable;

/**
 * A localized message. <code>toString()</code> returns the formatted text and never throws.
 */
public interface L10n extends Serializable {

    /**
     * Returns the formatted message text, the same as <code>toString()</code>.
     * @return the message text
     */
    String getString();
}
