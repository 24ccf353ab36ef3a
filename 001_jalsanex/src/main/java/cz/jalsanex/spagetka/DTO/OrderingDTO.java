/*
 * Pairs an item label with a list of ids; ProductDTO holds a list of these.
 */
package cz.jalsanex.spagetka.DTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class OrderingDTO {
    private String item;
    private List<String> ids;
}
