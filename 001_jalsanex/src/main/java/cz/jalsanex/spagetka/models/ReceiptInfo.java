/*
 * Persists the header lines and footer text printed on a receipt, filled either through Lombok
 * setters or from an external info object.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.external.InfoExternal;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "receiptInfo")
public class ReceiptInfo {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    private Integer id;

    /**
     * Header lines live in a separate headers table, joined by receipt_info_id, and load eagerly
     * together with the entity.
     */
    @ElementCollection(targetClass = String.class, fetch = FetchType.EAGER)
    @CollectionTable(name = "headers", joinColumns = @JoinColumn(name = "receipt_info_id"))
    @Column
    private List<String> header = new ArrayList<>();

    @Column
    private String footer;


    /**
     * Takes the external header list as it is rather than copying it into the default ArrayList.
     */
    public ReceiptInfo(InfoExternal.ReceiptInfoExternal infoExternal) {
        this.header = infoExternal.getHeader();
        this.footer = infoExternal.getFooter();
    }
}
