package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault's EconomyResponse: the outcome of a transaction, only what VaultHook reads.
 */
public class EconomyResponse {

    private final boolean success;

    /**
     * Creates a response.
     *
     * @param success whether the transaction went through
     */
    public EconomyResponse(boolean success) {
        this.success = success;
    }

    /**
     * Tells whether the transaction went through.
     *
     * @return true on success
     */
    public boolean transactionSuccess() {
        return success;
    }
}
