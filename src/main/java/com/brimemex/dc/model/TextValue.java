/*
 * Wraps one text string; nothing in the class sets it, so it reads null.
 */
package com.brimemex.dc.model;

public class TextValue {
    private String text;
    
    /**
     * @return the text
     */
    public String getText() {
        return text;
    }
    
}
