/*
 * Maps the /status path and tags it for the API documentation, but declares no handler methods, so
 * it answers no requests.
 */
package cz.jalsanex.spagetka.restControllers;

import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status")
@Tag(name = "Kiosk Status API", description = "Check Kiosk status")
public class StatusController {
}
