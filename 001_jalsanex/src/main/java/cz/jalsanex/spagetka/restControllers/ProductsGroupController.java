/*
 * Exposes HTTP endpoints under /productsGroups to list, fetch, bulk create, replace and delete
 * products groups. It converts between ProductsGroupDTO and the ProductsGroup entity and stores
 * data through ProductsGroupService. The read, create and replace handlers pass the request
 * headers and a supplier to the inherited processRequest, which turns the supplier's value into
 * the ResponseEntity. Delete checks the headers itself with isValidRequest. Lookup and delete
 * failures are logged through ExceptionHandler, then reported as 404 only when the exception is
 * exactly EntityNotFoundException, and as 500 otherwise.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.ProductsGroupDTO;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.persistence.EntityNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/productsGroups")
@Tag(name = "Products Groups API", description = "Handles Products Groups operations")
public class ProductsGroupController extends BaseRestController {

    /**
     * Spring injects this into a public field. Handlers read and write groups only through this
     * service, which also builds entities from DTOs in create.
     */
    @Autowired
    public ProductsGroupService productsGroupService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Products Groups")
    public ResponseEntity<List<ProductsGroupDTO>> getAll(@RequestHeader Map<String, String> headers) {
        // Loads every group, wraps each entity in a DTO in the order the service returns them, and
        // collects them with toList into an unmodifiable list. An empty store yields an empty
        // list.
        return processRequest(headers, () -> productsGroupService.findAll().stream().map(ProductsGroupDTO::new).toList());
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Products Groups with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = ProductsGroupDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Menu Option with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            ),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<ProductsGroupDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {
            try {
                // Any exception from findById falls into the catch below, so every service failure
                // leaves as a ResponseStatusException.
                return new ProductsGroupDTO(productsGroupService.findById(id));
            }
            catch (Exception e) {
                ExceptionHandler.logException(e);
                // The comparison is on the exact class, so a subclass of EntityNotFoundException
                // is not treated as "not found". It falls through to the 500 branch instead.
                if (e.getClass().equals(EntityNotFoundException.class)) {
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Products Group with specified ID was not found");
                }
                else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while getting the Products Group!");
                }
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Products Groups",
            description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<ProductsGroupDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<ProductsGroupDTO> dtos) {
        return processRequest(headers, () -> {
            // All entities are built first and then stored in one saveAll call. An exception from
            // create stops the loop before saveAll runs, so none of the batch reaches it.
            ArrayList<ProductsGroup> productsGroups = new ArrayList<>();
            for (ProductsGroupDTO dto : dtos) {
                ProductsGroup productsGroup = productsGroupService.create(dto);
                productsGroups.add(productsGroup);
            }

            productsGroupService.saveAll(productsGroups);
            // Echoes the submitted DTOs rather than converting the stored entities back. An empty
            // array in gives an empty array out, after saveAll receives an empty list.
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Products Group with specified ID",
            description = "Updates existing or creates a new Products Group in case none found with provided ID")
    public ResponseEntity<ProductsGroupDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody ProductsGroupDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // The path id overwrites any id in the body. PUT /productsGroups/7 with a body id of 3
            // targets 7, and the returned DTO carries 7.
            newItem.setId(id);
            // create runs after the id is set, so the entity passed to save is built from a DTO
            // that already holds the path id.
            productsGroupService.save(productsGroupService.create(newItem));
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Menu Option with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Menu Option with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            ),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Header validation comes first: an invalid request gets 403 before the service is
        // touched.
        if (isValidRequest(headers)) {
            try {
                // No existence check comes before the delete. A missing id is noticed only through
                // the exception the service raises, which is mapped below.
                productsGroupService.deleteById(id);
            }
            catch (Exception e) {
                ExceptionHandler.logException(e);
                // Same exact-class rule as getOne: only an EntityNotFoundException itself becomes
                // 404, and any other failure becomes 500.
                if (e.getClass().equals(EntityNotFoundException.class)) {
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Products Group with specified ID was not found");
                }
                else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while deleting the Products Group!");
                }
            }
        }
        else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
