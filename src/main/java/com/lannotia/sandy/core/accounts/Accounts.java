package com.lannotia.sandy.core.accounts;

import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.accounts.IAccounts;
import com.lannotia.sandy.sandbag.accounts.IUserPrincipal;

/**
 * Account features of the runtime context: one user principal over the hub's account calls.
 */
public class Accounts implements IAccounts {

	private final IUserPrincipal userPrincipal;

	public Accounts(ISandyContext sandyContext) {
		userPrincipal = new UserPrincipal(sandyContext);
	}

	@Override
	public IUserPrincipal getUserPrincipal() {
		return userPrincipal;
	}
}
