package cz.jalsanex.spagetka.models;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Id of an order item the cook has marked as finished.
 */
@Entity
@Table(name = "finished_items")
@Getter
@Setter
@NoArgsConstructor
public class FinishedItem {

    @Id
    private String id;

    public FinishedItem(final String id) {
        this.id = id;
    }
}
