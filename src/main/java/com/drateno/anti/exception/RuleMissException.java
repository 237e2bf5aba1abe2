/*
 * Checked exception that AntiRuleManager.getRules throws when the rules file cannot be read or
 * parsed.
 */
package com.drateno.anti.exception;

public class RuleMissException extends Exception {
    public RuleMissException(String message) {
        super(message);
    }
}
