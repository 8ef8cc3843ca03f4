// Stand-in for the Vault API, which no registry here serves: only the members SoulXP uses.
package net.milkbowl.vault.economy;

/** The outcome of a withdrawal or deposit: the amount, the balance after it, and why it failed. */
public class EconomyResponse {

    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }
}
