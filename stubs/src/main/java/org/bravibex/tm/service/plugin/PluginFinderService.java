package org.bravibex.tm.service.plugin;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Stand-in of the host's knowledge of installed plug-ins; whether the premium one is there is a setting. */
@Service
public class PluginFinderService {

	@Value("${host.premium-plugin-installed:false}")
	private boolean premiumPluginInstalled;

	public boolean isPremiumPluginInstalled() {
		return premiumPluginInstalled;
	}
}
