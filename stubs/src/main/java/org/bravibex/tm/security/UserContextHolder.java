package org.bravibex.tm.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/** Stand-in of the host's access to the current user. */
public final class UserContextHolder {

	private UserContextHolder() {
	}

	public static String getUsername() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		return authentication != null ? authentication.getName() : "";
	}
}
