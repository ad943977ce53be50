/*
 * Jackson mix-in that maps remote synchronisation fields to snake_case JSON names. Autodetection
 * of fields and getters is turned off, so only annotated fields are written: the ones here plus id
 * and the type data inherited from the parent mix-in.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.mixin;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * The type name matches the one registered in the parent. The order puts _type, id and name first,
 * and the remaining properties follow.
 */
@JsonTypeName(value = "synchronisation")
@JsonPropertyOrder(value = {"_type", "id", "name"})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class RestRemoteSynchronisationMixin extends RestJiraSyncIdentifiedMixin {


	// Server name and server id are both written as strings.
	@JsonProperty(value = "server_name")
	String serverName;

	@JsonProperty(value = "server_id")
	String serverId;

	@JsonProperty(value = "name")
	String name;

	// The field selectTypeConst appears in JSON as select_type.
	@JsonProperty(value = "select_type")
	String selectTypeConst;

	@JsonProperty(value = "select_value")
	String selectValue;

	// This JSON name keeps its uppercase JQL suffix, unlike the other snake_case names.
	@JsonProperty(value = "additional_JQL")
	String additionalJQL;

	@JsonProperty(value = "synchronisation_path")
	String synchronisationPath;

	// Primitive boolean, so it is always written as true or false, never null.
	@JsonProperty(value = "restrain_to_active_sprint")
	boolean restrainToActiveSprint;

	// The sync dates are held as strings, so Jackson writes them unchanged with no date
	// formatting.
	@JsonProperty(value = "last_sync_date")
	String lastSyncDate;

	@JsonProperty(value = "last_successful_sync_date")
	String lastSuccessfulSyncDate;

	@JsonProperty(value = "last_status")
	String lastStatus;

	@JsonProperty(value = "status")
	String status;

	// The field synchronisationEnable is exposed as activated.
	@JsonProperty(value = "activated")
	boolean synchronisationEnable;

	// The project id is written as a string here, not as a number.
	@JsonProperty(value = "project_id")
	String projectId;

	@JsonProperty(value = "project_name")
	String projectName;
}
