package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.account.result.AuthAccount;

/**
 * Stand-in for Huawei HMS's player: the account's player, signed with the time it was read.
 */
public class Player {

    private final AuthAccount account;
    private final String signTs = String.valueOf(System.currentTimeMillis());

    Player(AuthAccount account) {
        this.account = account;
    }

    public String getPlayerId() {
        return "P" + account.getOpenId();
    }

    public String getUnionId() {
        return account.getUnionId();
    }

    public String getOpenId() {
        return account.getOpenId();
    }

    /**
     * Always 1 here, and the signs below are a local hash rather than a signature from Huawei's
     * server.
     */
    public int getLevel() {
        return 1;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return sign(getPlayerId());
    }

    public String getOpenIdSign() {
        return sign(getOpenId());
    }

    private String sign(String id) {
        return Integer.toHexString((id + signTs).hashCode());
    }
}
