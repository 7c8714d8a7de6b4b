package com.neusoft.gopaylz.function.account;

/**
 * An action that needs a logged-in user; LoginManager.run runs it (after a login if needed).
 */
public interface LoginAgent {
    void execute();
}
