package org.bravibex.tm.service.requirement;

import org.springframework.stereotype.Service;

/** Stand-in of the host's service of requirement versions; the plug-in only has it injected. */
@Service
public class RequirementVersionManagerService {
}
