package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei HMS's players client: the player of the signed-in account.
 */
public class PlayersClientImpl {

    /**
     * isRequirePlayerId is ignored here.
     */
    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        AuthAccount account = AccountAuthManager.getAuthResult();
        if (account == null) {
            return Task.failed(new ApiException(new Status(7400, "not signed in", null)));
        }
        return Task.succeeded(new Player(account));
    }
}
