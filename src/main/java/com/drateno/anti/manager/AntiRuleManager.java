/*
 * Lazily loads and caches the anti-addiction rules. getRules parses RULES_FILE through readJson
 * into Yodo1AntiAddictionRules on the first call and returns the same object afterwards. Any read
 * or parse failure becomes RuleMissException, and because rules stays null, the next call tries
 * again.
 */
package com.drateno.anti.manager;

import com.drateno.anti.entity.Yodo1AntiAddictionRules;
import com.drateno.anti.exception.RuleMissException;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the rules file shipped with the code once and keeps the rules.
 */
public final class AntiRuleManager {
    public static final String RULES_FILE = "anti_addiction_rules.json";
    /**
     * Created on first use, like HolidayManager.instance.
     */
    public static AntiRuleManager instance;
    private final String rulesFile;
    private Yodo1AntiAddictionRules rules;

    public AntiRuleManager(String rulesFile) {
        this.rulesFile = rulesFile;
    }

    public static synchronized AntiRuleManager getInstance() {
        if (instance == null) {
            instance = new AntiRuleManager(RULES_FILE);
        }
        return instance;
    }

    /**
     * synchronized so that concurrent first calls parse the file only once.
     */
    public synchronized Yodo1AntiAddictionRules getRules() throws RuleMissException {
        if (rules == null) {
            try {
                rules = new Yodo1AntiAddictionRules(readJson(rulesFile));
            } catch (Exception e) {
                // Only the message survives; the cause is folded into its text, so its stack trace
                // is not kept.
                throw new RuleMissException("cannot read " + rulesFile + ": " + e);
            }
        }
        return rules;
    }

    /**
     * Reads a JSON file shipped with the code.
     */
    static JSONObject readJson(String resource) throws Exception {
        try (InputStream in = AntiRuleManager.class.getClassLoader().getResourceAsStream(resource);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A makes next() return the whole file as one token; a missing resource gives a null
            // stream that the Scanner rejects, and an empty file has no token, so both end as
            // RuleMissException in getRules.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
