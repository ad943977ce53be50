package org.bravibex.tm.service.milestone;

import org.springframework.stereotype.Component;

/** Stand-in of the host's holder of the milestone a user works in; the plug-in only has it injected. */
@Component
public class ActiveMilestoneHolder {
}
