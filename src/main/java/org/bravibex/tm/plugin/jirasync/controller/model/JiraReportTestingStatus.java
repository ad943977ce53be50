/*
 * Pairs each report testing status with the icon token written into Jira markup text;
 * NOT_INITIALIZED carries an empty token, so it adds no icon.
 */
package org.bravibex.tm.plugin.jirasync.controller.model;

public enum JiraReportTestingStatus {
    NOT_INITIALIZED(""),
    CONCEPTION("(flagoff)"),
    TO_EXECUTE("(flag)"),
    VALIDATION_IN_PROGRESS("(?)"),
    VALID("(/)"),
    INVALID("(x)");

    private String jiraMarkdownIcon;

    JiraReportTestingStatus(String jiraMarkdownIcon) {
        this.jiraMarkdownIcon = jiraMarkdownIcon;
    }

    public String getJiraMarkdownIcon() {
        return jiraMarkdownIcon;
    }
}
