package com.neusoft.gopaylz.account.data;

import java.io.Serializable;

/**
 * Extra member information the server gives at login.
 */
public class ComMemberInfo implements Serializable {

    private boolean queryCard;

    public boolean isQueryCard() {
        return queryCard;
    }

    public void setQueryCard(boolean queryCard) {
        this.queryCard = queryCard;
    }
}
