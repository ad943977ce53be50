/*
 * Serves a project's value-mapping script and the value codes that can be used when writing one.
 * The script endpoints read and write the script through the plugin's ConfigurationService, keyed
 * by project id. The available-values endpoint builds a map from three field names to code lists.
 * The criticality and status codes are fixed. The category codes come from the project's
 * requirement category list, found through GenericProjectFinder.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.bravibex.tm.domain.infolist.InfoList;
import org.bravibex.tm.domain.infolist.InfoListItem;
import org.bravibex.tm.domain.project.GenericProject;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.rest.admin.jackson.model.ValueMappingDto;
import org.bravibex.tm.plugin.rest.core.web.BaseRestController;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;
import org.bravibex.tm.service.project.GenericProjectFinder;

/**
 * This controller is intended to perform REST operations relative to ValueMapping.
 *
 */
@RestApiController
@UseDefaultRestApiConfiguration
@ConditionalOnClass(name = "org.bravibex.tm.plugin.rest.admin.SquashAdminApiConditionalInterface")
public class RestValueMappingController extends BaseRestController {

    @Inject
    private ConfigurationService pluginService;

    @Inject
    private GenericProjectFinder genericProjectFinder;

    // Get the value mapping

    @GetMapping("/projects/{id}/available-value-mappings")
    public ResponseEntity<Map<String, List<String>>> getListAvailableValueMappingByProject(@PathVariable("id") Long projectId){

        // Keys in the response come out in the order criticality, category, status.
        Map<String, List<String>> valueMappings = makeValueMappingsList(projectId);

        return ResponseEntity.ok(valueMappings);
    }

    @GetMapping("/projects/{id}/value-mappings-script")
    public ResponseEntity<ValueMappingDto> getValueMappingScriptByProject(@PathVariable("id") Long projectId){

        Configuration conf = pluginService.getConfigurationForProject(projectId);

        // Wraps the project's stored YAML field value mapping as the script of the response DTO.
        ValueMappingDto res = new ValueMappingDto(conf.getYamlFieldvalueMapping());

        return ResponseEntity.ok(res);
    }

    // Edit
    @PostMapping("/projects/{id}/value-mappings-script")
    public ResponseEntity<ValueMappingDto> editValueMappingByProject(@PathVariable("id") Long projectId,
                                                                     @RequestBody ValueMappingDto valueMappingScript){

        // Only the script text of the body is passed on to the service.
        pluginService.updateValueMappings(projectId, valueMappingScript.getScript());

        // Echoes the request body as received instead of reading back what the service stored.
        return ResponseEntity.ok(valueMappingScript);
    }


    private Map<String, List<String>> makeValueMappingsList(Long projectId) {

        // LinkedHashMap keeps insertion order, which fixes the JSON key order.
        Map<String, List<String>> valueMappings = new LinkedHashMap<>();

        // The project's requirement categories are the only project-specific part of the result.
        GenericProject p = genericProjectFinder.findById(projectId);

        InfoList categories = p.getRequirementCategories();

        // Fixed values that are not read from the project; Arrays.asList returns a fixed-size
        // list.
        List<String> strCrits = Arrays.asList("critical", "major", "minor", "undefined");
        List<String> strStats = Arrays.asList("work_in_progress", "under_review", "approved", "obsolete");

        // Sized to the item count, and filled in the order that getItems returns.
        List<String> strCats = new ArrayList<>(categories.getItems().size());

        // if the category list is the default category list, which is very likely to occur, then we can force
        // pass all codes as lowercases.
        boolean canLowercase = categories.getCode().equals("DEF_REQ_CAT");


        for(InfoListItem item : categories.getItems()){

            // Under the default list a code such as CAT_A is returned as cat_a; codes from any
            // other list keep their stored case.
            String code = canLowercase ? item.getCode().toLowerCase() : item.getCode();

            strCats.add( code );
        }

        // The category entry holds the codes built above, while the other two use the fixed lists.
        valueMappings.put("criticality", strCrits);
        valueMappings.put("category", strCats);
        valueMappings.put("status", strStats);

        return valueMappings;
    }

}
