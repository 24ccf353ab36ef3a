/*
 * Request body for promos carrying two flags, onlyBranch and enabledOnly, which stay false unless
 * set.
 */
package cz.jalsanex.spagetka.DTO.promos;

public class PromoBody {

    private boolean onlyBranch;

    private boolean enabledOnly;

    public boolean isOnlyBranch() {
        return onlyBranch;
    }

    public boolean isEnabledOnly() {
        return enabledOnly;
    }

    public void setOnlyBranch(final boolean onlyBranch) {
        this.onlyBranch = onlyBranch;
    }

    public void setEnabledOnly(final boolean enabledOnly) {
        this.enabledOnly = enabledOnly;
    }

    /**
     * Both flags start false with this constructor.
     */
    public PromoBody() {
    }

    public PromoBody(final boolean onlyBranch, final boolean enabledOnly) {
        this.onlyBranch = onlyBranch;
        this.enabledOnly = enabledOnly;
    }
}
