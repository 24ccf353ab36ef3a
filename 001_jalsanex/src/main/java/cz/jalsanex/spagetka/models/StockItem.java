/*
 * Persists one stock entry of an ingredient with its quantity, location, expiration day and QR
 * code text, plus two flags that default to true. The DTO constructor looks up the ingredient
 * through IngredientService taken from the static Spring context. It fails with
 * InvalidParameterException when the ingredient id is unknown.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.StockItemDTO;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.security.InvalidParameterException;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Embeddable
@Table(name = "stock_items")
public class StockItem {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    /**
     * Only merges cascade to the ingredient; persisting or removing a stock item does not reach
     * it.
     */
    @ManyToOne(cascade = CascadeType.MERGE, fetch = FetchType.EAGER)
    @JoinColumn(name = "ingredient_id")
    private Ingredient ingredient;

    @Column
    private double quantity;

    @Column
    private String location;

    @Column
    private LocalDate expirationDate;

    @Column
    private String qrcode;

    /**
     * Both flags default to true, both here and in the DTO constructor whenever the DTO value is
     * null.
     */
    @Column
    private Boolean criticalComponent = true;

    @Column
    private Boolean cookRelevant = true;


    public StockItem(@NotNull StockItemDTO dto) {
        this.id = dto.getId();
        IngredientService ingredientService = ApplicationContextUtils.getApplicationContext().getBean(IngredientService.class);
        if (ingredientService.existsById(dto.getIngredientId())) {
            this.ingredient = ingredientService.findById(dto.getIngredientId());
        } else {
            throw new InvalidParameterException("Ingredient with ID " + dto.getIngredientId() + " not found.");
        }
        this.quantity = dto.getQuantity();
        this.location = dto.getLocation();
        // expiration comes as "date time", converted to ISO form before parsing
        this.expirationDate = LocalDateTime.parse(dto.getExpiration().replace(" ", "T")).toLocalDate();
        this.qrcode = dto.getQrcode();
        this.criticalComponent = dto.getCriticalComponent() != null ? dto.getCriticalComponent() : true;
        // cookRelevant is filled from the DTO's cookSee value.
        this.cookRelevant = dto.getCookSee() != null ? dto.getCookSee() : true;

    }
}
