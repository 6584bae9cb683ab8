/*
 * An immutable pair of reward name and amount, both strings, that a rewarded-video listener
 * receives when a video completes.
 */
package com.melravo.sdk.mediation;

public class Reward {
    /**
     * The reward of a network that names none.
     */
    public static final Reward EMPTY_REWARD = new Reward("", "");

    private final String name;
    private final String amount;

    public Reward(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
