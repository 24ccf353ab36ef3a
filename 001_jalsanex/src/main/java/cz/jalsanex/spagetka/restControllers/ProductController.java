/*
 * Provides /products endpoints that convert between ProductDTO bodies and Product entities through
 * ProductService, with the read and write endpoints wrapped in the inherited processRequest. DTOs
 * become Products through productService.createProductFromDTO, not through a Product constructor.
 * A missing product is found by an existsById check on lookup and by EntityNotFoundException on
 * delete, and both answer 404 with a message that names the requested id.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.service.ProductService;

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
@RequestMapping("/products")
@Tag(name = "Products API", description = "Handles Products operations")
public class ProductController extends BaseRestController {

    @Autowired
    private ProductService productService;

    @GetMapping()
    @ResponseBody
    @Operation(summary = "Returns all Products")
    public ResponseEntity<List<ProductDTO>> getAll(@RequestHeader Map<String, String> headers) {
        return processRequest(headers, () -> productService.findAll().stream().map(ProductDTO::new).toList());
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Product with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                    @Content(schema = @Schema(implementation = ProductDTO.class))}),
            @ApiResponse(responseCode = "404", description = "Not Found - The Product with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public ResponseEntity<ProductDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {
            // Checks existsById before findById, so a missing id gives a 404 whose message
            // includes it, for example "Product with ID: 42 not found!". A hit costs two lookups.
            // There is no catch here, so any other exception from either call leaves the lambda
            // unchanged.
            if (productService.existsById(id)) {
                return new ProductDTO(productService.findById(id));
            } else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Product with ID: " + id + " not found!");
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Products", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<ProductDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<ProductDTO> dtos) {
        return processRequest(headers, () -> {
            ArrayList<Product> products = new ArrayList<>();
            // All DTOs are converted before the single saveAll call, so one failing conversion
            // stops the batch before this method saves anything. The response is built from the
            // request DTOs, not from the saved Products.
            for (ProductDTO dto : dtos) {
                Product product = productService.createProductFromDTO(dto);
                products.add(product);
            }
            productService.saveAll(products);
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Product with specified ID", description = "Updates existing or creates a new Products in case none found with provided ID")
    public ResponseEntity<ProductDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody ProductDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // The path id replaces any id in the body and is set before createProductFromDTO, so
            // the conversion sees the path id. The modified body is returned.
            newItem.setId(id);
            productService.save(productService.createProductFromDTO(newItem));
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Product with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Product with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // An invalid request gets 403. Only EntityNotFoundException is caught, and nothing is
        // logged; any other exception from deleteById leaves the method without being mapped to a
        // status here.
        if (isValidRequest(headers)) {
            try {
                productService.deleteById(id);
            } catch (EntityNotFoundException ex) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Product with ID: " + id + " not found!");
            }
        } else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }

}
