/*
 * Collects account fields for ICC_SDKHelper.putAcctData, which posts each stored name and value as
 * one form field. The setters chain, so a caller can write new ICC_AcctData().setId(a).setLv(b).
 */
package com.melrodor.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's account data; each setter names one field, as the setter without "set".
 */
public class ICC_AcctData {

    /**
     * Package-private so ICC_SDKHelper can read it directly. The LinkedHashMap keeps the order in
     * which fields were first set, so the form lists them in that order. Setting a field again
     * replaces its value but keeps its first place, and a field never set is not sent at all.
     */
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    private ICC_AcctData set(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public ICC_AcctData setBalance(String balance) {
        return set("balance", balance);
    }

    public ICC_AcctData setCreated(String created) {
        return set("created", created);
    }

    public ICC_AcctData setId(String id) {
        return set("id", id);
    }

    public ICC_AcctData setLv(String lv) {
        return set("lv", lv);
    }

    public ICC_AcctData setPartyId(String partyId) {
        return set("partyId", partyId);
    }

    public ICC_AcctData setPartyName(String partyName) {
        return set("partyName", partyName);
    }

    public ICC_AcctData setRoleId(String roleId) {
        return set("roleId", roleId);
    }

    public ICC_AcctData setRoleName(String roleName) {
        return set("roleName", roleName);
    }

    public ICC_AcctData setServerId(String serverId) {
        return set("serverId", serverId);
    }

    public ICC_AcctData setServerName(String serverName) {
        return set("serverName", serverName);
    }

    public ICC_AcctData setVip(String vip) {
        return set("vip", vip);
    }
}
