/*
 * Holds the issue type names used for epics. getAllEpicIssueTypes builds a new list of those names
 * in declaration order, because an EnumSet iterates in that order.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public enum EpicIssueType {


    EPOPEE("Épopée"),
    EPIC("Epic");


    private final String epicIssueTypeName;

    EpicIssueType(String epicIssueTypeName){
       this.epicIssueTypeName = epicIssueTypeName;
    }

    public static List<String> getAllEpicIssueTypes(){
       EnumSet<EpicIssueType> epicIssueTypes = EnumSet.allOf(EpicIssueType.class);
       return epicIssueTypes.stream().map(epicIssueType -> epicIssueType.epicIssueTypeName).collect(Collectors.toList());
    }

}
